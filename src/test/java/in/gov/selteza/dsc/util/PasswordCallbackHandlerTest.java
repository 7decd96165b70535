/*
 * Checks that PasswordCallbackHandler fills a PasswordCallback with the PIN that
 * TokenStandIn.withPin answers in the PIN window.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;

import in.gov.selteza.dsc.TokenStandIn;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.Test;

public class PasswordCallbackHandlerTest {

	@Test
	public void handleGivesThePinTypedInThePinWindow() throws Exception {
		PasswordCallback callback = new PasswordCallback("PIN", false);
		TokenStandIn.withPin(TokenStandIn.PIN, () -> {
			new PasswordCallbackHandler().handle(new Callback[] { callback });
			return null;
		});
		// getPassword returns a char array, so it is made a String to compare.
		assertEquals(TokenStandIn.PIN, new String(callback.getPassword()));
	}
}
