package unnamed;

import java.nio.charset.Charset;

public final class AsciiCharset {
  public static final Charset ASCII = Charset.forName("US-ASCII");
}
