package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file form value read from a stream, sent under its file name; a negative length means unknown.
 */
public class StreamContent extends MimeType {

  private final InputStream in;
  private final String filename;
  private final long length;

  public StreamContent(final InputStream in, final String mimeType, final String filename, final long length) {
    super(mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType);
    this.in = in;
    this.filename = filename;
    this.length = length;
  }

  @Override
  public long getLength() {
    return length;
  }

  @Override
  public String getDescription() {
    return filename;
  }

  @Override
  public void writeTo(final OutputStream out) {
    try {
      byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1)
        out.write(buffer, 0, read);
      in.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
