package in.gov.selteza.dsc.controller;

import static in.gov.selteza.dsc.controller.DSCRequestControllerTest.assertError;
import static in.gov.selteza.dsc.controller.DSCRequestControllerTest.post;
import static in.gov.selteza.dsc.controller.DSCRequestControllerTest.signing;

import in.gov.selteza.dsc.DscSignerAppApplication;
import in.gov.selteza.dsc.TokenStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The PIN window cancelled when a /dsc job opens the default token for the first time, in a
 * program of its own.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerAppApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
public class DSCRequestCancelTest {

	@BeforeClass
	public static void chooseTheToken() throws Exception {
		TokenStandIn.makeDefault();
	}

	@Test
	public void cancelledPinWindowInterruptsTheJob() throws Exception {
		assertError("DSCU-04", post(signing("revocationType=\"CRL\" revocationStatus=\"003\"", null), null));
	}
}
