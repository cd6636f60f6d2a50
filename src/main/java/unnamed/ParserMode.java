package unnamed;

public enum ParserMode {

  STRICT,

  BROWSER_COMPATIBLE;

  public static final ParserMode[] copyValues() {
    return values().clone();
  }
}
