/*
 * Declares the WS_ProductSoftwareComponent association provider, passing
 * GenericAssociationProvider WS_WBEMServerProduct and WS_WBEMServerSoftware with roles
 * GroupComponent and PartComponent, plus null and true.
 */
package com.ws.wbem.jserver.profiles.snia.prp;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

public class ProductSoftwareComponentProvider extends GenericAssociationProvider {

	/**
	 * Constructor for WS_ProductSoftwareComponent
	 */
	public ProductSoftwareComponentProvider() {
		super("WS_ProductSoftwareComponent", "WS_WBEMServerProduct", "WS_WBEMServerSoftware",
				"GroupComponent", "PartComponent", null, true);
	}
}
