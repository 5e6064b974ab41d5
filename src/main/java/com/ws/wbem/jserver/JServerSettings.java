package com.ws.wbem.jserver;

/**
 * Helpers based on the server settings.
 */
public class JServerSettings {

	/**
	 * Replaces the schema prefix (the part before the first '_') with the configured schema name.
	 */
	public static String replaceSchemaClassName(String targetClassName) {
		// Null when the name is null or has no '_'. With schema name "WS", "CIM_Foo" gives
		// "WS_Foo"; only the text from the first '_' on is kept.
		String returnValue = null;
		if(targetClassName!=null && targetClassName.indexOf('_')!=-1){
			StringBuilder builder = new StringBuilder(JServerProperties.getSchemaName());
			builder.append(targetClassName.substring(targetClassName.indexOf('_')));
			returnValue = builder.toString();
		}
		return returnValue;
	}

		
}
