package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The process that listens on the service's port, as the app finds it to stop it. */
public class OSValidatorTest {

	@Test
	public void macProcessIdIsTheListenerNotAConnectedClient() throws Exception {
		// Binding 55103 fails if a service instance is already listening there.
		try (ServerSocket listener = new ServerSocket(55103, 50, InetAddress.getByName("127.0.0.1"))) {
			// another process connected to the service, as a browser is
			Process client = new ProcessBuilder("bash", "-c", "exec 3<>/dev/tcp/127.0.0.1/55103; echo connected; exec sleep 60")
					.start();
			try (Socket accepted = listener.accept()) {
				// One byte of the echo means the client end is open, so the lookup sees both the
				// listener and the client.
				client.getInputStream().read();
				// The pid found must be this JVM's, the listener's, not the client's.
				assertEquals(String.valueOf(ProcessHandle.current().pid()), OSValidator.getMacProcessId());
			} finally {
				client.destroy();
			}
		}
	}
}
