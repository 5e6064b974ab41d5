// Stands in for com.ws.wbem.query.WBEMQueryLanguageFactory of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem.query;

/** Hands out a query parser for a query language; WQL is the one known. */
public final class WBEMQueryLanguageFactory {
	private WBEMQueryLanguageFactory() {}

	/** @throws IllegalArgumentException for any language other than WQL (case ignored), null included */
	public static WBEMQuery getQuery(String queryLanguage) {
		if ("WQL".equalsIgnoreCase(queryLanguage)) return new WBEMQuery();
		throw new IllegalArgumentException("Unknown query language: " + queryLanguage);
	}
}
