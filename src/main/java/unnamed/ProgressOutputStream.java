/*
 * Counts bytes as they pass through to the wrapped stream and reports to a ProgressListener about
 * every 2 KB, and on every write once the expected length is reached. Speed is recomputed from the
 * elapsed time of each sample of at least 40960 bytes; until the first sample completes, reports
 * carry 0.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	private final ProgressListener listener;
	private long bytesWritten;
	private long bytesSinceReport;
	private long contentLength;
	private long bytesSinceSample;
	private long startTime = 0;
	private long sampleEndTime = 0;
	private int speedKbps = 0;
	
	public ProgressOutputStream(final OutputStream out, final ProgressListener listener, long contentLength) {
		super(out);
		this.listener = listener;
		bytesWritten = 0;
		bytesSinceReport = 0;
		bytesSinceSample = 0;
		this.contentLength = contentLength;
	}

	@Override
	public void write(int oneByte) throws IOException {

		out.write(oneByte);
		if(startTime == 0)
			startTime = System.currentTimeMillis();
		bytesWritten++;
		bytesSinceReport++;
		bytesSinceSample++;
		
		if(startTime == 0)
			startTime = System.currentTimeMillis();
		
		// With a negative contentLength, as for an unknown length, this holds on every write, so
		// every write reports.
		if(bytesSinceReport >= 2048 || bytesWritten >= contentLength) {
			if(bytesSinceSample >= 40960) { // Recalculate speed every 40 kilobytes
				sampleEndTime = System.currentTimeMillis();
				// Example: 40960 bytes over 400 ms gives 102.4, times 1.024 is 104.86, rounded to
				// 105.
				speedKbps = (int)Math.round((double)bytesSinceSample / (sampleEndTime-startTime) * 1.024 );
				bytesSinceSample = 0;
				startTime = System.currentTimeMillis();
			}
			listener.onProgress(bytesWritten, speedKbps);
			bytesSinceReport = 0;
		}
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
		if(startTime == 0)
			startTime = System.currentTimeMillis();
		bytesWritten += count;
		bytesSinceReport += count;
		bytesSinceSample += count;
		
		if(bytesSinceReport >= 2048 || bytesWritten >= contentLength) {
			if(bytesSinceSample >= 40960) { // Recalculate speed every 40 kilobytes
				sampleEndTime = System.currentTimeMillis();
				speedKbps = (int)Math.round((double)bytesSinceSample / (sampleEndTime-startTime) * 1.024 );
				bytesSinceSample = 0;
				startTime = System.currentTimeMillis();
			}
			listener.onProgress(bytesWritten, speedKbps);
			bytesSinceReport = 0;
		}
	}
}
