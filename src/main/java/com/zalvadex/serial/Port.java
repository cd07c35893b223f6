/*
 * Each instance probes one serial port as soon as it is built: its thread opens a 9600-baud
 * SerialConnection, reads at most strExpected.length() bytes and ends FOUNDED on an exact match,
 * otherwise closes and ends NOTFOUND. Status access is synchronized so other threads can poll
 * getStatus during the probe. take() records an owner and hands out the still-open connection.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Probes its port on a thread of its own: sends strSend and the lock, then waits for strExpected.
 */
public class Port implements Runnable {

	private CommPortIdentifier portId;

	private int lock;

	private String strExpected;

	private String strSend;

	private SerialConnection connection;

	private PortStatus status = PortStatus.UNKNOW;

	private SerialDevice portOwner;

	/**
	 * nReadTimeOut is both how long opening waits for the port and the receive timeout for each
	 * read.
	 */
	public Port(CommPortIdentifier portId, int os, int lock, String strExpected, String strSend, int nReadTimeOut) {
		this.portId = portId;
		this.lock = lock;
		this.strExpected = strExpected;
		this.strSend = strSend;
		connection = new SerialConnection(new SerialParameters(portId.getName(), 9600), nReadTimeOut);
		new Thread(this, portId.getName()).start();
	}

	@Override
	public void run() {
		try {
			connection.openConnection();
			setStatus(PortStatus.OPENED);
			DataOutputStream dos = new DataOutputStream(connection.getOs());
			dos.write(strSend.getBytes());
			// The lock follows the request as four big-endian bytes, so lock 258 goes out as 00 00
			// 01 02.
			dos.writeInt(lock);
			dos.flush();
			setStatus(PortStatus.PROCESSING);
			InputStream is = connection.getIs();
			byte[] answer = new byte[strExpected.length()];
			int n = 0;
			int r;
			// nrjavaserial rend 0 quand le délai de lecture est écoulé.
			while (n < answer.length && (r = is.read(answer, n, answer.length - n)) > 0) {
				n += r;
			}
			// A shorter answer cut off by the timeout keeps only its n bytes and fails the match.
			String strAnswer = new String(answer, 0, n);
			if (strAnswer.equals(strExpected)) {
				setStatus(PortStatus.FOUNDED);
				return;
			}
			Log.logger.log(Level.INFO, portId.getName() + " answered " + strAnswer);
		} catch (SerialConnectionException | IOException e) {
			Log.logger.log(Level.INFO, e.getMessage());
		}
		// Reached on a mismatch or an error; close() does nothing when no port was opened.
		connection.close();
		setStatus(PortStatus.NOTFOUND);
	}

	/**
	 * A closed port keeps its status, so a probe that ends after close() or kill() does not change it.
	 */
	private synchronized void setStatus(PortStatus status) {
		if (this.status != PortStatus.CLOSED) {
			this.status = status;
		}
	}

	public synchronized PortStatus getStatus() {
		return status;
	}

	public CommPortIdentifier getPortId() {
		return portId;
	}

	public SerialDevice getPortOwner() {
		return portOwner;
	}

	public boolean hasOwner() {
		return portOwner != null;
	}

	public ISerialConnection take(SerialDevice owner) {
		portOwner = owner;
		return connection;
	}

	public void close() {
		setStatus(PortStatus.CLOSED);
		connection.close();
	}

	public void kill() {
		close();
	}
}
