/*
 * Checks that a provider reads the trace properties file from a temporary folder and reports its
 * settings as one CIM instance. It also checks that the provider writes changed settings back into
 * that file without losing its comments, and points the "com.ws.wbem.jserver" logger at the file
 * those settings name. setUp writes the file and sets the properties directory before it builds
 * the provider, so the provider reads this folder. tearDown resets the shared logger, so handlers
 * a test adds do not carry over. A second test runs WQL queries against the same instance and
 * checks the error IDs for bad queries.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ws.wbem.jserver.profiles.ws.wbemserver.WBEMServerLogSettingDataProvider;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.WBEMException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Trace settings as the log setting data provider reads, queries and changes them. */
public class JServerTracePropertiesTest {
	/**
	 * TemporaryFolder gives each test a fresh directory, so each test starts from the same
	 * two-setting file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Logger.getLogger returns the same logger for the same name, so this object is shared by
	 * every test and must be reset in tearDown.
	 */
	private final Logger mLog = Logger.getLogger("com.ws.wbem.jserver");
	private WBEMServerLogSettingDataProvider mProvider;
	private CIMObjectPath mPath;

	@Before
	public void setUp() throws Exception {
		// Both tests depend on these exact lines: the first checks that the blank line and the
		// comment before numberoflogs survive a rewrite, and the query's "NumberOfLogFiles = 3"
		// matches the value here.
		Files.writeString(tmp.getRoot().toPath().resolve("jservertrace.properties"), "# trace settings\n"
				+ "com.ws.jserver.trace.level=OFF\n\n# rotated files kept\ncom.ws.jserver.trace.numberoflogs=3\n");
		// This must run before the provider is created and initialized, or the provider would not
		// read this folder's file.
		JServerProperties.setPropertiesdirectory(tmp.getRoot().getPath());
		System.setProperty("com.ws.wbem.build", "true"); // the provider then needs no repository
		// Clears any level left on the shared logger, so it inherits its parent's level again.
		mLog.setLevel(null);
		mProvider = new WBEMServerLogSettingDataProvider();
		mProvider.initialize(null);
		mPath = new CIMObjectPath(null, null, null, "interop", "WS_WBEMServerLogSettingData", null);
	}

	@After
	public void tearDown() {
		System.clearProperty("com.ws.wbem.build");
		// The trace is closed before the handlers are removed, so no handler set up through the
		// provider stays on the logger for the next test.
		JServerTrace.close();
		for (Handler h : mLog.getHandlers()) mLog.removeHandler(h);
		mLog.setLevel(null);
	}

	@Test
	public void modifiedSettingsAreStoredWithTheCommentsAndTraceGoesWhereTheySay() throws Exception {
		File logs = tmp.newFolder("logs");
		// The provider serves a single instance built from the file, so the first element is the
		// whole setting.
		CIMInstance current = mProvider.enumerateInstances(mPath, null, null, null, false).next();
		// A DebugLevel of 800 is stored as the level name INFO (see the assertion below), so the
		// info message logged next reaches server.log in the new directory.
		mProvider.modifyInstance(current.deriveInstance(new CIMProperty[] {
				new CIMProperty("DebugLevel", CIMDataType.UINT16_T, new UnsignedInteger16(800)),
				new CIMProperty("Directory", CIMDataType.STRING_T, logs.getPath()),
				new CIMProperty("FileName", CIMDataType.STRING_T, "server.log"),
				new CIMProperty("MaxLogSize", CIMDataType.STRING_T, "0") }), null);
		mLog.info("hello trace");
		assertTrue(Files.readString(new File(logs, "server.log").toPath()).contains("hello trace"));

		// Line endings are normalized so that the check for the kept comment block also passes
		// where the file is written with \r\n.
		String stored = Files.readString(tmp.getRoot().toPath().resolve("jservertrace.properties")).replace("\r\n", "\n");
		assertTrue(stored, stored.contains("\n\n# rotated files kept\ncom.ws.jserver.trace.numberoflogs=3\n"));
		Properties read = new Properties();
		read.load(new StringReader(stored));
		assertEquals("INFO", read.getProperty("com.ws.jserver.trace.level"));
		assertEquals(logs.getPath(), read.getProperty("com.ws.jserver.trace.directory"));
		assertEquals("server.log", read.getProperty("com.ws.jserver.trace.filename"));

		// the instance answers the settings as they now stand, and tracing keeps one file handler
		CIMInstance changed = mProvider.enumerateInstances(mPath, null, null, null, false).next();
		// The instance answers with the number 800 it was given, not the INFO name stored in the
		// file.
		assertEquals(logs.getPath() + " 800", changed.getPropertyValue("Directory") + " " + changed.getPropertyValue("DebugLevel"));
		mProvider.modifyInstance(changed.deriveInstance(new CIMProperty[] {
				new CIMProperty("DebugLevel", CIMDataType.UINT16_T, new UnsignedInteger16(500)),
				new CIMProperty("NumberOfLogFiles", CIMDataType.STRING_T, "5") }), null);
		// getInstance is called with the instance's own object path, which reads the settings back
		// after the second change.
		changed = mProvider.getInstance(changed.getObjectPath(), null);
		assertEquals("500 5", changed.getPropertyValue("DebugLevel") + " " + changed.getPropertyValue("NumberOfLogFiles"));
		// After two modifications the logger still has exactly one handler.
		assertEquals(1, mLog.getHandlers().length);
		// off and on again: the closed handler leaves the logger to the new one
		for (int level : new int[] {10000, 800})
			mProvider.modifyInstance(changed.deriveInstance(new CIMProperty[] {
					new CIMProperty("DebugLevel", CIMDataType.UINT16_T, new UnsignedInteger16(level)) }), null);
		// Level 10000 is used here as "off", and 800 turns tracing back on.
		assertEquals(1, mLog.getHandlers().length);
	}

	@Test
	public void execQueryAppliesTheWhereClauseAndSelectList() throws Exception {
		// The hit needs the NumberOfLogFiles of 3 written in setUp and one branch of the bracketed
		// OR, which checks AND, OR, NOT and brackets together.
		Iterator<CIMInstance> it = mProvider.execQuery(mPath, "SELECT FileName, DebugLevel FROM WS_WBEMServerLogSettingData"
				+ " WHERE NumberOfLogFiles = 3 AND (DebugLevel >= 10000 OR NOT TraceFormat = 'text')", "WQL");
		CIMInstance hit = it.next();
		assertFalse(it.hasNext());
		// The select list keeps DebugLevel and drops NumberOfLogFiles, even though
		// NumberOfLogFiles is used in the WHERE clause.
		assertNotNull(hit.getPropertyValue("DebugLevel"));
		assertNull(hit.getPropertyValue("NumberOfLogFiles"));
		// Lower-case keywords and the language name "wql" are accepted, and this condition matches
		// no instance.
		assertFalse(mProvider.execQuery(mPath, "select * from WS_WBEMServerLogSettingData where TraceFormat <> 'TEXT'", "wql").hasNext());

		// Each row holds a query language, a query and the expected WBEMException ID: a language
		// other than WQL, a select list with no properties, and a WHERE clause cut short.
		String[][] bad = { { "CQL", "SELECT * FROM X", "14" }, { "WQL", "SELECT FROM X", "15" }, { "WQL", "SELECT * FROM X WHERE A = ", "15" } };
		for (String[] b : bad) {
			try {
				mProvider.execQuery(mPath, b[1], b[0]);
				fail(b[1]);
			} catch (WBEMException e) {
				// The query is used as the assertion message, so a failure names the row that
				// failed.
				assertEquals(b[1], Integer.parseInt(b[2]), e.getID());
			}
		}
	}
}
