package in.gov.selteza.dsc;

import in.gov.selteza.dsc.util.FileOperation;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AuthProvider;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.swing.JPasswordField;

/**
 * Test helper around stubs/token: makes the SoftHSM token once per JVM, starts the CA's OCSP and
 * CRL servers, revokes the user certificate for a while, and answers the PIN window the code opens.
 */
public final class TokenStandIn {

	/** User PIN of the token that make-token.sh makes. */
	public static final String PIN = "123456";

	/** Serial number of the token's user certificate (0x1000). */
	public static final String SERIAL = "4096";

	/** The SoftHSM library, the token's PKCS#11 library. */
	public static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";

	/**
	 * Without the basedir property, ".." is used, relative to the working directory.
	 */
	private static final File DIR = new File(System.getProperty("basedir", ".."), "stubs/token").getAbsoluteFile();

	/**
	 * Read and written only inside the synchronized make, so concurrent callers make the token
	 * once.
	 */
	private static boolean made = false;

	private TokenStandIn() {
	}

	/** Makes the token and starts its CA servers, once per JVM; stops them when the JVM ends. */
	public static synchronized void make() throws Exception {
		if (!made) {
			run("./make-token.sh");
			run("./ca-server.sh");
			// Stops the CA servers when the JVM ends, even after failed tests; a failure to stop
			// is only printed.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					run("./ca-server.sh", "stop");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
			// Set only after both scripts succeed, so a failed script makes the next call try
			// again.
			made = true;
		}
	}

	/** Makes the token and adds it as the app's default token, as its window does. */
	public static void makeDefault() throws Exception {
		make();
		FileOperation fileOperation = FileOperation.getInstance();
		fileOperation.addCustomToken("SoftHSM", SOFTHSM);
		fileOperation.setDefaultToken("SoftHSM", SOFTHSM);
		fileOperation.setProcessType("custom");
	}

	public static File file(String path) {
		return new File(DIR, path);
	}

	/** A certificate of the CA files make-token.sh leaves, such as work/ca/user/cert.pem. */
	public static X509Certificate certificate(String path) throws Exception {
		try (InputStream in = new FileInputStream(file(path))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/** Logs out of the token, as pulling it out would, so the next job asks for the PIN again. */
	public static void logout() throws Exception {
		for (Provider provider : Security.getProviders()) {
			// Every SunPKCS11 provider is logged out, not only the SoftHSM one.
			if (provider.getName().startsWith("SunPKCS11-")) {
				((AuthProvider) provider).logout();
			}
		}
	}

	/** Runs the action with the user certificate revoked by the CA, then takes the revocation back. */
	public static void whileRevoked(ThrowingRunnable action) throws Exception {
		File index = file("work/ca/int/index.txt");
		File crl = file("work/www/dsc-test-sub-ca.crl");
		// Copies are taken before revoke.sh changes the files and moved back in finally, so the
		// revocation is undone even when the action throws.
		File indexCopy = new File(index.getPath() + ".test");
		File crlCopy = new File(crl.getPath() + ".test");
		Files.copy(index.toPath(), indexCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(crl.toPath(), crlCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		run("./revoke.sh");
		try {
			action.run();
		} finally {
			Files.move(indexCopy.toPath(), index.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(crlCopy.toPath(), crl.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Makes the call while answering the PIN window if the code opens one: with the PIN, or with
	 * Cancel when pin is null.
	 */
	public static <T> T withPin(String pin, Callable<T> call) throws Exception {
		// Started before the call, since the call blocks until the modal PIN window is answered.
		Thread answer = answerPin(pin);
		try {
			return call.call();
		} finally {
			// Interrupting ends a thread still waiting when no PIN window came; joining makes sure
			// it is gone before the next call starts its own.
			answer.interrupt();
			answer.join();
		}
	}

	/**
	 * Waits in the background for the code's PIN window, then types the PIN and presses Ok, or
	 * presses Cancel and closes the notice that follows when pin is null.
	 */
	public static Thread answerPin(String pin) {
		Thread answer = new Thread(() -> {
			try {
				Window window = Screens.window("Enter smart card PIN code");
				// Pause so the window's components are in place before they are searched.
				Thread.sleep(500);
				if (pin != null) {
					Screens.onScreen(() -> {
						JPasswordField field = Screens.find(window, JPasswordField.class);
						field.setText(pin);
						// setText fires no key event, so a KEY_RELEASED with the last character is
						// sent for code that reacts to typing. pin must not be empty, as
						// charAt(length - 1) would throw.
						field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
								KeyEvent.VK_UNDEFINED, pin.charAt(pin.length() - 1)));
					});
					Screens.click(window, "Ok");
				} else {
					Screens.click(window, "Cancel");
					// Cancel is followed by a notice titled Message, which must be closed too.
					Screens.answer("Message", "OK");
				}
			} catch (InterruptedException e) {
				// the call ended without asking for the PIN
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so a thread still waiting does not keep the JVM alive.
		answer.setDaemon(true);
		answer.start();
		return answer;
	}

	private static void run(String... command) throws Exception {
		// inheritIO puts the script output in the test log; a non-zero exit fails the caller.
		Process process = new ProcessBuilder(command).directory(DIR).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed");
		}
	}

	/** An action that may throw. */
	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
