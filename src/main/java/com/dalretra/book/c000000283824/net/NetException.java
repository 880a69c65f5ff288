/*
 * Checked exception for request failures, built from either a message or a wrapped cause.
 */
package com.dalretra.book.c000000283824.net;

public class NetException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetException(String message) {
		super(message);
	}

	public NetException(Throwable cause) {
		super(cause);
	}
}
