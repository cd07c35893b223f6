/*
 * Output side of a device: the stream commands write to, and flush.
 */
package com.zalvadex.commands;

import java.io.OutputStream;

public interface IHEDevice {

	OutputStream getOs();

	void flush();
}
