package com.ws.wbem.jserver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes a trace string to the log file.
 */
public class JServerTraceFormatter extends Formatter {
	/**
	 * Timestamp format of each record.
	 */
	private final SimpleDateFormat mDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/** The Constant mStrLineSeparator. */
	private final static String mStrLineSeparator = System.getProperty("line.separator");

	/**
	 * This will convert any found Throwable Exception into a Trace String.
	 * 
	 * @param builder
	 *            StringBuilder that is building the record.
	 * @param exception
	 *            a potential exception.
	 */
	private void addException(StringBuilder builder, Throwable exception) {
		// Writes the message, if any, on its own line, then the full stack trace.
		if (null != exception) {
			// stick the message in first
			String msg = exception.getLocalizedMessage();
			if (null == msg) {
				msg = exception.getMessage();
			}
			if (null != msg) {
				builder.append(msg);
				builder.append(mStrLineSeparator);
			}
			// Get the stack trace
			StringWriter strWriter = new StringWriter();
			exception.printStackTrace(new PrintWriter(strWriter));
			builder.append(strWriter.toString());
			builder.append(mStrLineSeparator);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	@Override
	public String format(LogRecord record) {
		StringBuilder bldr = new StringBuilder();
		// Each record takes two lines, e.g. "2024-01-01 10:00:00.000 [12]com.x.Foo" then "INFO:
		// text", plus any exception.
		Date dtTimeStamp = new Date(record.getMillis());
		bldr.append(mDateformat.format(dtTimeStamp));
		bldr.append(" [");
		bldr.append(record.getThreadID());
		bldr.append("]");
		String className = record.getSourceClassName();
		if(null!=className){
			bldr.append(className);
		}
		bldr.append(mStrLineSeparator);
		bldr.append(record.getLevel().toString());
		bldr.append(": ");
		// Get the parameters
		Object params[] = record.getParameters();
		// No parameter; use the message as is
		String text = null;
		// Parameters are applied with MessageFormat only when present, so a message without
		// parameters keeps its braces and quotes as written.
		if (null == params) {
			text = record.getMessage();
		}
		// Format the message with the parameters
		else {
			MessageFormat msgFormat = new MessageFormat(record.getMessage());
			text = msgFormat.format(params);
		}

		bldr.append(text);
		bldr.append(mStrLineSeparator);
		// Add the exception to the trace.
		addException(bldr, record.getThrown());
		return bldr.toString();
	}
}
