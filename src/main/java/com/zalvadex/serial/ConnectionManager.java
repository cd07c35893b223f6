/*
 * Keeps one shared registry of serial ports and searches them for a device. findSerialDevice
 * builds a Port for each serial identifier, then polls their statuses until one reports FOUNDED
 * without an owner, hands that port to the caller and kills probes still running. Each search
 * clears and refills the ports map, which portList and close read, and the isLock flag turns away
 * a search started while another is running. The remaining methods list serial identifiers and
 * open SerialConnection objects.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class ConnectionManager {

	private static ConnectionManager instance = null;

	Map<String, Port> ports = new HashMap<String, Port>();

	public static final int LINUX = 0;
	public static final int WINDOWS = 1;

	private int os;

	private int nDots = 0;

	private boolean isLock = false;

	/**
	 * Static, so it is shared by every instance; a port whose name is a key here is skipped by the
	 * search.
	 */
	private static Map<String, String> portFounds = new HashMap<String, String>();

	/**
	 * Only the first call's osType takes effect; later calls return the existing instance whatever
	 * value they pass.
	 */
	public static ConnectionManager getInstance(int osType) {
		if (instance == null) {
			instance = new ConnectionManager(osType);
		}
		return instance;
	}

	/**
	 * Defaults to WINDOWS when this is the first call.
	 */
	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager(ConnectionManager.WINDOWS);
		}
		return instance;
	}

	private ConnectionManager(int os) {
		this.os = os;
	}

	public void close(String name) {
		Port p = ports.get(name);
		if (p != null) {
			p.close();
		}
	}

	/**
	 * Builds one line per registered port as name - status - owner class, with unknown when the
	 * port has no owner; null entries are logged and skipped.
	 */
	public String portList() {
		StringBuffer strB = new StringBuffer();

		if (ports == null) {
			Log.logger.log(Level.WARNING, "ports == null");
			return "ports == null";
		}

		for (Port p : ports.values()) {
			if (p == null) {
				Log.logger.log(Level.WARNING, "port == null");
				continue;
			}
			SerialDevice portOwner = p.getPortOwner();
			String strPortOwner = "unknown";
			if (portOwner != null) {
				strPortOwner = portOwner.getClass().getName();
			}
			strB.append(p.getPortId().getName() + " - " + p.getStatus().name() + " - " + strPortOwner);
			strB.append('\n');
		}

		return strB.toString();
	}

	public ISerialConnection findSerialDevice(String strlock, String strExpected, String strSend,
			ISerialControl control, SerialDevice owner, int nReadTimeOut) {

		return findSerialDevice(lock2int(strlock), strExpected, strSend, control, owner, nReadTimeOut);
	}

	/**
	 * Folds the string's bytes into an int in base 256, e.g. AB gives 65*256+66 = 16706; bytes are
	 * signed, so values above 127 add negatively, and strings longer than four bytes wrap around.
	 */
	private int lock2int(String strlock) {
		int key = 0;
		byte[] bytes = strlock.getBytes();
		for (int ii = 0; ii < bytes.length; ii++) {
			key = 256 * key + bytes[ii];
		}

		return key;
	}

	public ISerialConnection findSerialDevice(int lock, String strExpected, String strSend, ISerialControl control,
			SerialDevice owner, int nReadTimeOut) {

		ISerialConnection con = null;

		// If a search is already in progress, this call returns null at once rather than waiting.
		if (isLock) {
			return null;
		}
		isLock = true;
		nDots = 0;

		Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();

		Log.logger.log(Level.INFO, "start test");

		String strPcmm = "SearchingDevice";
		if (control != null) {
			control.setText(strPcmm);
		}

		List<CommPortIdentifier> lst = new ArrayList<CommPortIdentifier>();
		while (thePorts.hasMoreElements()) {
			CommPortIdentifier portID = (CommPortIdentifier) thePorts.nextElement();
			lst.add(portID);
		}

		ports.clear();

		// Walks the identifiers from last to first and creates one Port per serial name not yet in
		// the map, pausing 200 ms after each serial port.
		for (int i = lst.size(); i > 0; i--) {
			CommPortIdentifier portID = lst.get(i - 1);
			if (portID.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (portFounds.containsKey(portID.getName())) {
					continue;
				}

				if (!ports.containsKey(portID.getName())) {
					Port p = new Port(portID, os, lock, strExpected, strSend, nReadTimeOut);
					ports.put(portID.getName(), p);
				}

				try {
					Thread.sleep(200);
				} // on donne un temps de repos à la bcl.
				catch (InterruptedException e) {
					Log.logger.log(Level.WARNING, e.getLocalizedMessage());
				}
			}
		}

		// il faut trouver qui est trouvé et mis à jour ces valeurs.

		List<Port> lport = new ArrayList<Port>();
		for (Port p : ports.values()) {
			lport.add(p);
			Log.logger.log(Level.INFO, "addPort = " + p.getStatus().toString());
		}

		// Each pass acts on at most one port. It takes the first unowned FOUNDED port and ends the
		// search, or stops the pass at a FOUNDED port that already has an owner, or drops the
		// first port in a final state; the break after remove also keeps the for-each from running
		// over a changed list.
		while (lport.size() > 0) {
			for (Port p : lport) {
				if (p.getStatus() == PortStatus.FOUNDED && !p.hasOwner()) {
					con = p.take(owner);
					Log.logger.log(Level.INFO, "FOUNDED = " + con);
					lport.clear();
					break;
				}
				if (p.getStatus() == PortStatus.FOUNDED) {
					Log.logger.log(Level.INFO, "FOUNDED and hasOwner " + p.getPortOwner());
					break;
				}

				if (p.getStatus() != PortStatus.OPENED && p.getStatus() != PortStatus.UNKNOW
						&& p.getStatus() != PortStatus.PROCESSING) {
					Log.logger.log(Level.INFO, "REMOVE PORT " + "st=" + p.getStatus().toString() + ", name="
							+ p.getPortId());
					lport.remove(p);
					break;
				}
			}

			try {
				Thread.sleep(500);
			} // on donne un temps de repos à la bcl.
			catch (InterruptedException e) {
				Log.logger.log(Level.WARNING, e.getLocalizedMessage());
			}

			strPcmm += ".";
			if (control != null) {
				control.setText(strPcmm);
			}

			// nDots is set back at the start of each search, so each search waits about 21 passes
			// of 500 ms.
			if (nDots++ > 20) {
				break;
			}
		}

		// Ensuite il faut tout killer.
		for (Map.Entry<String, Port> pair : ports.entrySet()) {

			Port p = pair.getValue();
			// Ports still probing when the search ends are killed so they do not outlive the
			// result.
			if (p.getStatus() == PortStatus.PROCESSING) {
				p.kill();
			}
		}

		// Released before returning so a later search can run.
		isLock = false;

		if (con != null) {
			Log.logger.log(Level.INFO, "connection = " + con);
		} else {
			Log.logger.log(Level.INFO, "connection = " + con);
			if (control != null) {
				// When no connection was found, the control is told the device state is off.
				control.changePCMMState(false);
			}
		}
		return con;
	}

	public int getOs() {
		return os;
	}

	/**
	 * Returns only the names of serial-type identifiers and logs each one.
	 */
	public Enumeration<String> getSerialPortList() {
		// Obtain a CommPortIdentifier object for a port on this computer.
		Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
		Vector<String> aVector = new Vector();
		CommPortIdentifier portIdentifier;
		while (portEnum.hasMoreElements()) {
			portIdentifier = (CommPortIdentifier) portEnum.nextElement();
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				Log.logger.log(Level.INFO, portIdentifier.getName() + ",");
				aVector.add(portIdentifier.getName());
			}
		}
		return aVector.elements();
	}

	public Enumeration<CommPortIdentifier> getSerialPortListCPI() {
		// Obtain a CommPortIdentifier object for a port on this computer.
		Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
		Vector<CommPortIdentifier> aVector = new Vector();
		CommPortIdentifier portIdentifier;
		while (portEnum.hasMoreElements()) {
			portIdentifier = (CommPortIdentifier) portEnum.nextElement();
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				Log.logger.log(Level.INFO, portIdentifier.getName() + ",");
				aVector.add(portIdentifier);
			}
		}
		return aVector.elements();
	}

	public SerialConnection getSerialConnection(SerialParameters parameters, int timeout) {
		return new SerialConnection(parameters, timeout);
	}

	/**
	 * Returns true only when openConnection completes; a SerialConnectionException is logged and
	 * gives false.
	 */
	public boolean open(SerialConnection serialConnection) {

		boolean success = false;

		try {
			serialConnection.openConnection();
			success = true;
		} catch (SerialConnectionException exp) {
			Log.logger.log(Level.WARNING, exp.getMessage());
		}

		return success;
	}
}
