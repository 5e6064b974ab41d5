package com.ws.wbem.jserver;

/**
 * Classifies an AuthService by where its account information comes from.
 */
public enum AuthServiceType {
	/**
	 * Determines the account information containted in the users and domain CIM classes.
	 */
	ACCOUNTS,
	/**
	 * The only information determined from the CIM repositor are the delegte class.
	 */
	THIRDPARTY,
	/**
	 * Not Accounts type familly
	 */
	OTHER
}
