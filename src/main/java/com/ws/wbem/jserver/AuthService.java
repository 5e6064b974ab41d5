package com.ws.wbem.jserver;

import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * Contract for the pluggable security adapter; instances come from JServerSecurityAdapterFactory
 * by name through a no-argument constructor, so implementations need a public one. getType tells
 * the server whether account data is read from the CIM repository classes or handled by a third
 * party.
 */
public interface AuthService {

	/**
	 * Initialize the Authentication Adapter
	 * @param handle Provider handle
	 */
	void initialize(ProviderHandle handle) throws WBEMException;

	/**
	 * Close the Authentication Adapter
	 */
	void close();

	/**
	 * Authenticate a session<br>
	 * @param subject The Authentication credientals
	 * @param roletoauthorize the role needed to authorize this role
	 * @throws WBEMException
	 */
	public abstract String authenticate(Subject subject, String roletoauthorize) throws WBEMException;

	/**
	 * prepare/check for an authorization to this role<br>
	 * @param subject The Authentication credientals
	 * @param wbemOperation The operation requested, e.g. "GetClass"
	 * @param sessionId The session authenticate returned
	 * @param targetObjectPath Target requested
	 * @throws WBEMException if the namespace is not recognized by this Interceptor or the role does not exist
	 * the credientals supplied does not have access to this role
	 */
	public abstract void authorizeRequest(Subject subject, String wbemOperation, String sessionId, CIMObjectPath targetObjectPath)
			throws WBEMException;

	/**
	 * Informs the service that a session has completed.<br>
	 * @param sessionid The completed session.
	 */
	public abstract void sessionCompleted(String sessionid);

	/**
	 * @return The type of security services supported
	 */
	public abstract AuthServiceType getType();

}
