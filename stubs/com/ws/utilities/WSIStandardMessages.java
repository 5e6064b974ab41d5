// Stands in for com.ws.utilities.WSIStandardMessages of the maker's utility library; written from this project's call sites.
package com.ws.utilities;

import java.text.MessageFormat;
import java.util.Map;

/** The standard message texts, by key, filled in with MessageFormat. */
public final class WSIStandardMessages {
	private static final Map<String, String> MESSAGES = Map.of(
			"ERROR_PROVIDER_NOT_REGISTERED", "No provider is registered for class {0}",
			"ERROR_CIMOM_REPOSITORY_INIT", "The CIM repository could not be initialized; the server cannot run without it",
			"ERROR_NO_TCPPROTOCOLENDPOINT_STARTED", "No TCP protocol endpoint could be started; the server cannot be reached and exits");

	private WSIStandardMessages() {}

	/** The message for key with its {n} arguments (params may be null); an unknown key is returned as it is. */
	public static String getMessage(String key, Object[] params) {
		String text = MESSAGES.get(key);
		return text == null ? key : MessageFormat.format(text, params);
	}
}
