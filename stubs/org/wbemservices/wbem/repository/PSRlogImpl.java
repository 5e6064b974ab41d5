// Stands in for org.wbemservices.wbem.repository.PSRlogImpl, the CIM repository that JServer opens through
// JServerRepositoryAdapterFactory ("rlog") and that providers reach through getRepository(); written from this
// project's call sites (com.ws.wbem.jserver.CIMRepository and the provider interfaces it extends).
package org.wbemservices.wbem.repository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMDateTimeInterval;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.jserver.CIMRepository;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.query.WBEMQuery;
import com.ws.wbem.query.WBEMQueryLanguageFactory;

/**
 * A CIM repository: namespaces holding qualifier types, classes (stored complete: inherited properties, methods and
 * qualifiers are resolved at creation) and instances. All objects share one store; init loads it from
 * dir/repository.ser or, when there is none, compiles the schema MOF /schema/jserver.mof from the classpath, and each
 * change is saved there. Names compare ignoring case. Enumerations serve the class named by the path only (the core
 * asks each class of a hierarchy in turn) unless deep is asked; a path also finds an instance stored under a subclass.
 */
public class PSRlogImpl implements CIMRepository {
	private static final String SCHEMA = "/schema/jserver.mof", FILE = "repository.ser";
	private static final Class<?>[] JAVA = { UnsignedInteger8.class, Byte.class, UnsignedInteger16.class, Short.class,
			UnsignedInteger32.class, Integer.class, UnsignedInteger64.class, Long.class, String.class, Boolean.class,
			Float.class, Double.class, CIMDateTime.class, Character.class, CIMObjectPath.class, Object.class };
	private static final Object LOCK = new Object();
	private static LinkedHashMap<String, Ns> sSpaces = new LinkedHashMap<String, Ns>();
	private static File sFile;
	private static ProviderHandle sHandle;

	/** One namespace; instances by lower-case class name, then by key string. */
	static final class Ns implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final Map<String, CIMQualifierType<?>> quals = new LinkedHashMap<String, CIMQualifierType<?>>();
		final Map<String, CIMClass> classes = new LinkedHashMap<String, CIMClass>();
		final Map<String, Map<String, CIMInstance>> insts = new HashMap<String, Map<String, CIMInstance>>();

		Ns(String n) {
			name = n;
		}
	}

	public PSRlogImpl() {
	}

	/** A view of the shared store. */
	public static PSRlogImpl getRepository() {
		return new PSRlogImpl();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(String dir, ProviderHandle handle) throws WBEMException {
		synchronized (LOCK) {
			sHandle = handle;
			sFile = null;
			File f = dir == null ? null : new File(dir, FILE);
			if (f != null && f.isFile()) {
				try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
					sSpaces = (LinkedHashMap<String, Ns>) in.readObject();
					sFile = f;
					return;
				} catch (IOException | ClassNotFoundException e) {
					throw new WBEMException(WBEMException.CIM_ERR_FAILED, "cannot read " + f, null, e);
				}
			}
			sSpaces = new LinkedHashMap<String, Ns>();
			try (InputStream in = PSRlogImpl.class.getResourceAsStream(SCHEMA)) {
				String mof = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				new MofReader(mof, JServerProperties.getInteropNamespace(), this).run();
			} catch (IOException e) {
				throw new WBEMException(WBEMException.CIM_ERR_FAILED, "cannot read " + SCHEMA, null, e);
			}
			sFile = f;
			save();
		}
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void initialize(ProviderHandle handle) {
	}

	@Override
	public void close() {
	}

	// ---------------------------------------------------------------- namespaces and qualifier types

	@Override
	public void createNamespace(String namespace) throws WBEMException {
		synchronized (LOCK) {
			if (sSpaces.containsKey(lc(strip(namespace)))) throw error(WBEMException.CIM_ERR_ALREADY_EXISTS, namespace);
			space(namespace, true);
			save();
		}
	}

	@Override
	public void deleteNamespace(String namespace) throws WBEMException {
		synchronized (LOCK) {
			space(namespace, false);
			sSpaces.remove(lc(strip(namespace)));
			save();
		}
	}

	@Override
	public String[] enumerateNamespaces() {
		synchronized (LOCK) {
			List<String> l = new ArrayList<String>();
			for (Ns n : sSpaces.values()) l.add(n.name);
			return l.toArray(new String[0]);
		}
	}

	@Override
	public void createQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException {
		synchronized (LOCK) {
			addQualifierType(qualifierType);
			save();
		}
	}

	@Override
	public void modifyQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException {
		synchronized (LOCK) {
			qualifierType(qualifierType.getObjectPath(), false);
			space(qualifierType.getObjectPath().getNamespace(), false).quals.put(lc(qualifierType.getName()), qualifierType);
			save();
		}
	}

	@Override
	public void deleteQualifierType(CIMObjectPath path) throws WBEMException {
		synchronized (LOCK) {
			qualifierType(path, true);
			save();
		}
	}

	@Override
	public CIMQualifierType<?> getQualifierType(CIMObjectPath path) throws WBEMException {
		synchronized (LOCK) {
			return qualifierType(path, false);
		}
	}

	@Override
	public CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath path) throws WBEMException {
		synchronized (LOCK) {
			return iterator(new ArrayList<CIMQualifierType<?>>(space(path.getNamespace(), false).quals.values()));
		}
	}

	// ---------------------------------------------------------------- classes

	@Override
	public void createClass(CIMClass klass) throws WBEMException {
		synchronized (LOCK) {
			addClass(klass);
			save();
		}
	}

	@Override
	public void modifyClass(CIMClass klass) throws WBEMException {
		synchronized (LOCK) {
			Ns n = space(klass.getObjectPath().getNamespace(), false);
			unused(n, klass(n.name, klass.getName()));
			n.classes.put(lc(klass.getName()), resolve(n, klass));
			save();
		}
	}

	@Override
	public void deleteClass(CIMObjectPath path) throws WBEMException {
		synchronized (LOCK) {
			Ns n = space(path.getNamespace(), false);
			unused(n, klass(n.name, path.getObjectName()));
			n.classes.remove(lc(path.getObjectName()));
			n.insts.remove(lc(path.getObjectName()));
			save();
		}
	}

	@Override
	public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {
		synchronized (LOCK) {
			return klass(path.getNamespace(), path.getObjectName()).filterProperties(localOnly, includeQualifiers,
					includeClassOrigin, propertyList);
		}
	}

	@Override
	public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath path, boolean deep, boolean includeQualifiers,
			boolean includeClassOrigin, boolean localOnly) throws WBEMException {
		List<CIMClass> l = new ArrayList<CIMClass>();
		synchronized (LOCK) {
			for (CIMClass c : subclasses(path, deep))
				l.add(c.filterProperties(localOnly, includeQualifiers, includeClassOrigin, null));
		}
		return iterator(l);
	}

	@Override
	public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath path, boolean deep) throws WBEMException {
		List<CIMObjectPath> l = new ArrayList<CIMObjectPath>();
		synchronized (LOCK) {
			for (CIMClass c : subclasses(path, deep)) l.add(c.getObjectPath());
		}
		return iterator(l);
	}

	// ---------------------------------------------------------------- instances

	@Override
	public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {
		synchronized (LOCK) {
			CIMObjectPath p = addInstance(instance);
			save();
			return p;
		}
	}

	@Override
	public CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws WBEMException {
		synchronized (LOCK) {
			return find(space(path.getNamespace(), false), path).filterProperties(propertyList);
		}
	}

	/** Only the properties the instance has and propertyList (null: all) names change; keys never do. */
	@Override
	public void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException {
		synchronized (LOCK) {
			CIMObjectPath p = instance.getObjectPath();
			Ns n = space(p.getNamespace(), false);
			CIMInstance old = find(n, p.getKeys().length > 0 ? p : new CIMObjectPath(null, null, null, p.getNamespace(),
					p.getObjectName(), instance.getProperties()));
			CIMProperty<?>[] props = old.getProperties();
			for (int i = 0; i < props.length; i++) {
				CIMProperty<?> v = instance.getProperty(props[i].getName());
				if (v != null && !props[i].isKey() && (propertyList == null || listed(propertyList, props[i].getName())))
					props[i] = property(props[i], v.getValue());
			}
			CIMClass c = klass(n.name, old.getClassName());
			n.insts.get(lc(c.getName())).put(key(c, props), new CIMInstance(old.getObjectPath(), props));
			save();
		}
	}

	@Override
	public void deleteInstance(CIMObjectPath path) throws WBEMException {
		synchronized (LOCK) {
			Ns n = space(path.getNamespace(), false);
			CIMInstance old = find(n, path);
			n.insts.get(lc(old.getClassName())).remove(key(klass(n.name, old.getClassName()), old.getProperties()));
			save();
		}
	}

	/** A filter query is refused (see unfiltered); the last argument asks for the instances of subclasses too. */
	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean deep) throws WBEMException {
		unfiltered(filterQuery);
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		synchronized (LOCK) {
			Ns n = space(path.getNamespace(), false);
			for (CIMInstance i : instances(n, instanceClass(n, path.getObjectName()), deep)) l.add(i.filterProperties(propertyList));
		}
		return iterator(l);
	}

	/**
	 * WQL over the instances of the path's class, or of the FROM class and its subclasses when the path names none.
	 */
	@Override
	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String language) throws WBEMException {
		WBEMQuery q;
		try {
			q = WBEMQueryLanguageFactory.getQuery(language);
		} catch (RuntimeException e) {
			throw error(WBEMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, language);
		}
		if (!q.initialize(query)) throw error(WBEMException.CIM_ERR_INVALID_QUERY, query);
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		synchronized (LOCK) {
			Ns n = space(path.getNamespace(), false);
			boolean named = !blank(path.getObjectName());
			for (CIMInstance i : instances(n, instanceClass(n, named ? path.getObjectName() : q.getFromClassName()), !named))
				if (q.testWhereClause(i)) l.add(q.applySelectList(i));
		}
		return iterator(l);
	}

	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
			throws WBEMException {
		throw error(WBEMException.CIM_ERR_NOT_SUPPORTED, methodName);
	}

	// ---------------------------------------------------------------- associations

	/**
	 * The objects at the far ends of the stored instances of the association class (all association classes when it
	 * names none) that refer to objectPath. Far ends not stored here are asked from the handle given to init.
	 */
	@Override
	public CloseableIterator<CIMInstance> associators(CIMObjectPath assocClassPath, CIMObjectPath objectPath,
			String resultClass, String role, String resultRole, String[] propertyList, String filterQueryLanguage,
			String filterQuery, boolean continueOnError) throws WBEMException {
		unfiltered(filterQuery);
		List<CIMObjectPath> far = new ArrayList<CIMObjectPath>();
		Ns n;
		synchronized (LOCK) {
			n = space(objectPath.getNamespace(), false);
			for (Object[] link : links(n, assocClassPath, objectPath, role))
				for (CIMProperty<?> p : ((CIMInstance) link[0]).getProperties())
					if (p.getValue() instanceof CIMObjectPath && !p.getName().equalsIgnoreCase((String) link[1])
							&& (blank(resultRole) || resultRole.equalsIgnoreCase(p.getName()))) {
						CIMObjectPath f = (CIMObjectPath) p.getValue();
						far.add(new CIMObjectPath(null, null, null, blank(f.getNamespace()) ? n.name : f.getNamespace(),
								f.getObjectName(), f.getKeys()));
					}
		}
		Map<String, CIMInstance> out = new LinkedHashMap<String, CIMInstance>();
		for (CIMObjectPath f : far) {
			CIMInstance i = null;
			try {
				i = getInstance(f, propertyList);
			} catch (WBEMException e) {
				try {
					i = sHandle == null ? null : sHandle.getInstance(f, propertyList);
				} catch (Exception e2) {
					// the far end is gone: left out
				}
			}
			synchronized (LOCK) {
				if (i != null && (blank(resultClass) || isa(n, i.getClassName(), resultClass))) out.put(canon(f), i);
			}
		}
		return iterator(new ArrayList<CIMInstance>(out.values()));
	}

	/** The stored instances of the association class (all association classes when it names none) that refer to objectPath. */
	@Override
	public CloseableIterator<CIMInstance> references(CIMObjectPath assocClassPath, CIMObjectPath objectPath, String role,
			String[] propertyList, String filterQueryLanguage, String filterQuery, boolean continueOnError) throws WBEMException {
		unfiltered(filterQuery);
		Map<String, CIMInstance> out = new LinkedHashMap<String, CIMInstance>();
		synchronized (LOCK) {
			for (Object[] link : links(space(objectPath.getNamespace(), false), assocClassPath, objectPath, role)) {
				CIMInstance i = (CIMInstance) link[0];
				out.put(canon(i.getObjectPath()), i.filterProperties(propertyList));
			}
		}
		return iterator(new ArrayList<CIMInstance>(out.values()));
	}

	@Override
	public CloseableIterator<CIMClass> associatorClasses(CIMObjectPath object, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws WBEMException {
		return classes(object, assocClass, role, resultRole, resultClass, true, includeQualifiers, includeClassOrigin, propertyList);
	}

	@Override
	public CloseableIterator<CIMObjectPath> associatorClassNames(CIMObjectPath object, String assocClass, String resultClass,
			String role, String resultRole) throws WBEMException {
		return names(classes(object, assocClass, role, resultRole, resultClass, true, false, false, null));
	}

	/** The association classes (resultClass names one) referring to the object's class by role, with another reference resultRole. */
	@Override
	public CloseableIterator<CIMClass> referenceClasses(CIMObjectPath object, String resultClass, String role,
			String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws WBEMException {
		return classes(object, resultClass, role, resultRole, null, false, includeQualifiers, includeClassOrigin, propertyList);
	}

	@Override
	public CloseableIterator<CIMObjectPath> referenceClassNames(CIMObjectPath object, String assocClass, String role)
			throws WBEMException {
		return names(classes(object, assocClass, role, null, null, false, false, false, null));
	}

	@Override
	public void activateFilter(CIMInstance a, CIMInstance b, CIMInstance c) {
	}

	@Override
	public void authorizeFilter(CIMInstance a, CIMInstance b, CIMInstance c) {
	}

	@Override
	public void deActivateFilter(CIMInstance a, CIMInstance b, CIMInstance c) {
	}

	// ---------------------------------------------------------------- store (callers hold LOCK; MofReader uses these)

	/** The namespace, created if asked; else CIM_ERR_INVALID_NAMESPACE when missing. A blank name is the interop one. */
	Ns space(String namespace, boolean create) throws WBEMException {
		String name = strip(namespace);
		Ns n = sSpaces.get(lc(name));
		if (n == null && create) sSpaces.put(lc(name), n = new Ns(name));
		if (n == null) throw error(WBEMException.CIM_ERR_INVALID_NAMESPACE, namespace);
		return n;
	}

	/** The declared qualifier type, or null. */
	CIMQualifierType<?> qualifierType(String namespace, String name) throws WBEMException {
		return space(namespace, false).quals.get(lc(name));
	}

	void addQualifierType(CIMQualifierType<?> qt) throws WBEMException {
		Ns n = space(qt.getObjectPath().getNamespace(), false);
		if (n.quals.containsKey(lc(qt.getName()))) throw error(WBEMException.CIM_ERR_ALREADY_EXISTS, qt.getName());
		n.quals.put(lc(qt.getName()), qt);
	}

	/** The stored qualifier type (removed if asked); CIM_ERR_NOT_FOUND when missing. */
	private CIMQualifierType<?> qualifierType(CIMObjectPath path, boolean remove) throws WBEMException {
		Map<String, CIMQualifierType<?>> m = space(path.getNamespace(), false).quals;
		CIMQualifierType<?> q = remove ? m.remove(lc(path.getObjectName())) : m.get(lc(path.getObjectName()));
		if (q == null) throw error(WBEMException.CIM_ERR_NOT_FOUND, path.getObjectName());
		return q;
	}

	/** The stored (complete) class; CIM_ERR_NOT_FOUND when missing. */
	CIMClass klass(String namespace, String name) throws WBEMException {
		CIMClass c = space(namespace, false).classes.get(lc(name));
		if (c == null) throw error(WBEMException.CIM_ERR_NOT_FOUND, name);
		return c;
	}

	void addClass(CIMClass c) throws WBEMException {
		Ns n = space(c.getObjectPath().getNamespace(), false);
		if (n.classes.containsKey(lc(c.getName()))) throw error(WBEMException.CIM_ERR_ALREADY_EXISTS, c.getName());
		n.classes.put(lc(c.getName()), resolve(n, c));
	}

	/** Stores the instance with the class's properties (defaults for those not given); returns its path. */
	CIMObjectPath addInstance(CIMInstance instance) throws WBEMException {
		CIMObjectPath ip = instance.getObjectPath();
		Ns n = space(ip.getNamespace(), false);
		CIMClass c = instanceClass(n, ip.getObjectName());
		CIMClassProperty<?>[] cps = c.getProperties();
		CIMProperty<?>[] props = new CIMProperty<?>[cps.length];
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		for (int i = 0; i < cps.length; i++) {
			CIMProperty<?> v = instance.getProperty(cps[i].getName());
			if (v == null && cps[i].isKey()) v = ip.getKey(cps[i].getName());
			props[i] = property(cps[i], v == null ? cps[i].getValue() : v.getValue());
			if (cps[i].isKey()) keys.add(props[i]);
		}
		Map<String, CIMInstance> m = n.insts.get(lc(c.getName()));
		if (m == null) n.insts.put(lc(c.getName()), m = new LinkedHashMap<String, CIMInstance>());
		String key = key(c, props);
		if (m.containsKey(key)) throw error(WBEMException.CIM_ERR_ALREADY_EXISTS, ip.toString());
		CIMObjectPath path = new CIMObjectPath(null, null, null, n.name, c.getName(), keys.toArray(new CIMProperty<?>[0]));
		m.put(key, new CIMInstance(path, props));
		return path;
	}

	/** A MOF or client value as the Java type of the CIM type (List or array for arrays; strings parsed). */
	static Object value(Object v, CIMDataType t) {
		if (v == null || !t.isArray()) return scalar(v, t);
		Object[] src = v instanceof List ? ((List<?>) v).toArray() : v instanceof Object[] ? (Object[]) v : new Object[] { v };
		Object a = Array.newInstance(JAVA[t.getType()], src.length);
		for (int i = 0; i < src.length; i++) Array.set(a, i, scalar(src[i], t));
		return a;
	}

	private static Object scalar(Object v, CIMDataType t) {
		if (v == null || JAVA[t.getType()].isInstance(v)) return v;
		String s = v.toString();
		switch (t.getType()) {
			case CIMDataType.UINT8: return new UnsignedInteger8(s);
			case CIMDataType.SINT8: return Byte.valueOf(s);
			case CIMDataType.UINT16: return new UnsignedInteger16(s);
			case CIMDataType.SINT16: return Short.valueOf(s);
			case CIMDataType.UINT32: return new UnsignedInteger32(s);
			case CIMDataType.SINT32: return Integer.valueOf(s);
			case CIMDataType.UINT64: return new UnsignedInteger64(s);
			case CIMDataType.SINT64: return Long.valueOf(s);
			case CIMDataType.REAL32: return Float.valueOf(s);
			case CIMDataType.REAL64: return Double.valueOf(s);
			case CIMDataType.BOOLEAN: return Boolean.valueOf(s);
			case CIMDataType.CHAR16: return Character.valueOf(s.charAt(0));
			case CIMDataType.DATETIME: return s.length() > 21 && s.charAt(21) == ':' ? new CIMDateTimeInterval(s) : new CIMDateTimeAbsolute(s);
			case CIMDataType.REFERENCE: return new CIMObjectPath(s);
			default: return s;
		}
	}

	// ---------------------------------------------------------------- helpers (callers hold LOCK)

	/** The class with the superclass's properties, methods and non-restricted qualifiers added (marked propagated). */
	private static CIMClass resolve(Ns n, CIMClass c) throws WBEMException {
		String sup = blank(c.getSuperClassName()) ? null : c.getSuperClassName();
		CIMClass s = sup == null ? null : n.classes.get(lc(sup));
		if (sup != null && s == null) throw error(WBEMException.CIM_ERR_INVALID_SUPERCLASS, sup);
		Map<String, CIMClassProperty<?>> props = new LinkedHashMap<String, CIMClassProperty<?>>();
		Map<String, CIMMethod<?>> methods = new LinkedHashMap<String, CIMMethod<?>>();
		for (CIMClassProperty<?> p : s == null ? new CIMClassProperty<?>[0] : s.getProperties())
			props.put(lc(p.getName()), new CIMClassProperty<Object>(p.getName(), p.getDataType(), p.getValue(),
					qualifiers(p.getQualifiers(), null), p.isKey(), true, p.getOriginClass()));
		for (CIMMethod<?> m : s == null ? new CIMMethod<?>[0] : s.getMethods())
			methods.put(lc(m.getName()), new CIMMethod<Object>(m.getName(), m.getDataType(), qualifiers(m.getQualifiers(), null),
					m.getParameters(), true, m.getOriginClass()));
		for (CIMClassProperty<?> p : c.getProperties()) {
			CIMClassProperty<?> o = props.get(lc(p.getName()));
			if (o == null || !p.isPropagated())
				props.put(lc(p.getName()), new CIMClassProperty<Object>(p.getName(), p.getDataType(), p.getValue(),
						qualifiers(o == null ? null : o.getQualifiers(), p.getQualifiers()), p.isKey() || o != null && o.isKey(), false,
						c.getName()));
		}
		for (CIMMethod<?> m : c.getMethods()) {
			CIMMethod<?> o = methods.get(lc(m.getName()));
			if (o == null || !m.isPropagated())
				methods.put(lc(m.getName()), new CIMMethod<Object>(m.getName(), m.getDataType(),
						qualifiers(o == null ? null : o.getQualifiers(), m.getQualifiers()), m.getParameters(), false, c.getName()));
		}
		return new CIMClass(new CIMObjectPath(c.getName(), n.name), sup, qualifiers(s == null ? null : s.getQualifiers(),
				c.getQualifiers()), props.values().toArray(new CIMClassProperty<?>[0]), methods.values().toArray(new CIMMethod<?>[0]),
				false, false);
	}

	/** Inherited qualifiers that are not restricted (marked propagated), overridden by local ones where allowed. */
	private static CIMQualifier<?>[] qualifiers(CIMQualifier<?>[] inherited, CIMQualifier<?>[] local) {
		Map<String, CIMQualifier<?>> m = new LinkedHashMap<String, CIMQualifier<?>>();
		for (CIMQualifier<?> q : inherited == null ? new CIMQualifier<?>[0] : inherited)
			if ((q.getFlavor() & CIMFlavor.RESTRICTED) == 0)
				m.put(lc(q.getName()), new CIMQualifier<Object>(q.getName(), q.getDataType(), q.getValue(), q.getFlavor(), true));
		for (CIMQualifier<?> q : local == null ? new CIMQualifier<?>[0] : local) {
			CIMQualifier<?> o = m.get(lc(q.getName()));
			if (o == null || !q.isPropagated() && (o.getFlavor() & CIMFlavor.DISABLEOVERRIDE) == 0)
				m.put(lc(q.getName()), new CIMQualifier<Object>(q.getName(), q.getDataType(), q.getValue(), q.getFlavor(), false));
		}
		return m.values().toArray(new CIMQualifier<?>[0]);
	}

	/** CIM_ERR_CLASS_HAS_CHILDREN or CIM_ERR_CLASS_HAS_INSTANCES unless the class has neither. */
	private static void unused(Ns n, CIMClass c) throws WBEMException {
		for (CIMClass k : n.classes.values())
			if (c.getName().equalsIgnoreCase(k.getSuperClassName())) throw error(WBEMException.CIM_ERR_CLASS_HAS_CHILDREN, c.getName());
		Map<String, CIMInstance> m = n.insts.get(lc(c.getName()));
		if (m != null && !m.isEmpty()) throw error(WBEMException.CIM_ERR_CLASS_HAS_INSTANCES, c.getName());
	}

	/** The classes below the path's class (top-level ones or all when it names none); deep: all levels. */
	private List<CIMClass> subclasses(CIMObjectPath path, boolean deep) throws WBEMException {
		Ns n = space(path.getNamespace(), false);
		String c = path.getObjectName();
		if (!blank(c)) klass(n.name, c);
		return subclasses(n, c, deep);
	}

	private static List<CIMClass> subclasses(Ns n, String c, boolean deep) {
		List<CIMClass> l = new ArrayList<CIMClass>();
		for (CIMClass k : n.classes.values())
			if (!k.getName().equalsIgnoreCase(c) && (deep ? blank(c) || isa(n, k.getName(), c) : lc(k.getSuperClassName()).equals(lc(c))))
				l.add(k);
		return l;
	}

	private static boolean isa(Ns n, String c, String ancestor) {
		for (String x = c; !blank(x);) {
			if (x.equalsIgnoreCase(ancestor)) return true;
			CIMClass k = n.classes.get(lc(x));
			x = k == null ? null : k.getSuperClassName();
		}
		return false;
	}

	private CIMClass instanceClass(Ns n, String name) throws WBEMException {
		CIMClass c = n.classes.get(lc(name));
		if (c == null) throw error(WBEMException.CIM_ERR_INVALID_CLASS, name);
		return c;
	}

	/** The class and, when deep, its subclasses. */
	private static List<CIMClass> family(Ns n, CIMClass c, boolean deep) {
		List<CIMClass> l = deep ? subclasses(n, c.getName(), true) : new ArrayList<CIMClass>();
		l.add(0, c);
		return l;
	}

	/** The stored instances of the class (and of its subclasses when deep). */
	private static List<CIMInstance> instances(Ns n, CIMClass c, boolean deep) {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		for (CIMClass k : family(n, c, deep))
			if (n.insts.containsKey(lc(k.getName()))) l.addAll(n.insts.get(lc(k.getName())).values());
		return l;
	}

	/** The stored instance the path names, looked for in its class and the subclasses; CIM_ERR_NOT_FOUND if none. */
	private CIMInstance find(Ns n, CIMObjectPath path) throws WBEMException {
		for (CIMClass k : family(n, instanceClass(n, path.getObjectName()), true)) {
			Map<String, CIMInstance> m = n.insts.get(lc(k.getName()));
			CIMInstance i = m == null ? null : m.get(key(k, path.getKeys()));
			if (i != null) return i;
		}
		throw error(WBEMException.CIM_ERR_NOT_FOUND, path.toString());
	}

	/** The key string of an instance of class c: its key properties' values (from values) in a canonical form. */
	private static String key(CIMClass c, CIMProperty<?>[] values) throws WBEMException {
		Map<String, String> m = new TreeMap<String, String>();
		for (CIMClassProperty<?> k : c.getKeys()) {
			CIMProperty<?> v = null;
			for (CIMProperty<?> p : values)
				if (p != null && p.getName().equalsIgnoreCase(k.getName())) v = p;
			m.put(lc(k.getName()), canon(v == null ? null : property(k, v.getValue()).getValue()));
		}
		return m.toString();
	}

	/** A value in a form that compares as CIM compares keys: paths by class name (ignoring case) and keys. */
	private static String canon(Object v) {
		if (v instanceof Object[]) {
			StringBuilder b = new StringBuilder("{");
			for (Object o : (Object[]) v) b.append(canon(o)).append(',');
			return b.append('}').toString();
		}
		if (!(v instanceof CIMObjectPath)) return String.valueOf(v);
		CIMObjectPath p = (CIMObjectPath) v;
		return lc(p.getObjectName()) + keys(p);
	}

	private static String keys(CIMObjectPath p) {
		Map<String, String> m = new TreeMap<String, String>();
		for (CIMProperty<?> k : p.getKeys()) m.put(lc(k.getName()), canon(k.getValue()));
		return m.toString();
	}

	/** The property of the template's name and type with the value converted; CIM_ERR_TYPE_MISMATCH if it can't be. */
	private static CIMProperty<?> property(CIMProperty<?> t, Object v) throws WBEMException {
		try {
			return new CIMProperty<Object>(t.getName(), t.getDataType(), value(v, t.getDataType()), t.isKey(), t.isPropagated(),
					t.getOriginClass());
		} catch (RuntimeException e) {
			throw error(WBEMException.CIM_ERR_TYPE_MISMATCH, t.getName() + "=" + v);
		}
	}

	/** The stored association instances (of the path's class, or of every association class) referring to obj through role; each with the role used. */
	private static List<Object[]> links(Ns n, CIMObjectPath assoc, CIMObjectPath obj, String role) {
		List<Object[]> l = new ArrayList<Object[]>();
		String a = assoc == null ? null : assoc.getObjectName(), objKeys = keys(obj);
		for (CIMClass c : n.classes.values())
			if (c.isAssociation() && (blank(a) || c.getName().equalsIgnoreCase(a)) && n.insts.containsKey(lc(c.getName())))
				for (CIMInstance i : n.insts.get(lc(c.getName())).values())
					for (CIMProperty<?> p : i.getProperties())
						if (p.getValue() instanceof CIMObjectPath && (blank(role) || role.equalsIgnoreCase(p.getName()))) {
							CIMObjectPath r = (CIMObjectPath) p.getValue();
							if (related(n, r.getObjectName(), obj.getObjectName()) && keys(r).equals(objKeys)) l.add(new Object[] { i, p.getName() });
						}
		return l;
	}

	private static boolean related(Ns n, String a, String b) {
		return isa(n, a, b) || isa(n, b, a);
	}

	/**
	 * Class-level associations of the object's class: association classes (of assocClass when given) with a reference
	 * (named role when given) to a class related to it and another reference (named resultRole when given) to a class
	 * related to resultClass (when given). far: the classes of those other references, else the association classes.
	 */
	private CloseableIterator<CIMClass> classes(CIMObjectPath object, String assocClass, String role, String resultRole,
			String resultClass, boolean far, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws WBEMException {
		Map<String, CIMClass> out = new LinkedHashMap<String, CIMClass>();
		synchronized (LOCK) {
			Ns n = space(object.getNamespace(), false);
			for (CIMClass c : n.classes.values())
				if (c.isAssociation() && (blank(assocClass) || isa(n, c.getName(), assocClass)))
					for (CIMClassProperty<?> r : c.getProperties())
						if (isRef(r) && (blank(role) || role.equalsIgnoreCase(r.getName()))
								&& related(n, object.getObjectName(), r.getDataType().getRefClassName()))
							for (CIMClassProperty<?> f : c.getProperties()) {
								String fc = isRef(f) ? f.getDataType().getRefClassName() : null;
								CIMClass k = far ? n.classes.get(lc(fc)) : c;
								if (fc != null && k != null && !f.getName().equalsIgnoreCase(r.getName())
										&& (blank(resultRole) || resultRole.equalsIgnoreCase(f.getName()))
										&& (blank(resultClass) || related(n, fc, resultClass)))
									out.put(lc(k.getName()), k.filterProperties(false, includeQualifiers, includeClassOrigin, propertyList));
							}
		}
		return iterator(new ArrayList<CIMClass>(out.values()));
	}

	private static boolean isRef(CIMClassProperty<?> p) {
		return p.getDataType().getType() == CIMDataType.REFERENCE && !p.getDataType().isArray();
	}

	private static CloseableIterator<CIMObjectPath> names(CloseableIterator<CIMClass> classes) {
		List<CIMObjectPath> l = new ArrayList<CIMObjectPath>();
		while (classes.hasNext()) l.add(classes.next().getObjectPath());
		return iterator(l);
	}

	private static void save() throws WBEMException {
		if (sFile == null) return;
		File tmp = new File(sFile.getPath() + ".tmp");
		try {
			sFile.getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
				out.writeObject(sSpaces);
			}
			Files.move(tmp.toPath(), sFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "cannot write " + sFile, null, e);
		}
	}

	private static <T> CloseableIterator<T> iterator(List<T> l) {
		return new CloseableIteratorImpl<T>(l.iterator());
	}

	private static WBEMException error(int id, String detail) {
		return new WBEMException(id, new WBEMException(id).getMessage() + ": " + detail);
	}

	private static String strip(String namespace) {
		String n = blank(namespace) ? JServerProperties.getInteropNamespace() : namespace.replace('\\', '/');
		return n.replaceAll("^/+|/+$", "");
	}

	private static boolean listed(String[] names, String name) {
		for (String s : names)
			if (name.equalsIgnoreCase(s)) return true;
		return false;
	}

	/** This repository does not filter enumerations: a given filter query is refused, as a JSR-48 provider does. */
	private static void unfiltered(String filterQuery) throws WBEMException {
		if (!blank(filterQuery)) throw error(WBEMException.CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED, filterQuery);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String lc(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ROOT);
	}
}
