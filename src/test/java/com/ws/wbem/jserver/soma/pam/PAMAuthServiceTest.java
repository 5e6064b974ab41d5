/*
 * Expects PAMAuthService to refuse credentials for root with CIM_ERR_ACCESS_DENIED; if
 * authenticate returns normally, fail() ends the test.
 */
package com.ws.wbem.jserver.soma.pam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.junit.Test;

public class PAMAuthServiceTest {
	@Test
	public void signInIsRefusedWithoutTheNativeLibrary() {
		Subject subject = new Subject();
		subject.getPrincipals().add(new UserPrincipal("root"));
		subject.getPrivateCredentials().add(new PasswordCredential("secret"));
		try {
			new PAMAuthService().authenticate(subject, null);
			fail();
		} catch (WBEMException e) {
			assertEquals(WBEMException.CIM_ERR_ACCESS_DENIED, e.getID());
		}
	}
}
