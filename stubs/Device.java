// Stand-in for the device, which these machines do not have: a pseudo-terminal made by socat, linked
// at TTY, on which it answers ANSWER to REQUEST followed by LOCK (packed as ConnectionManager packs
// it) and prints every other byte it receives.
// Usage: java stubs/Device.java TTY LOCK REQUEST ANSWER

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Device {

	public static void main(String[] args) throws Exception {
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + args[0], "STDIO")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		int key = 0;
		for (byte b : args[1].getBytes()) {
			key = 256 * key + b;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		dos.write(args[2].getBytes());
		dos.writeInt(key);
		String request = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		InputStream in = socat.getInputStream();
		OutputStream out = socat.getOutputStream();
		// received holds the bytes that may still be the start of a request.
		String received = "";
		int c;
		while ((c = in.read()) >= 0) {
			received += (char) c;
			while (!request.startsWith(received)) {
				System.out.write(received.charAt(0));
				received = received.substring(1);
			}
			System.out.flush();
			if (received.equals(request)) {
				out.write(args[3].getBytes());
				out.flush();
				received = "";
			}
		}
	}
}
