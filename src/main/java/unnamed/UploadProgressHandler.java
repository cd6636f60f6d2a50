/*
 * Applies upload-progress messages to FileUpload's progress bar and status text on the thread
 * whose looper the handler is bound to. Message 1, sent by UploadProgressReporter, carries bytes
 * sent in arg1 and speed in arg2. Message 0 first takes arg2 as the bar maximum and total length,
 * then falls into the message 1 handling. Message 2 replaces the status with a String in obj;
 * other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talnorel.apps.urly.FileUpload;

/**
 * Handler that processes UI update messages for the file upload progress.
 */
public class UploadProgressHandler extends Handler {
    private final FileUpload upload;

    public UploadProgressHandler(FileUpload upload) {
        this.upload = upload;
    }

    @Override
    public void handleMessage(Message msg) {
        int bytesSent = msg.arg1;
        int speedKbps = msg.arg2;
        switch (msg.what) {
            case 0:
                FileUpload.getProgressBar(upload).setMax(speedKbps);
                FileUpload.setTotalContentLength(upload, speedKbps);
                Log.i("URLy_ImageUpload", "Setting max and totalContentLength: " + speedKbps);
                // fall through

            case 1:
                FileUpload.getProgressBar(upload).setProgress(bytesSent);
                // The speed suffix appears only when both values are positive, so early reports,
                // which carry speed 0, show just the size.
                if (speedKbps > 0 && bytesSent > 0) {
                    FileUpload.getStatusView(upload).setText(FileUpload.getTransferringText(upload)
                            + "..." + "\n" + FileUpload.getSizeText(upload) + ", " + speedKbps + " KB/s");
                } else {
                    FileUpload.getStatusView(upload).setText(FileUpload.getTransferringText(upload)
                            + "..." + "\n" + FileUpload.getSizeText(upload));
                }

                // Once bytes sent reach a known positive total, the status switches to the
                // processing text, overwriting the text just set.
                if (bytesSent > 0 && FileUpload.getTotalContentLength(upload) > 0
                        && bytesSent >= FileUpload.getTotalContentLength(upload)) {
                    FileUpload.getStatusView(upload).setText(
                            FileUpload.getProcessingText(upload) + "...");
                    Log.i("URLy_ImageUpload", "Progress: " + bytesSent
                            + " | total content length: " + FileUpload.getTotalContentLength(upload));
                }
                break;

            case 2:
                if (msg.obj instanceof String) {
                    FileUpload.getStatusView(upload).setText((String) msg.obj);
                    Log.i("URLy_ImageUpload", "Setting statusText: " + (String) msg.obj);
                }
                break;
        }
    }
}
