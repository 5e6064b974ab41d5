// Stands in for javax.wbem.client.UserPrincipal of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem.client;

import java.io.Serializable;
import java.security.Principal;

/** The user name a client signs in with, carried in a Subject. */
public class UserPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1L;
	private final String mName;

	public UserPrincipal(String userName) {
		if (userName == null) throw new IllegalArgumentException("null user name");
		mName = userName;
	}

	@Override
	public String getName() {
		return mName;
	}
}
