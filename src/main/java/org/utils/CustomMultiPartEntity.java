/*
 * Wraps the stream that MultipartEntity writes into, so each byte passed on is counted. After
 * every write the running total goes to the listener on the writing thread. The count starts again
 * at zero on each writeTo call, so a retried upload reports from the beginning.
 */
package org.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带进度的上传实体: tells its listener how many bytes have been written so far.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// One counter per writeTo call, held by the wrapper.
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Passes the whole slice on at once. FilterOutputStream's inherited version would
				// split it into single-byte writes through write(int).
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
