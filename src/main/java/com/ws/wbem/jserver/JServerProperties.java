/*
 * Holds the server configuration in one static property store shared by every caller, with getters
 * and setters over fixed keys. A file is merged in through load or either constructor, values are
 * read and changed through the static accessors, and store writes the whole set back to a file.
 * Getters return null for an absent key unless they name a default. The second constructor also
 * replaces the {0} placeholder in each value with the base directory, so it acts only on keys
 * already loaded when it runs.
 */
package com.ws.wbem.jserver;

import com.ws.utilities.PropertiesWithComments;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JServerProperties will store all properties and provide access to the private
 * and shared properties.
 */
public class JServerProperties {
	/** Pass this to get the Default Interop Namespace */
	private static final String INTEROP_NAMESPACE = "interop";

	/**
	 * Static, so both constructors and every static accessor work on the same store; building two
	 * instances from two files merges both, and the later file wins on shared keys.
	 */
	private static PropertiesWithComments mProperties = new PropertiesWithComments();
	private final static String REPOSITORY="rlog";


	// Public Keys for Fetching Values
	
	public static String getAdvertisedHost(String baseKey, String defaultHost) {
		// The key has no separator after the lowercased base key: base key "HTTP" reads
		// "com.ws.jserver.httpadvertisedHost", and the default comes back when that key is absent.
		return mProperties.getProperty("com.ws.jserver." + baseKey.toLowerCase() + "advertisedHost",defaultHost);
	}
	public static String getAdvertisedPort(String baseKey, String defaultPort) {
		// Built the same way as the host key, for example "com.ws.jserver.httpadvertisedPort".
		return mProperties.getProperty("com.ws.jserver." + baseKey.toLowerCase() + "advertisedPort",defaultPort);
	}
	public static String getBasedir() {
		return mProperties.getProperty("com.ws.jserver.basedir");
	}
	public static String getBindIP() {
		// An absent key also gives null, so callers have a single null case to handle.
		String bindIp = mProperties.getProperty("com.ws.jserver.bindto");
		// An empty value means no bind address.
		if(bindIp!=null && bindIp.length()==0){
			bindIp=null;
		}
		return bindIp;
	}
	public static String getClassPath() {
		return mProperties.getProperty("classpath");
	}
	public static String getHiddenNamespaces() {
		return mProperties.getProperty("com.ws.jserver.hidenamespaces");
	}
	public static String getInstallDate() {
		return mProperties.getProperty("com.ws.jserver.installdate");
	}
	public static String getInteropNamespace(){
		String interop = mProperties.getProperty("com.ws.jserver.interopnamespace");
		// Falls back to "interop" only when the key is absent; an empty value is returned as it
		// is.
		if(interop==null){
			interop=INTEROP_NAMESPACE;
		}
		return interop;
	}
	public static String getMaxNumberRequestThreads() {
		return mProperties.getProperty("com.ws.jserver.requestthreads");
	}
	public static String getNumberProviderThreads() {
		return mProperties.getProperty("com.ws.jserver.providerthreads");
	}
	public static String getOMCAPropertiesFile() {
		return mProperties.getProperty("com.ws.jserver.CPAPortPropertiesFile");
	}
	public static String getPropertiesDirectory() {
		return mProperties.getProperty("com.ws.jserver.propdir");
	}
	/**
	 * Returns a fixed name, not a value read from the store.
	 */
	public static String getRepositoryAdapter(){
		return REPOSITORY;
	}
	public static String getRepositoryDirectory() {
		return mProperties.getProperty("com.ws.jserver.logdir");
	}
	public static String getSchemaName() {
		String schemaName = mProperties.getProperty("com.ws.jserver.schemaname");
		// Same rule as the interop namespace: "WS" only when the key is absent.
		if(schemaName==null){
			schemaName = "WS";
		}
		return schemaName;
	}
	public static String getSecurityPlugin() {
		return mProperties.getProperty("com.ws.jserver.security");
	}
	public static String getServerHost() {
		return mProperties.getProperty("com.ws.jserver.ServerHost");
	}
	
	public static List<String> getServices() {
		// Throws NullPointerException when the services property is absent. Splitting on commas
		// with surrounding whitespace trimmed makes "a , b" give ["a", "b"], matching the ", "
		// that setServices writes; the empty string an empty list is stored as gives an empty list.
		String services = mProperties.getProperty("com.ws.jserver.services");
		return services.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(services.split("\\s*,\\s*"));
	}

	public static String getSLPRefreshRate() {
		return mProperties.getProperty("com.ws.jserver.SLPRefreshValue");
	}
	/**
	 * Loads on top of existing values; keys already set and not in the file are kept.
	 */
	public static void load(String propertiesFile) throws IOException {
		// The stream is closed even when reading fails; a missing file raises
		// FileNotFoundException, which is an IOException.
		try (FileInputStream in = new FileInputStream(propertiesFile)) {
			mProperties.load(in);
		}
	}
	
	public static void setBasedir(String basedir) {
		mProperties.setProperty("com.ws.jserver.basedir",basedir);
	}
	public static void setBindIP(String bindto) {
		mProperties.setProperty("com.ws.jserver.bindto",bindto);
	}
	public static void setClassPath(String classpath) {
		mProperties.setProperty("classpath",classpath);
	}
	public static void setHiddenNamespaces(String namespaces) {
		mProperties.setProperty("com.ws.jserver.hidenamespaces",namespaces);
	}
	public static void setInstallDate(String date) {
		mProperties.setProperty("com.ws.jserver.installdate", date);
	}
	public static void setMaxNumberRequestThreads(String value) {
		mProperties.setProperty("com.ws.jserver.requestthreads",value);
	}
	public static void setOMCAPropertiesFile(String CPAPortPropertiesFile) {
		mProperties.setProperty("com.ws.jserver.CPAPortPropertiesFile",CPAPortPropertiesFile);
	}
	public static void setPreferIPv4(boolean yesno) {
		// Only written into this store; nothing here sets the JVM system property of the same
		// name.
		mProperties.setProperty("java.net.preferIPv4Stack",Boolean.toString(yesno));
	}
	public static void setPropertiesdirectory(String value) {
		mProperties.setProperty("com.ws.jserver.propdir",value);
	}
	public static void setNumberOfProviderThreads(String value){
		mProperties.setProperty("com.ws.jserver.providerthreads",value);
	}
	/**
	 * Sets the repository directory, stored as the log directory.
	 * 
	 * @param dir
	 *            Based Directory.
	 */
	public static void setRespositoryDirectory(String dir) {
		mProperties.setProperty("com.ws.jserver.logdir",dir);
	}
	public static void setSchemaName(String schemaName){
		mProperties.setProperty("com.ws.jserver.schemaname",schemaName);
	}
	
	public static void setSecurityPlugin(String className) {
		mProperties.setProperty("com.ws.jserver.security",className);
	}
	public static void setServerhost(String hostname) {
		mProperties.setProperty("com.ws.jserver.ServerHost",hostname);
	}
	
	public static void setServices(List<String> services) {
		// Joins with ", ", so ["a", "b"] is stored as "a, b" and an empty list as the empty
		// string, which getServices reads back as the same lists.
		StringBuilder builder = new StringBuilder();
		int i=0;
		for(String service:services){
			if(i>0) builder.append(", ");
			builder.append(service);
			i++;
		}
		mProperties.setProperty("com.ws.jserver.services",builder.toString());
	}

	
	
	public static void setSLPRefreshRate(String value) {
		mProperties.setProperty("com.ws.jserver.SLPRefreshValue",value);
	}

	public static void store(String propertiesFile) throws IOException{
		// Opening the stream truncates an existing file, so the current set replaces its old
		// content.
		try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
			mProperties.store(out, "");
		}
	}
	
	/**
	 * Instances hold no state of their own: this only merges the file into the shared static
	 * store.
	 */
	public JServerProperties(String propertiesFile) throws IOException {
		JServerProperties.load(propertiesFile);
	}
	
	public JServerProperties(String basedir,String propertiesFile) throws IOException {
		JServerProperties.load(propertiesFile);
		JServerProperties.setBasedir(basedir);
		// Substitute the base directory into every property value.
		for(String key:mProperties.stringPropertyNames()){
			String txt = mProperties.getProperty(key);
			txt = MessageFormat.format(txt, getBasedir());
			mProperties.setProperty(key, txt);
		}
	}


	/**
	 * An instance method, yet it reads the same static store as the static getters.
	 */
	public String getGarbageCollectionTimeout() {
		return mProperties.getProperty("com.ws.jserver.gc.timeout");
	}

	public boolean getPreferIPv4() {
		// parseBoolean gives false for an absent key or for any text other than "true" in any
		// letter case.
		return Boolean.parseBoolean(mProperties.getProperty("java.net.preferIPv4Stack"));
	}

	protected void setGarbageCollectionTimeout(String value){
		mProperties.setProperty("com.ws.jserver.gc.timeout",value);
	}
}
