package unnamed;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class UploadProgressEntity extends MultipartForm {
	private final ProgressListener progressListener;
	
	public UploadProgressEntity(ParserMode mode, String boundary, Charset charset, ProgressListener progressListener) {
		super(mode, boundary, charset);
		this.progressListener = progressListener;
	}

	public UploadProgressEntity(final ParserMode mode, final ProgressListener progressListener) {
        super(mode);
        this.progressListener = progressListener;
    }
	
	@Override
	public void writeTo(final OutputStream outputStream) {
	    super.writeTo(new ProgressOutputStream(outputStream, progressListener, getContentLength()));
	}
	
}
