package unnamed;

/**
 * One named field of a multipart form; a body with a description is sent as a file of that name.
 */
public class FormPart {

  private final String name;
  private final MimeBody body;

  public FormPart(final String name, final MimeBody body) {
    this.name = name;
    this.body = body;
  }

  public String getName() {
    return name;
  }

  public MimeBody getBody() {
    return body;
  }
}
