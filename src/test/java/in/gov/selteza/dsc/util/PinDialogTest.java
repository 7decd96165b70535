package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.Screens;
import in.gov.selteza.dsc.TokenStandIn;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;

import org.junit.Test;

/** The PIN windows: an Ok on an empty PIN warns and keeps the window for the PIN. */
public class PinDialogTest {

	/** Clicks Ok on the empty PIN, closes the warning and tells whether the window still shows. */
	private static boolean okOnEmptyPinKeepsTheWindow(Window window) throws Exception {
		// Ok on an empty field must warn in a "Message" dialog.
		Screens.click(window, "Ok");
		assertEquals("Please Enter the Password then press OK.", Screens.answer("Message", "OK"));
		boolean[] showing = new boolean[1];
		// after the rest of the Ok click
		Screens.onScreen(() -> showing[0] = window.isShowing());
		return showing[0];
	}

	private static void typePinAndOk(Window window) throws Exception {
		Screens.onScreen(() -> Screens.find(window, JPasswordField.class).setText(TokenStandIn.PIN));
		Screens.click(window, "Ok");
	}

	@Test
	public void pinDialogShowAndWaitWaitsForThePin() throws Exception {
		PinDialog[] dialog = new PinDialog[1];
		// Built on the event thread. showAndWait blocks until Ok, so it runs on its own thread.
		Screens.onScreen(() -> dialog[0] = new PinDialog(new DscTokenManager()));
		FutureTask<Boolean> answer = new FutureTask<Boolean>(dialog[0]::showAndWait);
		new Thread(answer).start();
		Window window = Screens.window("Enter smart card PIN code");
		assertTrue(okOnEmptyPinKeepsTheWindow(window));
		// The empty PIN left showAndWait unfinished.
		assertFalse(answer.isDone());
		typePinAndOk(window);
		assertTrue(answer.get(30, TimeUnit.SECONDS));
		assertEquals(TokenStandIn.PIN, dialog[0].getPin());
	}

	@Test
	public void passwordWindowNotifiesItsWaiterOnceThePinIsTyped() throws Exception {
		DscSignatureUtil util = new DscSignatureUtil();
		PasswordWindow[] window = new PasswordWindow[1];
		Screens.onScreen(() -> window[0] = new PasswordWindow(util));
		window[0].run();
		// the caller waits for the window's notice, as DscSignatureUtil.loadKeyStore does
		FutureTask<String> pin = new FutureTask<String>(() -> {
			synchronized (util) {
				// A 60 s bound, so a lost notice ends the wait instead of hanging.
				util.wait(60 * 1000);
				return window[0].getSmartCardPINCode();
			}
		});
		Thread caller = new Thread(pin);
		caller.start();
		// Clicking Ok before the caller is inside wait could send the notice before anyone waits,
		// and it would be lost.
		while (caller.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(50);
		}
		assertTrue(okOnEmptyPinKeepsTheWindow(Screens.window("Enter smart card PIN code")));
		typePinAndOk(window[0]);
		assertEquals(TokenStandIn.PIN, pin.get(30, TimeUnit.SECONDS));
	}
}
