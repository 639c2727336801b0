/*
 * Wraps a character reader around a stream of known size and reports whole-number progress
 * percentages to an optional listener. Each bulk read hands its count to updateProgress, which
 * adds positive counts to a running total and recomputes the percentage against the size given at
 * construction. The listener is called only when the percentage rises, clamped to 0..100.
 */
package br.com.sollarix.raccoon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProgressInputStreamReader extends InputStreamReader {

	private long bytesRead;
	private final int size;
	private int percent;
	private ProgressListener onProgressListener;


	public ProgressInputStreamReader(InputStream in, int length) {
		super(in);

		try {
			size = length;

			// A zero size would be a divisor in updateProgress, so it is rejected here and
			// rethrown as unchecked; negative sizes are not rejected.
			if (length == 0)
				throw new IOException();
		} catch (IOException ex) {
			throw new RuntimeException("This reader can only be used on InputStreams with a known size", ex);
		}

		bytesRead = 0;
		percent = 0;
	}

	public ProgressListener getOnProgressListener() {
		return onProgressListener;
	}

	public void setOnProgressListener(ProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	private <T extends Number> T updateProgress(T result) {
		if (result.longValue() > 0) {
			bytesRead += result.longValue();

			// Example: size 200 and total 3 gives 300/200 = 1, above 0, so percent becomes 1; a
			// second read bringing the total to 4 gives 2, also reported.
			if (((bytesRead * 100) / size) > percent) {
				percent = (int) ((bytesRead * 100) / size);

				if (percent < 0)
					percent = 0;

				if (percent > 100)
					percent = 100;

				if (onProgressListener != null)
					onProgressListener.onProgress(percent);
			}
		}

		return result;
	}

	/**
	 * Only this bulk read is counted; end-of-stream (-1) and zero counts leave progress unchanged.
	 */
	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		return updateProgress(super.read(buffer, offset, length));
	}

	public interface ProgressListener {
		void onProgress(int progress);
	}
}
