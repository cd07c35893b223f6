/*
 * Checked error openConnection throws, naming the port and the cause.
 */
package com.zalvadex.serial;

public class SerialConnectionException extends Exception {

	public SerialConnectionException(String message) {
		super(message);
	}
}
