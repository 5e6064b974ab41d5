// Stands in for the MOF compiler of the CIM repository that PSRlogImpl replaces; written from this project's call sites.
// It reads the subset of DMTF MOF (DSP0004) that the shipped schema uses: comments, #pragma namespace, qualifier
// declarations, classes (qualifiers, properties with arrays and defaults, references, methods with parameters) and
// "instance of" with values (references given as object path strings).
package org.wbemservices.wbem.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMScope;
import javax.wbem.WBEMException;

/** Compiles MOF text into a PSRlogImpl store (the caller holds the store's lock). */
final class MofReader {
	private static final String[] TYPES = { "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
			"string", "boolean", "real32", "real64", "datetime", "char16" };
	private static final CIMDataType[] DATA_TYPES = { CIMDataType.UINT8_T, CIMDataType.SINT8_T, CIMDataType.UINT16_T,
			CIMDataType.SINT16_T, CIMDataType.UINT32_T, CIMDataType.SINT32_T, CIMDataType.UINT64_T, CIMDataType.SINT64_T,
			CIMDataType.STRING_T, CIMDataType.BOOLEAN_T, CIMDataType.REAL32_T, CIMDataType.REAL64_T, CIMDataType.DATETIME_T,
			CIMDataType.CHAR16_T };
	private static final String[] SCOPES = { "class", "association", "indication", "property", "reference", "method",
			"parameter", "any" };
	private static final int[] SCOPE_BITS = { CIMScope.CLASS, CIMScope.ASSOCIATION, CIMScope.INDICATION, CIMScope.PROPERTY,
			CIMScope.REFERENCE, CIMScope.METHOD, CIMScope.PARAMETER, CIMScope.ANY };
	private static final String[] FLAVORS = { "enableoverride", "disableoverride", "restricted", "tosubclass", "translatable" };
	private static final int[] FLAVOR_BITS = { CIMFlavor.ENABLEOVERRIDE, CIMFlavor.DISABLEOVERRIDE, CIMFlavor.RESTRICTED,
			CIMFlavor.TOSUBCLASS, CIMFlavor.TRANSLATE };
	static final int DEFAULT_FLAVOR = CIMFlavor.ENABLEOVERRIDE | CIMFlavor.TOSUBCLASS;

	private final String s;
	private final PSRlogImpl mRepo;
	private String mNs;
	private int p;

	MofReader(String text, String namespace, PSRlogImpl repo) {
		s = text;
		mNs = namespace;
		mRepo = repo;
	}

	/** Reads the whole text into the store. */
	void run() throws WBEMException {
		try {
			mRepo.space(mNs, true);
			while (skip()) {
				if (eat("#")) {
					word("pragma");
					String name = ident();
					expect("(");
					Object v = value();
					expect(")");
					if ("namespace".equalsIgnoreCase(name)) mRepo.space(mNs = (String) v, true);
					continue;
				}
				Map<String, Object> q = qualifiers();
				String w = ident();
				if (w.equalsIgnoreCase("qualifier")) qualifierType();
				else if (w.equalsIgnoreCase("class")) klass(q);
				else if (w.equalsIgnoreCase("instance")) instance();
				else throw error("unexpected '" + w + "'");
			}
		} catch (WBEMException e) {
			throw error(e.getMessage());
		} catch (RuntimeException e) {
			throw error(e instanceof IllegalStateException ? e.getMessage() : e.toString());
		}
	}

	private void qualifierType() throws WBEMException {
		String name = ident();
		expect(":");
		CIMDataType t = array(type(ident()));
		Object v = eat("=") ? value() : null;
		int scope = 0, flavor = 0;
		while (eat(",")) {
			boolean isScope = ident().equalsIgnoreCase("scope");
			expect("(");
			do {
				if (isScope) scope |= bits(ident(), SCOPES, SCOPE_BITS);
				else flavor |= bits(ident(), FLAVORS, FLAVOR_BITS);
			} while (eat(","));
			expect(")");
		}
		expect(";");
		if ((flavor & (CIMFlavor.ENABLEOVERRIDE | CIMFlavor.DISABLEOVERRIDE)) == 0) flavor |= CIMFlavor.ENABLEOVERRIDE;
		if ((flavor & CIMFlavor.RESTRICTED) == 0) flavor |= CIMFlavor.TOSUBCLASS;
		mRepo.addQualifierType(new CIMQualifierType<Object>(new CIMObjectPath(name, mNs), t, PSRlogImpl.value(v, t), scope, flavor));
	}

	private void klass(Map<String, Object> quals) throws WBEMException {
		String name = ident(), sup = eat(":") ? ident() : null;
		expect("{");
		List<CIMClassProperty<?>> props = new ArrayList<CIMClassProperty<?>>();
		List<CIMMethod<?>> methods = new ArrayList<CIMMethod<?>>();
		while (!eat("}")) {
			Map<String, Object> q = qualifiers();
			CIMDataType t = type(ident());
			String n = ident();
			if (eat("(")) {
				List<CIMParameter<?>> params = new ArrayList<CIMParameter<?>>();
				while (!eat(")")) {
					Map<String, Object> pq = qualifiers();
					CIMDataType pt = type(ident());
					String pn = ident();
					params.add(new CIMParameter<Object>(pn, array(pt), qualifiers(pq)));
					// A parameter's default value is read and thrown away, so the CIMParameter
					// added above never carries it.
					if (eat("=")) value();
					eat(",");
				}
				methods.add(new CIMMethod<Object>(n, t, qualifiers(q), params.toArray(new CIMParameter<?>[0]), false, name));
			} else {
				t = array(t);
				Object v = eat("=") ? value() : null;
				props.add(new CIMClassProperty<Object>(n, t, PSRlogImpl.value(v, t), qualifiers(q), false, false, name));
			}
			expect(";");
		}
		expect(";");
		mRepo.addClass(new CIMClass(new CIMObjectPath(name, mNs), sup, qualifiers(quals),
				props.toArray(new CIMClassProperty<?>[0]), methods.toArray(new CIMMethod<?>[0]), false, false));
	}

	private void instance() throws WBEMException {
		word("of");
		CIMClass c = mRepo.klass(mNs, ident());
		expect("{");
		List<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
		while (!eat("}")) {
			String n = ident();
			CIMClassProperty<?> cp = c.getProperty(n);
			if (cp == null) throw error("no property " + n + " in class " + c.getName());
			expect("=");
			props.add(new CIMProperty<Object>(cp.getName(), cp.getDataType(), PSRlogImpl.value(value(), cp.getDataType()), cp.isKey()));
			expect(";");
		}
		expect(";");
		mRepo.addInstance(new CIMInstance(new CIMObjectPath(c.getName(), mNs), props.toArray(new CIMProperty<?>[0])));
	}

	/** The qualifier list "[Name, Name(value), Name{values}, ...]" (none: empty), names to raw values. */
	private Map<String, Object> qualifiers() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (!eat("[")) return m;
		do {
			String n = ident();
			Object v = Boolean.TRUE;
			if (eat("(")) {
				v = value();
				expect(")");
			} else if (peek('{')) v = value();
			// Flavors written after a colon in a qualifier list are read and dropped, so each
			// qualifier keeps its declared type's flavor (or DEFAULT_FLAVOR), unlike DSP0004 MOF,
			// where such flavors apply to that qualifier.
			if (eat(":")) do ident(); while (peek('a'));
			m.put(n, v);
		} while (eat(","));
		expect("]");
		return m;
	}

	/** Typed qualifiers: type and flavor from the namespace's qualifier type, else taken from the value. */
	private CIMQualifier<?>[] qualifiers(Map<String, Object> raw) throws WBEMException {
		List<CIMQualifier<?>> l = new ArrayList<CIMQualifier<?>>();
		for (Map.Entry<String, Object> e : raw.entrySet()) {
			CIMQualifierType<?> qt = mRepo.qualifierType(mNs, e.getKey());
			Object v = e.getValue();
			CIMDataType t = qt != null ? qt.getDataType() : v instanceof List ? CIMDataType.STRING_ARRAY_T
					: v instanceof Boolean ? CIMDataType.BOOLEAN_T : v instanceof Number ? CIMDataType.SINT64_T : CIMDataType.STRING_T;
			if (v == Boolean.TRUE && t.getType() != CIMDataType.BOOLEAN) v = null;
			l.add(new CIMQualifier<Object>(qt != null ? qt.getName() : e.getKey(), t, PSRlogImpl.value(v, t),
					qt != null ? qt.getFlavor() : DEFAULT_FLAVOR));
		}
		return l.toArray(new CIMQualifier<?>[0]);
	}

	/** A data type name, or a class name followed by REF. */
	private CIMDataType type(String name) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equalsIgnoreCase(name)) return DATA_TYPES[i];
		word("ref");
		return new CIMDataType(name);
	}

	/** The type made an array when "[n]" or "[]" follows the name. */
	private CIMDataType array(CIMDataType t) {
		if (!eat("[")) return t;
		// A size given as "[n]" is read and dropped and the type gets size 0, which javax.cim
		// treats as a variable-length array, unlike DSP0004 MOF, where "[n]" declares a fixed-size
		// array.
		if (!eat("]")) { value(); expect("]"); }
		return t.getType() == CIMDataType.REFERENCE ? new CIMDataType(t.getRefClassName(), 0) : new CIMDataType(t.getType(), 0);
	}

	/** A value: literal or "{literal, ...}" (as a List). Adjacent string literals are concatenated. */
	private Object value() {
		if (eat("{")) {
			List<Object> l = new ArrayList<Object>();
			while (!eat("}")) {
				l.add(value());
				eat(",");
			}
			return l;
		}
		skip();
		char c = s.charAt(p);
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			while (skip() && s.charAt(p) == '"') {
				for (p++; s.charAt(p) != '"'; p++) b.append(s.charAt(p) == '\\' ? escape(s.charAt(++p)) : s.charAt(p));
				p++;
			}
			return b.toString();
		}
		if (c == '\'') {
			char v = s.charAt(++p) == '\\' ? escape(s.charAt(++p)) : s.charAt(p);
			p++;
			expect("'");
			return v;
		}
		int start = p;
		while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || "+-._".indexOf(s.charAt(p)) >= 0)) p++;
		String t = s.substring(start, p);
		if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) return Boolean.valueOf(t);
		if (t.equalsIgnoreCase("null")) return null;
		if (t.matches("[-+]?0[xX][0-9a-fA-F]+")) return Long.valueOf(Long.parseLong(t.replaceFirst("0[xX]", ""), 16));
		if (t.matches("[-+]?\\d+")) return Long.valueOf(t);
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException e) {
			p = start;
			throw new IllegalStateException("bad value '" + t + "'");
		}
	}

	private static char escape(char c) {
		return c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
	}

	private static int bits(String name, String[] names, int[] bits) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name)) return bits[i];
		throw new IllegalStateException("unknown scope or flavor '" + name + "'");
	}

	/** Skips blanks and comments; false at the end of the text. */
	private boolean skip() {
		while (p < s.length()) {
			if (Character.isWhitespace(s.charAt(p))) p++;
			else if (s.startsWith("//", p)) p = s.indexOf('\n', p) < 0 ? s.length() : s.indexOf('\n', p);
			else if (s.startsWith("/*", p)) p = s.indexOf("*/", p) + 2;
			else return true;
		}
		return false;
	}

	/** True when the next token starts with c ('a': any identifier). */
	private boolean peek(char c) {
		return skip() && (c == 'a' ? Character.isLetter(s.charAt(p)) || s.charAt(p) == '_' : s.charAt(p) == c);
	}

	private boolean eat(String token) {
		if (!skip() || !s.startsWith(token, p)) return false;
		p += token.length();
		return true;
	}

	private void expect(String token) {
		if (!eat(token)) throw new IllegalStateException("expected '" + token + "'");
	}

	private void word(String w) {
		if (!ident().equalsIgnoreCase(w)) throw new IllegalStateException("expected '" + w + "'");
	}

	private String ident() {
		if (!peek('a')) throw new IllegalStateException("expected a name");
		int start = p;
		while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_')) p++;
		return s.substring(start, p);
	}

	private WBEMException error(String message) {
		int line = 1;
		for (int i = 0; i < p && i < s.length(); i++)
			if (s.charAt(i) == '\n') line++;
		return new WBEMException(WBEMException.CIM_ERR_FAILED, "MOF line " + line + ": " + message);
	}
}
