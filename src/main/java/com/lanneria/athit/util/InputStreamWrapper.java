/*
 * A buffered stream that counts the bytes delivered through read(byte[], int, int) and reports
 * progress to an optional listener, measured against a total given at construction.
 */
package com.lanneria.athit.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper extends BufferedInputStream {
	public interface InputStreamProgressListener {
		void onProgress(float percentage, long current, long total);
	}

	protected long totalBytes;
	protected long bytesRead;

	protected InputStreamProgressListener progressListener;

	public InputStreamWrapper(InputStream in, int size, long totalBytes) {
		super(in, size);
		this.totalBytes = totalBytes;
		this.bytesRead = 0;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int length)
		throws IOException {
		int count = super.read(buffer, offset, length);
		if (count > 0) {
			bytesRead += count;
		}
		if (progressListener != null) {
			// Runs on every read, including the end-of-stream read that returns -1. The fraction
			// runs from 0 to 1: 512 of 2048 bytes gives 0.25. A totalBytes of 0 gives Infinity or
			// NaN.
			progressListener.onProgress(1.0f * bytesRead / totalBytes, bytesRead, totalBytes);
		}
		return count;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		this.progressListener = listener;
	}
}
