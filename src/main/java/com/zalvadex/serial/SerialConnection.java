/*
 * Wraps one RXTX SerialPort: openConnection opens the named port under the owner name "zalvadex",
 * waiting up to timeout ms, sets 8 data bits, 1 stop bit, no parity at the given baud rate, uses
 * the same timeout for reads and keeps both streams. getOs and getIs return null until an open
 * succeeds.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

public class SerialConnection implements ISerialConnection {

	private SerialParameters parameters;

	private int timeout;

	private SerialPort sPort;

	private OutputStream os;

	private InputStream is;

	public SerialConnection(SerialParameters parameters, int timeout) {
		this.parameters = parameters;
		this.timeout = timeout;
	}

	public void openConnection() throws SerialConnectionException {
		try {
			sPort = (SerialPort) CommPortIdentifier.getPortIdentifier(parameters.getPortName()).open("zalvadex",
					timeout);
			sPort.setSerialPortParams(parameters.getBaudRate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			sPort.enableReceiveTimeout(timeout);
			os = sPort.getOutputStream();
			is = sPort.getInputStream();
		} catch (Exception e) {
			close();
			throw new SerialConnectionException(parameters.getPortName() + ": " + e);
		}
	}

	@Override
	public OutputStream getOs() {
		return os;
	}

	public InputStream getIs() {
		return is;
	}

	@Override
	public void flush() {
		try {
			os.flush();
		} catch (IOException e) {
			Log.logger.log(Level.WARNING, e.getLocalizedMessage());
		}
	}

	/**
	 * Does nothing if no port was ever opened.
	 */
	public void close() {
		if (sPort != null) {
			sPort.close();
		}
	}
}
