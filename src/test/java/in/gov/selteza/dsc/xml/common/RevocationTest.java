/*
 * Round-trips a Revocation through Java serialization. It holds a nested TokenList with one
 * TokenInfo. writeObject throws NotSerializableException if any object in that graph is not
 * Serializable, and the copy read back must keep the token name.
 */
package in.gov.selteza.dsc.xml.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;

public class RevocationTest {

	@Test
	public void revocationWithATokenListSerializes() throws Exception {
		Revocation.TokenList.TokenInfo token = new Revocation.TokenList.TokenInfo();
		token.setTokenName("SoftHSM");
		Revocation.TokenList tokenList = new Revocation.TokenList();
		tokenList.setTokenInfoList(Collections.singletonList(token));
		Revocation revocation = new Revocation();
		revocation.setTokenList(tokenList);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(revocation);
		}
		// Reads from the bytes just written. The cast holds because the only object written is the
		// Revocation.
		Revocation read = (Revocation) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("SoftHSM", read.getTokenList().getTokenInfoList().get(0).getTokenName());
	}
}
