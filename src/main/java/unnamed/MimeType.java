package unnamed;

/**
 * Base for content that carries a MIME type.
 */
public abstract class MimeType implements MimeBody {
  
  private final String mimeString;
  private final String type;                                  //text
  private final String subtype;                               //plain
 
  public MimeType(final String mt) {
    if (mt == null)
      throw new IllegalArgumentException("MIME type may not be null");
    this.mimeString = mt;
    final int index = mt.indexOf('/');
    if (index != -1) {
      type = mt.substring(0, index);
      subtype = mt.substring(index + 1);
    } else {
      type = mt;
      subtype = null;
    }  
  }

  @Override
  public String getType() {
    return mimeString;
  }  

  @Override
  public String getSubtype() {
    return subtype;
  }

  @Override
  public String getFullType() {
    return mimeString;
  }
 }
