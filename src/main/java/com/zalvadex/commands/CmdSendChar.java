/*
 * Command that writes one character to the device's output stream and flushes it; a failed write
 * sets ERROR status and skips the flush.
 */
package com.zalvadex.commands;

import java.io.IOException;

public class CmdSendChar extends Command {

	private char cSend;

	public CmdSendChar(IHEDevice flex, char cSend) {
		super(flex);
		setcSend(cSend);
	}

	@Override
	public void start() {
		try {
			flex.getOs().write(cSend);
		} catch (IOException e) {
			setStatus(Status.ERROR);
			return;
		}
		flex.flush();
	}

	@Override
	public String toString() {
		return super.toString() + " - " + cSend;
	}

	public char getcSend() {
		return cSend;
	}

	public void setcSend(char cSend) {
		this.cSend = cSend;
	}
}
