package com.ws.wbem.jserver.soma;

import com.ws.wbem.GenericOperationErrors;

import java.util.Arrays;
import java.util.List;

import javax.wbem.WBEMException;

/**
 * Encapsulates the role authorization support for the JServer.
 *
 */

class JServerRoleSupport {
 	
	//Declare the Roles as Constants
	private static final String ROLE_ADMINISTRATOR = "Administrator";
	/**
	 * Role names are matched exactly, so case matters.
	 */
	private static final String ROLE_OPERATOR = "Operator";
	private static final String ROLE_READONLY = "ReadOnly";
	
	/*
	 * A note about DSP0200 Operations:  
	 * 		CloseEnumeration should be available to any role which is capable of 
	 *      executing the Open<X>Enumeration operation which it completes. 
	 *		Therefore, CloseEnumeration has not been defined as an operation 
	 *		independent of other operations.
	 */
	
	//Define the Schema query operations
	private static final String[] SchemaOps = {"AssociatorClasses",
	    "AssociatorClassPaths",
	    "EnumerateClasses",
	    "EnumerateClassNames",
	    "EnumerateQualifierTypes",
	    "GetClass",
	    "GetQualifierType",
	    "ReferenceClasses",
	    "ReferenceClassPaths"};
	
	//Define the Schema Operator operations
	private static final String[] SchemaOperatorOps = {"CreateClass",
	    "CreateQualifierType",
	    "DeleteClass",
	    "DeleteQualifierType",
	    "ModifyClass",
	    "ModifyQualifierType",
	 };
	
	//Define the Operator Operations
	private static final String[] OperatorOps = {"CreateInstance",
	    "DeleteInstance",
	    "InvokeMethod",
	    "InvokeStaticMethod",
	    "ModifyInstance"};
	
	
	//Define the Read Instance operations (NOTE:  These operations are
	//also part of the Administrator and Operator roles)
	private static final String[] ReadInstanceOps = {"AssociatorNames",
	    "Associators",
	    "CloseEnumeration",
	    "EnumerateInstanceNames",
	    "EnumerateInstances",
	    "EnumerationCount",
	    "ExecuteQuery",
	    "GetInstance",
	    "OpenAssociatorPaths",
	    "OpenAssociators",
	    "OpenEnumerateInstancePaths",
	    "OpenEnumerateInstances",
	    "OpenQueryInstances",
	    "OpenReferencePaths",
	    "OpenReferences",
	    "PullInstancePaths",
	    "PullInstances",
	    "PullInstancesWithPath",
	    "ReferenceNames",
	    "References"};
	
	
	//Build Role Authorization Lists
	//Administrator Role
	private final List<String> mAdministratorRole = Arrays.asList(concatAll(
	   	    SchemaOps,
	   	    SchemaOperatorOps,
	   	    OperatorOps,
	   	    ReadInstanceOps
	   	 ));
	
	//Operator Role
	private final List<String> mOperatorRole = Arrays.asList(concatAll(
	   	    SchemaOps,
	   	    OperatorOps,
	   	    ReadInstanceOps
	   	 ));
	
	//ReadOnly Role - NOTE: No Schema operations allowed for this role
	private final List<String> mReadOnlyRole = Arrays.asList(ReadInstanceOps);
	
	public JServerRoleSupport(){}	
	
	//Method to implement role authorization
	protected void authorizeRole(String role, String wbemOperation) throws WBEMException{
	
		//Check the roleValue and compare the operation
		switch(role){
			
		// A null role makes the String switch throw NullPointerException, which is not a
		// WBEMException.
		case ROLE_ADMINISTRATOR :{ 
			// Administrator holds all four groups, 9 + 6 + 5 + 20 = 40 operation names.
			if(!mAdministratorRole.contains(wbemOperation))
				throw GenericOperationErrors.getAccessDeniedException();
			break;
		}
			
		case ROLE_OPERATOR :{ 
			// Operator lacks only the six schema-changing operations such as CreateClass, giving
			// 34 names.
			if(!mOperatorRole.contains(wbemOperation))
				throw GenericOperationErrors.getAccessDeniedException();
			break;
		}
			
		case ROLE_READONLY :{ 
			// ReadOnly has no schema queries, so even GetClass is refused.
			if(!mReadOnlyRole.contains(wbemOperation))
				throw GenericOperationErrors.getAccessDeniedException();
			break;
		}
		
		default:{ 
			// Any other role string is denied.
			throw GenericOperationErrors.getAccessDeniedException();
		}
		}
	}

		
	/**
	 * Joins the arrays in argument order and keeps duplicates; for lengths 9, 6, 5 and 20 the
	 * result holds 40 entries.
	 */
	private static String[] concatAll(String[] first, String[]... rest) {
		int totalLength = first.length;
		for (String[] array : rest) {
			totalLength += array.length;
		}
		// copyOf pads with nulls up to the total length, and the loop then fills every padded
		// slot.
		String[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (String[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
		
	
	
}
