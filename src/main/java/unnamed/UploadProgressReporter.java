/*
 * Forwards progress from the uploading thread to FileUpload's handler as message 1, with the byte
 * count narrowed to int in arg1 and speed in arg2.
 */
package unnamed;

import com.talnorel.apps.urly.FileUpload;

public class UploadProgressReporter implements ProgressListener {
    private final FileUpload upload;

    public UploadProgressReporter(FileUpload upload) {
        this.upload = upload;
    }

    @Override
    public void onProgress(long progress, int kbps) {
        upload.handler.sendMessage(upload.handler.obtainMessage(1, (int) progress, kbps));
    }
}
