/*
 * Serves one fixed Role Based Authorization Service instance and carries out its AssignRoles
 * method. The path and instance are rebuilt on each request from constants, the host name and
 * mClassName, and mClassName is set in initialize, so initialize must run before any request.
 * enumerateInstances always returns that single instance, and getInstance returns it only for a
 * matching path. AssignRoles reads each given Role through mInternalProvider, then writes their
 * names into the Identity's Roles property.
 */
package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.profiles.common.BaseInstanceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Implementation of the Role Based Authorization Service provider.
 */
public class RoleBasedAuthorizationServiceProvider extends BaseInstanceProvider implements PullInstanceProvider, IndicationProvider {
	
	/**
	 * The Name key uses the " Role Based Authorization Service" suffix. The getInstance path match
	 * depends on this exact string.
	 */
	private static final String  CPV_NAME                             = JServerProperties.getSchemaName() + " Role Based Authorization Service"; 
	/**
	 * This is resolved through the schema-aware class-name mapping when the class loads and is
	 * used as a key value.
	 */
	private static final String  CPV_SYSTEMCREATIONCLASSNAME          = JServerSettings.replaceSchemaClassName("WS_WBEMServerSystem");
	
	@Override
	public void initialize(ProviderHandle providerHandle) throws WBEMException {
		// The base setup runs first; mClassName is then set for every generated path and instance.
		super.initialize(providerHandle);
		mClassName = JServerSettings.replaceSchemaClassName("WS_RoleBasedAuthorizationService");
	}
	
	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName,
			CIMArgument<?>[] inParams, CIMArgument<?>[] outParams)
			throws WBEMException {
		
		/*
		 * Only the AssignRoles method is supported.
		 */
		Object retval = null;
		
		// The method name is matched without regard to case; any other name throws
		// method-not-supported, so retval is only ever the AssignRoles result.
		if ("AssignRoles".equalsIgnoreCase(methodName))
			retval = assignRoles(path, inParams, outParams);
		else
			throw GenericOperationErrors.getMethodNotSupportedException (path, methodName, "InvokeMethod");
		
		return retval;
	}

	/**
	 * Replaces the Identity's Roles property with the Name of each given Role path. Returns 0 once
	 * the Identity is modified, 2 otherwise.
	 */
	private UnsignedInteger32 assignRoles(CIMObjectPath path,
			CIMArgument<?>[] inParams, CIMArgument<?>[] outParams) {
		/*
		 * check for errors before doing work 
		 */
		
		UnsignedInteger32 returnValue = new UnsignedInteger32(2);
		
		// Exactly two arguments are required; a null array or any other count returns 2 and
		// changes nothing.
		if (null != inParams && inParams.length == 2){

			CIMObjectPath identityPath = null;
			CIMObjectPath[] rolePaths = null;
			
			// Arguments are matched by name in any order, ignoring case. Null entries are skipped,
			// a repeated name keeps the last value, and a value of the wrong type throws
			// ClassCastException out of the method.
			for (CIMArgument<?> arg : inParams) {
				if (null !=  arg && "Identity".equalsIgnoreCase(arg.getName()))
					identityPath = (CIMObjectPath)arg.getValue();
				if (null !=  arg && "Roles".equalsIgnoreCase(arg.getName()))
					rolePaths =  (CIMObjectPath[])arg.getValue();
			}
			// With no Identity the call logs and returns 2. A missing Roles argument is allowed
			// and sets the Identity's Roles to an empty array.
			if (null !=  identityPath){
				List<String> roleNames = new ArrayList<String>();
				if (null != rolePaths){
					// A Role that cannot be read ends the whole call with 2 before the Identity is
					// touched; with three paths where the second fails, nothing is written.
					for (CIMObjectPath rolePath : rolePaths){
						try{
							CIMInstance roleInstance = mInternalProvider.getInstance(rolePath, null);
							String roleName = (String)roleInstance.getPropertyValue("Name");
							// A Role with no Name adds null to the list.
							roleNames.add(roleName);
						}catch(Exception e){
							mLogger.log(Level.SEVERE,
									"Received Exception when trying to get instance of Role", e);
							return returnValue;
						}
					}
				}
				try{
					CIMInstance currentIdentity = mInternalProvider.getInstance(identityPath, null);
					
					
					// The names keep argument order; Roles named Admin and Operator give
					// {"Admin","Operator"}, which replaces any earlier value.
					String[] roleArrayNames = roleNames.toArray(new String[roleNames.size()]);
					CIMProperty<String[]> rolesProp = new CIMProperty<String[]> ("Roles" , CIMDataType.STRING_ARRAY_T, roleArrayNames);
					currentIdentity = currentIdentity.deriveInstance(new CIMProperty<?>[]{ rolesProp});
					mInternalProvider.modifyInstance(currentIdentity, null);					
					// The result becomes 0 only after the write succeeds; a failure while reading
					// or writing the Identity is logged and leaves 2.
					returnValue = new UnsignedInteger32(0);
				}catch (Exception e) {
					mLogger.log(Level.SEVERE, "Received Exception when trying to create instance of Identity", e);

				}
				
			}else 
				mLogger.log(Level.SEVERE,	"The Identity Argument was null");
			
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the key property values of the instance.
	 * 
	 * @return key property values
	 */
	private CIMProperty<?>[] getKeyPropertyArray() {

		// Order matters, because generateInstance copies these four keys by index.
		return new CIMProperty<?>[] { 
				new CIMProperty<String>("Name", CIMDataType.STRING_T, CPV_NAME, true), 
				new CIMProperty<String>("SystemCreationClassName", CIMDataType.STRING_T, CPV_SYSTEMCREATIONCLASSNAME, true), 
				new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T, mClassName, true), 
				new CIMProperty<String>("SystemName", CIMDataType.STRING_T, getHostName(), true) 
				};
	}

	private CIMObjectPath generateObjectPath(CIMObjectPath path) {
		
		// Scheme, host and port come from the request, but the namespace is always the interop
		// namespace and the keys are always the fixed ones.
		return new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), JServerProperties.getInteropNamespace(), mClassName, getKeyPropertyArray());
	}
	
	private CIMInstance generateInstance(CIMObjectPath path) {
		
		CIMProperty<?>[] key = getKeyPropertyArray();
		
		// The keys keep their positions; ElementName repeats the Name key value, and both state
		// properties are fixed codes.
		CIMProperty<?>[] propList = new CIMProperty<?>[] { key[0], key[1], key[2], key[3],
				new CIMProperty<String>("ElementName", CIMDataType.STRING_T, CPV_NAME, false), 
				new CIMProperty<UnsignedInteger16>("EnabledState", CIMDataType.UINT16_T, new UnsignedInteger16(2), false), 
				new CIMProperty<UnsignedInteger16>("RequestedState", CIMDataType.UINT16_T, new UnsignedInteger16(12), false)
		};

			 
		return new CIMInstance(generateObjectPath(path), propList);
	}
	
	public CloseableIterator<CIMInstance> enumerateInstances (CIMObjectPath inst, String[] requestedProperties, String queryLanguage, String queryExpression, boolean isLimited) throws WBEMException {
		
		// Arguments are checked first, before any instance is built.
		checkArguments(inst, "OpenEnumerateInstances", queryLanguage, queryExpression, isLimited);
		
		ArrayList<CIMInstance> instances = new ArrayList<CIMInstance> (1);
		
		// Exactly one instance is returned, trimmed to the requested properties.
		instances.add(generateInstance(inst).filterProperties(requestedProperties));
		
		return new CloseableIteratorImpl<CIMInstance>(instances.iterator());
	}

	public CIMInstance getInstance (CIMObjectPath inst, String[] propertyList) throws WBEMException {
		// The expected path is rebuilt from the request and compared by model path, so key values
		// that differ do not match.
		if ( inst.equalsModelPath(generateObjectPath(inst)))
			return generateInstance(inst).filterProperties(propertyList);
		
		// Any path that does not match ends in instance-not-found.
		throw GenericOperationErrors.getInstanceNotFoundException (inst, "GetInstance", null);
	}
}
