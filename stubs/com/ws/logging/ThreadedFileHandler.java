// Stands in for com.ws.logging.ThreadedFileHandler of the maker's logging library; written from this project's call sites.
package com.ws.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/** A FileHandler (rotating when given a size limit and count) that flushes each record, whichever thread publishes it. */
public class ThreadedFileHandler extends FileHandler {
	/** pattern as FileHandler takes it (%g the generation); files rotate at limit bytes, count files kept */
	public ThreadedFileHandler(String pattern, int limit, int count) throws IOException {
		super(pattern, limit, count);
	}

	/** one file, unbounded */
	public ThreadedFileHandler(String pattern) throws IOException {
		super(pattern);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
