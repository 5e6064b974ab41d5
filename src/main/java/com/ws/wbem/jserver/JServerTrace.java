package com.ws.wbem.jserver;

import com.ws.logging.FailSafeLog;
import com.ws.logging.ThreadedFileHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up trace logging for the server.
 * 
 */
public class JServerTrace {

	/**
	 * LOGEXT is the Log Extension
	 */
	private static final String LOGEXT = ".trace";
	private static final String JSERVERLOG="jserverlog";

	/**
	 * The server logger
	 */
	private static Logger mLog = null;

	/**
	 * Log file handle
	 */
	private static FileHandler mLogFileHandle = null;

	/**
	 * Force Close the log files.
	 */
	protected static void close() {
		if (null != mLog) {
			mLog.setLevel(Level.OFF);
		}
		if (mLogFileHandle != null) {
			mLogFileHandle.flush();
			mLogFileHandle.close();
			mLog.removeHandler(mLogFileHandle);
		}
	}

	/**
	 * Called to init the tracing system using the configured log level and format.
	 * 
	 * @param style
	 *            not used; the format comes from the trace properties.
	 */
	public static void initTrace(String style) {
		initTrace(JServerTraceProperties.getLogLevel(),JServerTraceProperties.getLogFormat());
	}
	/**
	 * initTrace()
	 */
	public static void initTrace(Level level, String style) {

		// Get the log.
		mLog = Logger.getLogger("com.ws.wbem.jserver");

		// Do not pass records to the parent handlers
		mLog.setUseParentHandlers(false);
			
		// Only create a log if we need to
		if (((mLog.getLevel() == null || mLog.getLevel().equals(Level.OFF)) && !level.equals(Level.OFF))) {
			
			// Set the maximum log file size, in bytes.
			int maxLogFileSize = 5000000;
			// Set the number of log files.
			int numberOfLogs = 3;
			try {
				String maxLogFileSizeProperty = JServerTraceProperties.getMaxLogFileSize();
				if(null!=maxLogFileSizeProperty){
					// A value that is not a number is reported and the default of 5000000 bytes is
					// kept; the log count likewise defaults to 3.
					maxLogFileSize = Integer.parseInt(maxLogFileSizeProperty);
				}
			}catch (NumberFormatException e) {
				FailSafeLog.failSafe(e);
			}

			try {
				String numberOfLogsProperty = JServerTraceProperties.getNumberOfLogs();
				if(null!=numberOfLogsProperty){
					numberOfLogs = Integer.parseInt(numberOfLogsProperty);
				}
			}catch (NumberFormatException e) {
				FailSafeLog.failSafe(e);
			}
			
			// Determine the name of the log file and the formatter
			// to use
			String ext = "";
			String timeStamp="";
			String logFileName = JServerTraceProperties.getLogFileName();
			// We were not given a log file name; use the default
			if (null == logFileName) {
				// Without a configured name the file is jserverlog plus a month-day-hour-minute
				// stamp, e.g. "jserverlog_0312_1405-%g.trace".
				SimpleDateFormat df = new SimpleDateFormat("MMdd_HHmm");
				timeStamp = "_" +df.format(new Date());
				ext = LOGEXT;
				logFileName = JSERVERLOG;
			}
			// We were given a log file name; use it
			else {
				// Split off the extension if there is one
				int index = logFileName.lastIndexOf('.');
				// A dot at the start or the end is not taken as an extension, so ".trace" and
				// "name." stay whole.
				if (index > 0 && index < logFileName.length() - 1) {
					ext = logFileName.substring(index);
					logFileName = logFileName.substring(0, index);
				}
			}
			String logFileDirectory = JServerTraceProperties.getLogFileDirectory();
			String propertyFileDir = "";
			if (logFileDirectory != null ) {
				propertyFileDir = logFileDirectory + File.separator;
			}
			try {
				// A positive size gives rotating files where %g is the generation number 0 to
				// numberOfLogs-1; zero or less gives one unbounded file with no %g.
				if (maxLogFileSize > 0) {
					String outputFile = propertyFileDir + logFileName + timeStamp + "-%g" + ext;
					// Create the file handle with rolled files
					mLogFileHandle = new ThreadedFileHandler(outputFile,maxLogFileSize, numberOfLogs);
				} else {
					String outputFile = propertyFileDir + logFileName + timeStamp + ext;
					// Create the single file handle
					mLogFileHandle = new ThreadedFileHandler(outputFile);
				}
			} catch (Exception ex) {
				FailSafeLog.failSafe(ex);
				// Returns before setting the level, so a failed handler leaves the logger as it
				// was.
				return;
			}
		}
		mLog.setLevel(level);
		if(level.equals(Level.OFF)){
			close();
		}else{
			// "XML" keeps the handler's own formatter; any other style uses JServerTraceFormatter.
			if(!"XML".equals(style)){
				mLogFileHandle.setFormatter(new JServerTraceFormatter());
			}
			// Called on every init that is not OFF: the handler is taken off first, so it is on
			// the logger once.
			mLog.removeHandler(mLogFileHandle);
			mLog.addHandler(mLogFileHandle);
		}
		return;
	}
}
