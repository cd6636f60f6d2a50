package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data request body (RFC 2388). In STRICT mode every part carries its Content-Type
 * and the headers are US-ASCII; in BROWSER_COMPATIBLE mode, as browsers send forms, only file parts
 * carry a Content-Type and the headers use the form's charset.
 */
public class MultipartForm implements HttpEntity {

  private static final char[] BOUNDARY_CHARS =
      "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
  private static final byte[] CRLF = { '\r', '\n' };

  private final ParserMode mode;
  private final String boundary;
  private final Charset charset;
  private final List<FormPart> parts = new ArrayList<FormPart>();

  public MultipartForm(final ParserMode mode) {
    this(mode, null, null);
  }

  public MultipartForm(final ParserMode mode, final String boundary, final Charset charset) {
    this.mode = mode;
    this.boundary = boundary != null ? boundary : generateBoundary();
    this.charset = charset;
  }

  private static String generateBoundary() {
    Random random = new Random();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 32; i++)
      sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
    return sb.toString();
  }

  public void addPart(final FormPart part) {
    parts.add(part);
  }

  private long write(final OutputStream out, final boolean writeBodies) throws IOException {
    Charset headerCharset = mode == ParserMode.BROWSER_COMPATIBLE && charset != null ? charset : AsciiCharset.ASCII;
    long length = 0;
    for (FormPart part : parts) {
      MimeBody body = part.getBody();
      String filename = body.getDescription();
      StringBuilder head = new StringBuilder();
      head.append("--").append(boundary).append("\r\n");
      head.append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
      if (filename != null)
        head.append("; filename=\"").append(filename).append('"');
      head.append("\r\n");
      if (mode == ParserMode.STRICT || filename != null)
        head.append("Content-Type: ").append(body.getFullType()).append("\r\n");
      head.append("\r\n");
      byte[] headBytes = head.toString().getBytes(headerCharset);
      out.write(headBytes);
      length += headBytes.length;
      if (writeBodies)
        body.writeTo(out);
      else if (body.getLength() < 0)
        return -1;
      length += body.getLength();
      out.write(CRLF);
      length += CRLF.length;
    }
    byte[] tail = ("--" + boundary + "--\r\n").getBytes(AsciiCharset.ASCII);
    out.write(tail);
    return length + tail.length;
  }

  public long getContentLength() {
    try {
      return write(new OutputStream() {
        @Override
        public void write(int b) {}
        @Override
        public void write(byte[] b, int off, int len) {}
      }, false);
    } catch (IOException e) {
      return -1;
    }
  }

  public void writeTo(final OutputStream out) {
    try {
      write(out, true);
      out.flush();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public Header getContentType() {
    return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary
        + (charset != null ? "; charset=" + charset.name() : ""));
  }

  public Header getContentEncoding() {
    return null;
  }

  public InputStream getContent() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeTo(out);
    return new ByteArrayInputStream(out.toByteArray());
  }

  public boolean isRepeatable() {
    return getContentLength() >= 0;
  }

  public boolean isChunked() {
    return !isRepeatable();
  }

  public boolean isStreaming() {
    return !isRepeatable();
  }

  public void consumeContent() {
  }
}
