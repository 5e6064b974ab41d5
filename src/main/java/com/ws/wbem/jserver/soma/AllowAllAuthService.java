/*
 * Grants every authentication and authorization request without checking credentials, operation or
 * path, and reports itself as the OTHER type.
 */
package com.ws.wbem.jserver.soma;

import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;

import java.util.UUID;

import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * A skeletal auth service that allows all access.
 * 
 */
public final class AllowAllAuthService implements AuthService {

	private ProviderHandle mProviderHandle;

	@Override
	public String authenticate(Subject subject, String scheme)
			throws WBEMException {

		// Each call returns a new random UUID as the session id.
		return UUID.randomUUID().toString();
	}

	@Override
	public void authorizeRequest(Subject subject, String wbemOperation,
			String sessionId, CIMObjectPath path) throws WBEMException {
		// Reads the client host property without using it; nothing here rejects a request, and
		// initialize must set the handle first.
		this.mProviderHandle.getProperty("javax.wbem.provider.ClientHost");
	}

	@Override
	public void close() {
		// nothing to close
	}

	@Override
	public void initialize(ProviderHandle handle) {
		this.mProviderHandle = handle;
		
	}

	@Override
	public void sessionCompleted(String sessionId) {
		
	}

	@Override
	public AuthServiceType getType() {
		return AuthServiceType.OTHER ;
	}
}
