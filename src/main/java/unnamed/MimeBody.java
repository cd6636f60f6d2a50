package unnamed;

import java.io.OutputStream;

/**
 * Content that can be written to a stream.
 */
public interface MimeBody extends ContentInfo {
  void writeTo(OutputStream out);
  String getDescription();
}
