/*
 * Answers a password request by getting a PIN from DscTokenManager's PIN handler through a fresh
 * PasswordCallback. It then copies that PIN into the caller's callback.
 */
package in.gov.selteza.dsc.util;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class PasswordCallbackHandler implements CallbackHandler
{
	  @Override
	  public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException 
	  {  
	      Callback[] c = new Callback[1];
	      c[0] = new PasswordCallback( "t", false );
	      DscTokenManager.createPinCallbackHandler().handle(c);
	      // Only callbacks[0] is filled, and it must be a PasswordCallback or the cast throws.
	      String token = new String(((PasswordCallback) c[0]).getPassword());
	      ((PasswordCallback) callbacks[0]).setPassword(token.toCharArray());
	  }
}
