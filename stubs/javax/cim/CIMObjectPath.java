// Stands in for javax.cim.CIMObjectPath of the JSR-48 WBEM API; written from this project's call sites.
package javax.cim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A CIM object path: scheme, host, port, namespace, object (class, instance's class or qualifier type) name and keys.
 * Everything but key values compares ignoring case; a null part equals an empty one. String form (WBEM URI):
 * [scheme:][//host[:port]/][namespace:]name[.key=value{,key=value}] with quoted strings, references and datetimes.
 */
public class CIMObjectPath implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mScheme, mHost, mPort, mNamespace, mObjectName;
	private CIMProperty<?>[] mKeys;

	public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName, CIMProperty<?>[] keys) {
		mScheme = scheme;
		mHost = host;
		mPort = port;
		mNamespace = namespace;
		mObjectName = objectName;
		mKeys = keys == null ? new CIMProperty<?>[0] : keys.clone();
	}

	public CIMObjectPath(String objectName, String namespace) {
		this(null, null, null, namespace, objectName, null);
	}

	/** Parses the string form; unquoted key values become Boolean (true/false), Long (integers) or else String. */
	public CIMObjectPath(String path) {
		String s = path;
		if (s.matches("(?s)([A-Za-z][A-Za-z0-9+.-]*:)?//.*")) {
			int i = s.indexOf("//");
			if (i > 0) mScheme = s.substring(0, i - 1);
			int end = s.indexOf('/', i + 2);
			String auth = s.substring(i + 2, end < 0 ? s.length() : end);
			s = end < 0 ? "" : s.substring(end + 1);
			int c = auth.lastIndexOf(':');
			if (c > auth.lastIndexOf(']')) {
				mPort = auth.substring(c + 1);
				auth = auth.substring(0, c);
			}
			mHost = auth;
		}
		int colon = s.lastIndexOf(':', s.indexOf('=') < 0 ? s.length() : s.indexOf('='));
		if (colon >= 0) {
			mNamespace = s.substring(0, colon);
			s = s.substring(colon + 1);
		}
		int dot = s.indexOf('.');
		mObjectName = dot < 0 ? s : s.substring(0, dot);
		String ks = dot < 0 ? "" : s.substring(dot + 1);
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		for (int i = 0; i < ks.length();) {
			int eq = ks.indexOf('=', i), j = eq + 1;
			String name = ks.substring(i, eq).trim();
			if (j < ks.length() && ks.charAt(j) == '"') {
				StringBuilder v = new StringBuilder();
				for (j++; ks.charAt(j) != '"'; j++)
					v.append(ks.charAt(j) == '\\' ? ks.charAt(++j) : ks.charAt(j));
				keys.add(new CIMProperty<String>(name, CIMDataType.STRING_T, v.toString(), true));
				j = ks.indexOf(',', j);
			} else {
				j = ks.indexOf(',', j);
				String t = ks.substring(eq + 1, j < 0 ? ks.length() : j).trim();
				if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false"))
					keys.add(new CIMProperty<Boolean>(name, CIMDataType.BOOLEAN_T, Boolean.valueOf(t), true));
				else if (t.matches("[-+]?\\d+"))
					keys.add(new CIMProperty<Long>(name, CIMDataType.SINT64_T, Long.valueOf(t), true));
				else
					keys.add(new CIMProperty<String>(name, CIMDataType.STRING_T, t, true));
			}
			i = j < 0 ? ks.length() : j + 1;
		}
		mKeys = keys.toArray(new CIMProperty<?>[0]);
	}

	public String getScheme() {
		return mScheme;
	}

	public String getHost() {
		return mHost;
	}

	public String getPort() {
		return mPort;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getObjectName() {
		return mObjectName;
	}

	/** The keys; an empty array when there are none. */
	public CIMProperty<?>[] getKeys() {
		return mKeys.clone();
	}

	public CIMProperty<?> getKey(String name) {
		return CIMElement.find(mKeys, name);
	}

	public Object getKeyValue(String name) {
		CIMProperty<?> k = getKey(name);
		return k == null ? null : k.getValue();
	}

	/** Compares the model path only: object name and keys (scheme, host, port and namespace are ignored). */
	public boolean equalsModelPath(CIMObjectPath p) {
		if (p == null || !same(mObjectName, p.mObjectName) || mKeys.length != p.mKeys.length) return false;
		for (CIMProperty<?> k : mKeys) {
			CIMProperty<?> o = p.getKey(k.getName());
			if (o == null || !Objects.deepEquals(k.getValue(), o.getValue())) return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CIMObjectPath)) return false;
		CIMObjectPath p = (CIMObjectPath) o;
		return same(mScheme, p.mScheme) && same(mHost, p.mHost) && same(mPort, p.mPort) && same(mNamespace, p.mNamespace)
				&& equalsModelPath(p);
	}

	@Override
	public int hashCode() {
		int h = CIMElement.n(mObjectName).toLowerCase().hashCode();
		for (CIMProperty<?> k : mKeys)
			h += CIMElement.n(k.getName()).toLowerCase().hashCode() ^ Objects.hashCode(k.getValue());
		return h;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (mHost != null && mHost.length() > 0) {
			if (mScheme != null && mScheme.length() > 0) b.append(mScheme).append(':');
			b.append("//").append(mHost);
			if (mPort != null && mPort.length() > 0) b.append(':').append(mPort);
			b.append('/');
		}
		if (mNamespace != null && mNamespace.length() > 0) b.append(mNamespace).append(':');
		b.append(CIMElement.n(mObjectName));
		for (int i = 0; i < mKeys.length; i++) {
			Object v = mKeys[i].getValue();
			b.append(i == 0 ? '.' : ',').append(mKeys[i].getName()).append('=');
			if (v instanceof String || v instanceof CIMObjectPath || v instanceof CIMDateTime || v instanceof Character)
				b.append('"').append(v.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			else
				b.append(v);
		}
		return b.toString();
	}

	private static boolean same(String a, String b) {
		return CIMElement.n(a).equalsIgnoreCase(CIMElement.n(b));
	}
}
