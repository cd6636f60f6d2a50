/*
 * Multipart request entity that reports upload progress: when HttpClient serializes the body,
 * writeTo wraps the target stream in a ProgressOutputStream sized by the entity's content length,
 * so every byte written is counted for the listener.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class UploadProgressEntity extends MultipartEntity {
	private final ProgressListener progressListener;
	
	public UploadProgressEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener progressListener) {
		super(mode, boundary, charset);
		this.progressListener = progressListener;
	}

	public UploadProgressEntity(final HttpMultipartMode mode, final ProgressListener progressListener) {
        super(mode);
        this.progressListener = progressListener;
    }
	
	@Override
	public void writeTo(final OutputStream outputStream) throws IOException {
	    super.writeTo(new ProgressOutputStream(outputStream, progressListener, getContentLength()));
	}
	
}
