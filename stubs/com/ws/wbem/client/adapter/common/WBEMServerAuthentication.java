// Stands in for com.ws.wbem.client.adapter.common.WBEMServerAuthentication of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem.client.adapter.common;

import javax.security.auth.Subject;

/** Who calls the WBEM server: the caller's Subject (UserPrincipal and PasswordCredential) and the client host. */
public class WBEMServerAuthentication {
	private final Subject mSubject;
	private final String mHost;

	public WBEMServerAuthentication(Subject subject, String host) {
		mSubject = subject;
		mHost = host;
	}

	public Subject getSubject() {
		return mSubject;
	}

	public String getHost() {
		return mHost;
	}
}
