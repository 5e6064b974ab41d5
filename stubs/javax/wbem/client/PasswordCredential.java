// Stands in for javax.wbem.client.PasswordCredential of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem.client;

/** The password a client signs in with, carried as a private credential in a Subject. */
public class PasswordCredential {
	private final char[] mPassword;

	public PasswordCredential(String userPassword) {
		mPassword = userPassword == null ? null : userPassword.toCharArray();
	}

	public char[] getUserPassword() {
		return mPassword == null ? null : mPassword.clone();
	}
}
