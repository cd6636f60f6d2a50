/*
 * Holds one FileUpload and, when run, passes it to the static FileUpload.processResult, so that
 * call can be queued wherever a Runnable is accepted.
 */
package unnamed;

import com.talnorel.apps.urly.FileUpload;

/**
 * Runnable that hands the upload result to FileUpload for processing.
 */
public class UploadResultProcessor implements Runnable {
    private final FileUpload upload;

    public UploadResultProcessor(FileUpload upload) {
        this.upload = upload;
    }

    @Override
    public void run() {
        FileUpload.processResult(upload);
    }
}
