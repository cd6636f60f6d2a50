package unnamed;

public interface ContentInfo {

  /**
   * Returns length
   */
  long getLength();
  
  /**
   * Returns type
   */
  String getType();

  /**
   * Returns sub type
   */
  String getSubtype();

  /**
   * Returns full type
   */
  String getFullType();
}
