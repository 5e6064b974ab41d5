/*
 * Declares the WS_NamespaceInManager association provider with WS_ObjectManager and WS_Namespace
 * under roles Antecedent and Dependent; it also names the pull interfaces, but all behaviour is
 * inherited from GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Binding between CIM ObjectManager and CIM Namespace
 */
public class NamespaceInManagerProvider extends GenericAssociationProvider implements PullAssociatorProvider, PullInstanceProvider {

	public NamespaceInManagerProvider() {
		super("WS_NamespaceInManager", "WS_ObjectManager", "WS_Namespace", "Antecedent", "Dependent", null, true);
	}
}
