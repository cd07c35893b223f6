/*
 * Checks CmdSendChar against a device whose stream throws on every write: the command must end
 * with status ERROR and must never call the device's flush.
 */
package com.zalvadex.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class CmdSendCharTest {

	/**
	 * Set by the device's flush, so the test can see whether it ran.
	 */
	private boolean flushed = false;

	@Test
	public void aFailedWriteSetsErrorWithoutFlushing() {
		CmdSendChar cmd = new CmdSendChar(new IHEDevice() {
			public OutputStream getOs() {
				return new OutputStream() {
					public void write(int b) throws IOException {
						throw new IOException("broken");
					}
				};
			}

			public void flush() {
				flushed = true;
			}
		}, 'A');
		cmd.start();
		assertEquals(Status.ERROR, cmd.getStatus());
		assertFalse(flushed);
	}
}
