// Stands in for com.ws.logging.FailSafeLog of the maker's logging library; written from this project's call sites.
package com.ws.logging;

import java.text.MessageFormat;
import java.util.Date;

/** Reports to standard error, for failures where the logging itself may not work. */
public final class FailSafeLog {
	private FailSafeLog() {}

	public static void failSafe(Throwable t) {
		failSafe(String.valueOf(t.getMessage()), t);
	}

	public static synchronized void failSafe(String message, Throwable t) {
		System.err.println(new Date() + " " + message);
		if (t != null) t.printStackTrace();
	}

	/** message filled in with MessageFormat when args are given */
	public static void failSafe(String message, Object... args) {
		failSafe(args == null ? message : MessageFormat.format(message, args), (Throwable) null);
	}
}
