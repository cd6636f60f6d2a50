package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text/plain form value in a given charset (US-ASCII by default).
 */
public class TextContent extends MimeType {

  private final byte[] content;
  private final Charset charset;

  public TextContent(final String text) {
    this(text, AsciiCharset.ASCII);
  }

  public TextContent(final String text, final Charset charset) {
    super("text/plain");
    this.charset = charset;
    this.content = text.getBytes(this.charset);
  }

  @Override
  public String getFullType() {
    return getType() + "; charset=" + charset.name();
  }

  @Override
  public long getLength() {
    return content.length;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void writeTo(final OutputStream out) {
    try {
      out.write(content);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
