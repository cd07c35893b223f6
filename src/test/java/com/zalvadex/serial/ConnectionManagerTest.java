/*
 * Starts an external device process once for the class, waits up to ten seconds (100 tries of 100
 * ms) for the link it creates, and points RXTX at that link through gnu.io.rxtx.SerialPorts before
 * the shared ConnectionManager is made. The tests check the port list, a search with a wrong and
 * then the right lock followed by a one-byte command, and opening connections by name; the process
 * is destroyed after all of them.
 */
package com.zalvadex.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvadex.commands.CmdSendChar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs ConnectionManager against the stand-in device (stubs/Device.java) on a pseudo-terminal.
 */
public class ConnectionManagerTest {

	private static final String LOCK = "ZX";

	private static final String REQUEST = "HELLO";

	private static final String ANSWER = "ZALVADEX";

	private static String tty;

	private static Process device;

	private static ConnectionManager cm;

	@BeforeClass
	public static void startDevice() throws Exception {
		File link = new File("target/ttyDevice");
		// Removing an old link first means the wait below only ends on the link the new process
		// makes.
		link.delete();
		tty = link.getAbsolutePath();
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Device.java", tty, LOCK,
				REQUEST, ANSWER).start();
		for (int i = 0; i < 100 && !link.exists(); i++) {
			Thread.sleep(100);
		}
		// Only this link is configured, which is why listsThePorts expects a one-element list.
		System.setProperty("gnu.io.rxtx.SerialPorts", tty);
		cm = ConnectionManager.getInstance(ConnectionManager.LINUX);
	}

	@AfterClass
	public static void stopDevice() {
		device.destroy();
	}

	@Test
	public void listsThePorts() {
		assertEquals(Collections.singletonList(tty), Collections.list(cm.getSerialPortList()));
		assertEquals(tty, cm.getSerialPortListCPI().nextElement().getName());
	}

	@Test(timeout = 60000)
	public void findsTheDeviceOnlyWithItsLockAndSendsItACommand() throws Exception {
		List<String> texts = new ArrayList<String>();
		List<Boolean> states = new ArrayList<Boolean>();
		ISerialControl control = new ISerialControl() {
			public void setText(String text) {
				texts.add(text);
			}

			public void changePCMMState(boolean state) {
				states.add(state);
			}
		};
		SerialDevice owner = new SerialDevice() {
		};
		// Le délai de lecture dépasse toute l'attente : la recherche attend jusqu'au bout.
		assertNull(cm.findSerialDevice("XX", ANSWER, REQUEST, control, owner, 14000));
		// The failed search reports false to changePCMMState exactly once.
		assertEquals(Collections.singletonList(false), states);
		// portList shows each port as name, a dash and its status, with the owner's class name
		// added once the port is taken.
		assertTrue(cm.portList(), cm.portList().contains(tty + " - CLOSED"));
		// La recherche suivante a sa propre attente : son port finit NOTFOUND au lieu d'être tué.
		assertNull(cm.findSerialDevice("XX", ANSWER, REQUEST, control, owner, 1500));
		assertTrue(cm.portList(), cm.portList().contains(tty + " - NOTFOUND"));

		ISerialConnection con = cm.findSerialDevice(LOCK, ANSWER, REQUEST, control, owner, 2000);
		assertNotNull(con);
		// texts collects messages from all three searches, so this checks the first message of the
		// first search.
		assertEquals("SearchingDevice", texts.get(0));
		assertTrue(cm.portList(), cm.portList().contains(tty + " - FOUNDED - " + owner.getClass().getName()));

		InputStream printed = device.getInputStream();
		// Drops what the device printed so far, so the next read returns the byte the command
		// sent; read blocks until then, bounded by the test timeout.
		printed.skip(printed.available());
		new CmdSendChar(con, 'A').start();
		assertEquals('A', printed.read());
		cm.close(tty);
		assertTrue(cm.portList(), cm.portList().contains(tty + " - CLOSED"));
	}

	@Test
	public void opensAConnectionByName() {
		// 500 ms is both the open wait and the read timeout of this connection.
		SerialConnection connection = cm.getSerialConnection(new SerialParameters(tty, 9600), 500);
		assertTrue(cm.open(connection));
		connection.close();
		// A name that resolves to no port makes open return false instead of throwing.
		assertFalse(cm.open(cm.getSerialConnection(new SerialParameters("/dev/ttyNone", 9600), 500)));
	}
}
