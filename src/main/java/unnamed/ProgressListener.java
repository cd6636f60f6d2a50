/*
 * Callback receiving the running byte count and the latest measured speed in KB/s.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(long progress, int kbps);
}
