/*
 * Extends InputStreamBody only to report the caller's length, which the base class gives as -1,
 * meaning unknown.
 */
package unnamed;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * A file form value read from a stream, sent under its file name, with its length given (negative
 * when unknown) so that the form's length is known.
 */
public class SizedInputStreamBody extends InputStreamBody {

  private final long length;

  public SizedInputStreamBody(final InputStream in, final String mimeType, final String filename, final long length) {
    // A null or empty MIME type becomes the generic binary type.
    super(in, mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType, filename);
    this.length = length;
  }

  @Override
  public long getContentLength() {
    return length;
  }
}
