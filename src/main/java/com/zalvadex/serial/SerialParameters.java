/*
 * Port name and baud rate for a SerialConnection, fixed once constructed.
 */
package com.zalvadex.serial;

public class SerialParameters {

	private String portName;

	private int baudRate;

	public SerialParameters(String portName, int baudRate) {
		this.portName = portName;
		this.baudRate = baudRate;
	}

	public String getPortName() {
		return portName;
	}

	public int getBaudRate() {
		return baudRate;
	}
}
