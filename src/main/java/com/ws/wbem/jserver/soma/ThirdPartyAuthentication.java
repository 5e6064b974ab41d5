/*
 * Gives authentication services that verify users elsewhere a shared final step. Once a subclass
 * has accepted a user name, authenticate(String) looks up that user's identity instance in the
 * interop namespace through the handle set by initialize. It denies access if that instance can't
 * be read, and otherwise marks it CurrentlyAuthenticated. initialize must run before authenticate,
 * since mHandle is null until then. Subclasses supply the remaining AuthService methods, and the
 * type is always THIRDPARTY.
 */
package com.ws.wbem.jserver.soma;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.AuthService;
import com.ws.wbem.jserver.AuthServiceType;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;
import javax.wbem.provider.ProviderHandle;

/**
 * Base authentication work for third party authentication
 *
 */
public abstract class ThirdPartyAuthentication implements AuthService {
    // the logger for messages
    private static final Logger mLogger = Logger
            .getLogger("com.ws.wbem.jserver");
    private static final String SERVICENAME = "J Server Secruity Service";

    protected WBEMClient mHandle;

    /**
     * Throws an access-denied WBEMException when the identity lookup fails; returning normally
     * means the user is accepted.
     */
    protected void authenticate(String uname) throws WBEMException {
        // set the user to currently authenticated
        // build the CIMObjectPath
        String userid = JServerProperties.getSchemaName() + ":" + uname;
        // The single InstanceID key is the schema name, a colon and the user name, so user alice
        // under schema name X gives X:alice.
        CIMProperty identity_property = new CIMProperty(
                "InstanceID", CIMDataType.STRING_T, userid,
                true);

        CIMObjectPath identity_op = new CIMObjectPath(null,
                null, null, JServerProperties.getInteropNamespace(),
                JServerSettings.replaceSchemaClassName("WS_Identity"),
                new CIMProperty[] { identity_property });

        CIMInstance inst = null;

        try {
            // Any exception from the lookup becomes the same access-denied error, and its cause is
            // not passed to the log.
            inst = mHandle.getInstance(identity_op, null);
        } catch (Exception e) {
            mLogger.log(
                    Level.INFO,
                    SERVICENAME
                            + ": Could not find CIM_Identity instance for user - rejecting.");
            throw GenericOperationErrors.getAccessDeniedException();
        }
        // set the used to currently authenticated if the property is not
        // already set
        if (!Boolean.TRUE.equals(inst.getPropertyValue("CurrentlyAuthenticated"))) {
            // A missing value and false both lead here, so the write happens only when the flag
            // isn't already true.
            CIMProperty[] inProps = new CIMProperty[1];
            inProps[0] = new CIMProperty("CurrentlyAuthenticated",
                    CIMDataType.BOOLEAN_T, Boolean.TRUE);
            try {
                inst = inst.deriveInstance(inProps);
                // Naming only CurrentlyAuthenticated in the property list limits the change to
                // that one property.
                mHandle.modifyInstance(inst, new String[] {"CurrentlyAuthenticated"});
            } catch (Exception e) {
                // A failed update is only logged; the user still counts as authenticated.
                mLogger.log(Level.WARNING, SERVICENAME
                        + ": Could not change CurrentlyAuthenticated to true.", e);
            }
        }

        mLogger.info(SERVICENAME + ": user authenticated!");  
    }

    /**
     * set the ProviderHandle.
     * 
     * @param handle
     *            The ProviderHandle to set.
     */
    @Override
    public void initialize(ProviderHandle handle) {
        this.mHandle = handle;
    }

    /**
     * implementation for the close method inherited from AuthService
     */
    @Override
    public void close() {
        // we do nothing on the close.
    }

	@Override
	public AuthServiceType getType() {
		return AuthServiceType.THIRDPARTY;
	}
}
