/*
 * Starts the desktop program the way its user does and works its Swing window through the Screens
 * helpers. Those helpers click buttons, answer dialogs by title and read tables, fields and combo
 * boxes. The tests share one main frame and run in name order (a_, b_, c_, cb_, d_, da_, e_, f_).
 * Each test relies on the tokens and default token that earlier tests stored, so renaming a test
 * reorders them and can break later ones. The settings folder under the user's home is wiped
 * before and after the class. The last test stops the program and traps its exit with a
 * SecurityManager.
 */
package in.gov.selteza.dsc.ui;

import static in.gov.selteza.dsc.Screens.all;
import static in.gov.selteza.dsc.Screens.answer;
import static in.gov.selteza.dsc.Screens.button;
import static in.gov.selteza.dsc.Screens.click;
import static in.gov.selteza.dsc.Screens.find;
import static in.gov.selteza.dsc.Screens.onScreen;
import static in.gov.selteza.dsc.Screens.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerAppApplication;
import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.TokenProp;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.client.RestTemplate;

/**
 * The desktop app program (DscSignerAppApplication) started as its user starts it, its window,
 * token screens and help worked through their real Swing components.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopAppTest {

	/**
	 * The program's main window, found by its title during setup and shared by every test.
	 */
	private static JFrame main;

	@BeforeClass
	public static void startTheApp() throws Exception {
		TokenStandIn.make();
		// Deleting the conf folder under the user's home means no token or default stored by an
		// earlier run is read.
		FileSystemUtils.deleteRecursively(new File(System.getProperty("user.home"), "DigitalSignerService-2.0/conf"));

		// a first start in its own JVM, which this start takes over
		List<String> command = new ArrayList<String>();
		// The child JVM uses this JVM's java binary, input arguments and class path, so it runs
		// the same program with the same settings.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(DscSignerAppApplication.class.getName());
		Process first = new ProcessBuilder(command).inheritIO().start();
		// Waits until the first instance's service accepts connections on port 55103, so the
		// in-process start below meets a running instance.
		waitForService();

		// The second start runs on a daemon thread, so the test JVM can still end while this start
		// is running.
		Thread start = new Thread(() -> {
			try {
				DscSignerAppApplication.main(new String[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		});
		start.setDaemon(true);
		start.start();
		// Blocks until the first JVM exits; it has no timeout, so setup hangs if that process
		// never ends.
		first.waitFor();
		// Each answer call names a dialog title and the button to press, and its result is
		// compared with the dialog's message. The startup message comes first, then the warning
		// that no token is registered, which matches the wiped conf folder.
		assertEquals("Digital Signer Service has been started successfully.", answer("Startup Message", "OK"));
		assertEquals("Kindly register your token with Digital Signer Service.",
				answer("Warning: Register Token", "OK"));
		main = (JFrame) window("Digital Signer Service v2");
	}

	/** Leaves none of the tokens added here for the test classes that run after. */
	@AfterClass
	public static void removeTheTokens() {
		FileSystemUtils.deleteRecursively(new File(System.getProperty("user.home"), "DigitalSignerService-2.0/conf"));
	}

	private static void waitForService() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", 55103)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the service did not start");
	}

	@Test
	public void a_startOpensTheUndecoratedWindowAndTheService() throws Exception {
		// The service port must still answer after setup has finished.
		waitForService();
		// The frame has no system decorations and one of its labels reads "v2"; the label list is
		// the failure message.
		assertTrue(main.isUndecorated());
		List<String> labels = new ArrayList<String>();
		for (JLabel label : all(main, JLabel.class)) {
			labels.add(label.getText());
		}
		assertTrue(labels.toString(), labels.contains("v2"));
		assertNotNull(button(main, "Hide Service"));
		assertNotNull(button(main, "Stop Service"));
	}

	/** Fills the add token panel and presses Save. */
	private static void save(String name, String path) throws Exception {
		// The panel may appear only after the click, so it is polled for. Its first two text
		// fields take the name and the library path, set inside onScreen before Save is clicked.
		AddNewPanel panel = waitFor(() -> find(main, AddNewPanel.class));
		List<JTextField> fields = all(panel, JTextField.class);
		onScreen(() -> {
			fields.get(0).setText(name);
			fields.get(1).setText(path);
		});
		click(panel, "Save");
	}

	@Test
	public void b_addTokenListsItsCertificateAndMakesItDefault() throws Exception {
		// Adds the first token. answerPin is arranged before Save so that the PIN the token asks
		// for is supplied.
		click(main, "Add New Token");
		assertTrue(answer("Warning: Add new token", "Continue").startsWith("Kindly ensure:"));
		TokenStandIn.answerPin(TokenStandIn.PIN);
		save("SoftHSM", TokenStandIn.SOFTHSM);
		Window list = window("Certificate List(s)");
		JTable table = find(list, JTable.class);
		// The certificate table must hold one row: serial 1000 in column 0, a column 2 naming DSC
		// Test User and a column 3 naming DSC Test Sub CA.
		assertEquals(1, table.getRowCount());
		assertEquals("1000", table.getValueAt(0, 0));
		assertTrue(String.valueOf(table.getValueAt(0, 2)).contains("DSC Test User"));
		assertTrue(String.valueOf(table.getValueAt(0, 3)).contains("DSC Test Sub CA"));
		click(list, "Confirm");
		assertEquals("Token added successfully.", answer("Info: New Token", "OK"));
		answer("Confirm: Default Token", "Yes");
		// The default is stored only after the confirm dialog's handler runs, so the test polls
		// for it instead of reading it at once.
		waitForDefaultToken("SoftHSM", TokenStandIn.SOFTHSM);
	}

	@Test
	public void c_addTokenRefusesWrongInput() throws Exception {
		// Four refusals in turn: a name with a space, a path to no file, a name that differs from
		// SoftHSM only in case, and a second name for SoftHSM's path.
		click(main, "Add New Token");
		answer("Warning: Add new token", "Continue");
		save("Soft HSM", TokenStandIn.SOFTHSM);
		assertTrue(answer("Error: Invalid Token Name", "OK").startsWith("Invalid special character(s)"));
		save("Other", "/no/such/library.so");
		assertEquals("Kindly provide a valid path.", answer("Error: Invalid Path", "OK"));
		save("softhsm", TokenStandIn.SOFTHSM);
		assertTrue(answer("Error", "OK").startsWith("Token already exists with this name."));
		save("Other", TokenStandIn.SOFTHSM);
		assertTrue(answer("Error", "OK").startsWith("This path is already associated with SoftHSM token."));
		// The canonical form of the path differs from the stored string and so passes the path
		// checks. With the session logged out and the wrong PIN 000000 answered, adding then fails
		// with DSCU-10.
		TokenStandIn.logout();
		TokenStandIn.answerPin("000000");
		save("Other", new File(TokenStandIn.SOFTHSM).getCanonicalPath());
		assertTrue(answer("Error: Adding new token", "OK").startsWith("DSCU-10"));
		// Back returns to the main page, where the next test looks for the token combo box.
		click(main, "Back");
	}

	@Test
	public void cb_chooseATokenBeforeAnyDefaultIsStored() throws Exception {
		// The stored default file is deleted first, so the combo box is worked with no default on
		// disk. Index 0 is selected before the SoftHSM entry.
		JComboBox<?> tokens = waitFor(() -> find(main, JComboBox.class));
		JCheckBox asDefault = find(main, JCheckBox.class);
		assertTrue(new File(System.getProperty("user.home"), "DigitalSignerService-2.0/conf/default_token.properties").delete());
		onScreen(() -> {
			tokens.setSelectedIndex(0);
			for (int i = 0; i < tokens.getItemCount(); i++) {
				if ("SoftHSM".equals(((TokenProp) tokens.getItemAt(i)).getTokenName())) {
					tokens.setSelectedIndex(i);
				}
			}
		});
		// With no default stored, choosing SoftHSM fills the path field but leaves the default box
		// unticked.
		assertEquals(TokenStandIn.SOFTHSM, all(main, JTextField.class).get(0).getText());
		assertFalse(asDefault.isSelected());
		// doClick goes through invokeLater so the confirm dialog it opens cannot block this
		// thread, which has to answer that dialog.
		SwingUtilities.invokeLater(asDefault::doClick);
		answer("Confirm: Default Token", "Yes");
		waitForDefaultToken("SoftHSM", TokenStandIn.SOFTHSM);
	}

	@Test
	public void d_chooseTheDefaultToken() throws Exception {
		// SoftHSM was stored as default by the previous test, so selecting it must show its path
		// with the box ticked.
		JComboBox<?> tokens = waitFor(() -> find(main, JComboBox.class));
		JCheckBox asDefault = find(main, JCheckBox.class);
		onScreen(() -> {
			for (int i = 0; i < tokens.getItemCount(); i++) {
				if ("SoftHSM".equals(((TokenProp) tokens.getItemAt(i)).getTokenName())) {
					tokens.setSelectedIndex(i);
				}
			}
		});
		JTextField path = all(main, JTextField.class).get(0);
		assertEquals(TokenStandIn.SOFTHSM, path.getText());
		assertTrue(asDefault.isSelected());

		// once the service has used the default token, unticking offers to unload it
		TokenStandIn.withPin(TokenStandIn.PIN,
				() -> new RestTemplate().getForObject(ServiceCalls.SERVICE + "/dsc/getCertList", String.class));
		// The getCertList call to the running service, made with the PIN, leaves SoftHSM as the
		// used token, which is why unticking asks about unloading.
		assertEquals("SoftHSM", FileOperation.getInstance().getUsedToken().getTokenName());
		SwingUtilities.invokeLater(asDefault::doClick);
		assertEquals("Do you want to unload default token configuration?", answer("Change default token", "Yes"));
		// Unloading leaves a stored default whose name and path are both empty rather than none,
		// since waitForDefaultToken accepts only a non-null token.
		waitForDefaultToken("", "");

		// Ticking again asks by name to make SoftHSM the default, and the box must end up ticked.
		SwingUtilities.invokeLater(asDefault::doClick);
		assertEquals("Do you want to select SoftHSM as default token?", answer("Confirm: Default Token", "Yes"));
		waitForDefaultToken("SoftHSM", TokenStandIn.SOFTHSM);
		assertTrue(asDefault.isSelected());
	}

	@Test
	public void da_addATokenTypedWithBackslashesMakesItDefault() throws Exception {
		// The canonical path is typed with its slashes turned into backslashes for the token
		// "Other". The stored default is expected with the forward-slash path.
		String path = new File(TokenStandIn.SOFTHSM).getCanonicalPath();
		click(main, "Add New Token");
		answer("Warning: Add new token", "Continue");
		Thread pin = TokenStandIn.answerPin(TokenStandIn.PIN);
		save("Other", path.replace("/", "\\"));
		click(window("Certificate List(s)"), "Confirm");
		answer("Info: New Token", "OK");
		answer("Confirm: Default Token", "Yes");
		// The thread from answerPin is interrupted once the dialogs are answered, so it takes no
		// part in later tests.
		pin.interrupt();
		waitForDefaultToken("Other", path);
	}

	@Test
	public void e_helpShowsAboutAndHowToAddAToken() throws Exception {
		// Help shows a tabbed pane whose second tab, double clicked at point 10,10, opens a "How
		// to add token?" window that must be owned by the main frame.
		click(main, "Help");
		JTabbedPane tabs = waitFor(() -> find(main, JTabbedPane.class));
		assertEquals("About", tabs.getTitleAt(0));
		assertEquals("How to add token?", tabs.getTitleAt(1));
		onScreen(() -> tabs.setSelectedIndex(1));
		SwingUtilities.invokeLater(() -> tabs.dispatchEvent(
				new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 2, false)));
		Window help = window("How to add token?");
		assertSame(main, help.getOwner());
		// The help window is closed through a WINDOW_CLOSING event, and Home must then bring back
		// the Add New Token button.
		onScreen(() -> help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING)));
		click(main, "Home");
		assertNotNull(waitFor(() -> button(main, "Add New Token")));
	}

	@Test
	public void f_hideKeepsTheServiceAndStopEndsTheProgram() throws Exception {
		click(main, "Hide Service");
		// Hiding must leave the frame not showing while the service port still answers.
		waitFor(() -> main.isShowing() ? null : main);
		waitForService();

		click(main, "Stop Service");
		// Answering No keeps the service up, as the port check after it confirms.
		assertEquals("Do you really want to stop Digital Signer Service?", answer("WARNING: Stop Service", "No"));
		waitForService();

		// exit starts at -1, so waitFor sees null until checkExit stores a status; 0 is expected.
		// The one-element array lets the anonymous class write the value.
		int[] exit = { -1 };
		// The manager records the exit status and throws instead of letting the program end the
		// test JVM; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(main, "Stop Service");
			answer("WARNING: Stop Service", "Yes");
			assertEquals(Integer.valueOf(0), waitFor(() -> exit[0] < 0 ? null : exit[0]));
		} finally {
			// The manager is removed in finally, so the JVM is left without it even when the wait
			// fails.
			System.setSecurityManager(null);
		}
	}

	/** Waits for the default token that the answered dialog's handler then stores on the event thread. */
	private static void waitForDefaultToken(String name, String path) throws Exception {
		// The stored default must be non-null and match both name and path exactly; any other
		// state counts as not yet.
		waitFor(() -> {
			TokenProp token = FileOperation.getInstance().getDefaultToken();
			return token != null && name.equals(token.getTokenName()) && path.equals(token.getTokenPath()) ? token : null;
		});
	}

	/** Polls for up to ten seconds until the supplier gives something. */
	private static <T> T waitFor(Supplier<T> supplier) throws Exception {
		// A null value means not yet; after the last of 100 tries, 100 ms apart, it throws
		// IllegalStateException.
		for (int i = 0; i < 100; i++) {
			T value = supplier.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("waited in vain");
	}
}
