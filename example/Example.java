// A caller's example: finds the device, sends it a command, then opens its port by name.
// Usage: java -cp CLASSPATH -Dgnu.io.rxtx.SerialPorts=TTY example/Example.java LOCK EXPECTED REQUEST

import com.zalvadex.commands.CmdSendChar;
import com.zalvadex.serial.ConnectionManager;
import com.zalvadex.serial.ISerialConnection;
import com.zalvadex.serial.ISerialControl;
import com.zalvadex.serial.SerialConnection;
import com.zalvadex.serial.SerialDevice;
import com.zalvadex.serial.SerialParameters;

import java.util.Collections;
import java.util.List;

/**
 * Lists the ports, searches for the device with the lock, expected answer and request from the
 * command line, sends it one character if found, then reopens the first listed port by name.
 */
public class Example {

	public static void main(String[] args) {
		ConnectionManager cm = ConnectionManager.getInstance(ConnectionManager.LINUX);
		// Ports are listed once, before the search; if none are listed, ports.get(0) below throws
		// IndexOutOfBoundsException.
		List<String> ports = Collections.list(cm.getSerialPortList());
		System.out.println("ports: " + ports);
		ISerialControl control = new ISerialControl() {
			public void setText(String text) {
				System.out.println("control: " + text);
			}

			public void changePCMMState(boolean state) {
				System.out.println("control: device state " + state);
			}
		};
		// The empty anonymous SerialDevice becomes the owner shown in portList, and 2000 is the
		// timeout; null means no port gave the expected answer.
		ISerialConnection con = cm.findSerialDevice(args[0], args[1], args[2], control, new SerialDevice() {
		}, 2000);
		System.out.print(cm.portList());
		String name = ports.get(0);
		if (con != null) {
			CmdSendChar cmd = new CmdSendChar(con, 'A');
			cmd.start();
			System.out.println("sent: " + cmd);
			// Closes the first listed port by name, which is the found one when only one port is
			// configured.
			cm.close(name);
			System.out.print(cm.portList());
		} else {
			System.out.println("no device found");
		}
		// The port is reopened by name after that close; open reports success as a boolean.
		SerialConnection connection = cm.getSerialConnection(new SerialParameters(name, 9600), 2000);
		System.out.println(name + " opened: " + cm.open(connection));
		connection.close();
	}
}
