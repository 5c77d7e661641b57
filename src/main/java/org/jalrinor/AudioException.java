/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so throwing it needs no throws clause.
 */
package org.jalrinor;

public class AudioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AudioException() {
		super();
	}

	public AudioException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AudioException(String detailMessage) {
		super(detailMessage);
	}

	public AudioException(Throwable throwable) {
		super(throwable);
	}

}
