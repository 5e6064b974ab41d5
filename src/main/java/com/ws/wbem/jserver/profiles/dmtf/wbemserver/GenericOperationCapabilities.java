/*
 * Builds a new CIM_GenericOperationCapabilitiesStructure instance on every getStructure call. Each
 * value comes from the static constants below, so every caller gets the same content. The class
 * keeps no other state, and nothing has to be called before getStructure. The structure is a plain
 * CIMInstance whose object path holds only the class name, with no namespace or keys.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;

/**
 * Utility class used for creating a structures of type
 * CIM_GenericOperationCapabilities.
 * 
 */
public class GenericOperationCapabilities {

	// Fields //

	private static final boolean CPV_FQLSUPPORTED = true;
	/**
	 * Reported as the ContinueOnErrorSupported boolean. It is kept separate from FQLSupported so
	 * that each capability can change alone.
	 */
	private static final boolean CPV_CONTINUEONERRORSUPPORTED = false;
	/**
	 * Five CQLSupport values, passed as-is as a uint32 array. The array object is static, so
	 * changing an element here changes what every later structure reports.
	 */
	private static final UnsignedInteger32[] CPV_CQLSUPPORT = new UnsignedInteger32[] {
		new UnsignedInteger32(0x02), new UnsignedInteger32(0x07),
		new UnsignedInteger32(0x08), new UnsignedInteger32(0x0A),
		new UnsignedInteger32(0x0B) };
	/**
	 * OperationsSupported lists every value from 0x02 through 0x28 with no gaps, which is 39
	 * entries. Adding an operation means adding it here, and the order is kept as written.
	 */
	private static final UnsignedInteger32[] CPV_OPERATIONSUPPORTED = new UnsignedInteger32[] {
		new UnsignedInteger32(0x02), new UnsignedInteger32(0x03),
		new UnsignedInteger32(0x04), new UnsignedInteger32(0x05),
		new UnsignedInteger32(0x06), new UnsignedInteger32(0x07),
		new UnsignedInteger32(0x08), new UnsignedInteger32(0x09),
		new UnsignedInteger32(0x0A), new UnsignedInteger32(0x0B),
		new UnsignedInteger32(0x0C), new UnsignedInteger32(0x0D),
		new UnsignedInteger32(0x0E), new UnsignedInteger32(0x0F),
		new UnsignedInteger32(0x10), new UnsignedInteger32(0x11),
		new UnsignedInteger32(0x12), new UnsignedInteger32(0x13),
		new UnsignedInteger32(0x14), new UnsignedInteger32(0x15),
		new UnsignedInteger32(0x16), new UnsignedInteger32(0x17),
		new UnsignedInteger32(0x18), new UnsignedInteger32(0x19),
		new UnsignedInteger32(0x1A), new UnsignedInteger32(0x1B),
		new UnsignedInteger32(0x1C), new UnsignedInteger32(0x1D),
		new UnsignedInteger32(0x1E), new UnsignedInteger32(0x1F),
		new UnsignedInteger32(0x20), new UnsignedInteger32(0x21),
		new UnsignedInteger32(0x22), new UnsignedInteger32(0x23),
		new UnsignedInteger32(0x24), new UnsignedInteger32(0x25),
		new UnsignedInteger32(0x26), new UnsignedInteger32(0x27),
		new UnsignedInteger32(0x28) };
	/**
	 * MinimumOperationTimeout, paired with the maximum below. The minimum of 10 must stay no
	 * larger than the maximum of 60 for the pair to describe a valid range.
	 */
	private static final UnsignedInteger32 CPV_MINIMUMOPERATIONTIMEOUT = new UnsignedInteger32(
			10);
	/**
	 * MaximumOperationTimeout, the upper end of the range that starts at the minimum above.
	 */
	private static final UnsignedInteger32 CPV_MAXIMUMOPERATIONTIMEOUT = new UnsignedInteger32(
			60);

	// Public //

	/**
	 * Create a structure that is of type
	 * CIM_GenericOperationCapabilitiesStructure.
	 * 
	 * @return An instance representing the generic operation capabilities.
	 */
	public static CIMInstance getStructure() {
		// Create properties
		final CIMProperty[] propertys = new CIMProperty[] {
			new CIMProperty("FQLSupported", CIMDataType.BOOLEAN_T,
					CPV_FQLSUPPORTED, false),
			new CIMProperty("CQLSupport", CIMDataType.UINT32_ARRAY_T,
					CPV_CQLSUPPORT, false),
			new CIMProperty("OperationsSupported", CIMDataType.UINT32_ARRAY_T,
					CPV_OPERATIONSUPPORTED, false),
			new CIMProperty("ContinueOnErrorSupported", CIMDataType.BOOLEAN_T,
					CPV_CONTINUEONERRORSUPPORTED, false),
			new CIMProperty("MinimumOperationTimeout",
					CIMDataType.UINT32_T, CPV_MINIMUMOPERATIONTIMEOUT, false),
			new CIMProperty("MaximumOperationTimeout",
					CIMDataType.UINT32_T, CPV_MAXIMUMOPERATIONTIMEOUT, false) };
		// Create object
		return new CIMInstance(new CIMObjectPath(
				"CIM_GenericOperationCapabilitiesStructure"), propertys);
	}
}
