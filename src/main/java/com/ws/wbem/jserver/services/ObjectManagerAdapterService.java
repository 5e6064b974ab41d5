/*
 * Serves the ObjectManagerAdapter CIM class as a pull instance provider, and loads, starts and
 * stops the protocol adapter objects that its instances describe. Reads, writes and queries go to
 * an internal repository provider. Stored instances carry the placeholder "unknown" in SystemName:
 * generateObjectPath and generateInstance swap it for the host name on the way out, and
 * generateRepositoryInstance turns it back before each write. initializeAdapter loads an adapter
 * class named by the Handle property, keeps the object in a static map by adapter Name, and
 * records its status in the adapterInsts cache through updateStatus; invokeMethod later starts or
 * stops adapters and writes that cached status back. One initialize method starts adapter types 3
 * and 4 through CIMOMServices, and close stops them again.
 */
package com.ws.wbem.jserver.services;

import com.ws.utilities.CipherUtilities;
import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.IndicationHandlerObjectManagerAdapter;
import com.ws.wbem.jserver.JServerClassLoader;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerService;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.ProviderObjectManagerAdapter;
import com.ws.wbem.jserver.WBEMServer;
import com.ws.wbem.jserver.profiles.common.WSBaseProvider;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Both a provider for the adapter instances and a server service; the three static maps are shared
 * by every object of this class and by the static get*Handle lookups.
 */
public class ObjectManagerAdapterService extends WSBaseProvider implements PullInstanceProvider, JServerService
{
    /**
     * EnabledState codes: close compares EnabledDefault against DISABLED, initializeAdapter starts
     * an adapter only when EnabledDefault equals ENABLED, and updateStatus writes one or the other
     * as EnabledState.
     */
    private static final UnsignedInteger16 CPV_ENABLEDSTATE_ENABLED = new UnsignedInteger16(2);
    private static final UnsignedInteger16 CPV_ENABLEDSTATE_DISABLED = new UnsignedInteger16(3);
    /**
     * HealthState codes written by updateStatus: operational status 7 gets NRERROR, every other
     * status gets OK.
     */
    private static final UnsignedInteger16 CPV_HEALTHSTATUS_OK = new UnsignedInteger16(5);
    private static final UnsignedInteger16 CPV_HEALTHSTATUS_NRERROR = new UnsignedInteger16(30);

    /**
     * Indexed by protocol number in getIHAHandle, and each string is used as a key into ihaMap,
     * which holds adapters by Name, so a handler is found only if its adapter Name equals one of
     * these strings; for example index 2 looks up "IH:CIM-XML". Indexes 0 and 1 hold null, so they
     * always yield no handler.
     */
    private static final String[] INDICATION_HANDLER_PROTOCOLS = {
        null, null, "IH:CIM-XML", "IH:SM CLP", "IH:WS-Management",
        "IH:WSDM", "IH:SMTP"};

    /**
     * Kept in lower case because modifyInstance lower-cases each requested name before the
     * contains check, so "portnumber" and "PortNumber" both pass while any other property rejects
     * the whole modification.
     */
    private static final List<String> writePropNames =
        Arrays.asList(new String[]{
                "EnabledDefault".toLowerCase(),
                "PortNumber".toLowerCase()
            });
    private final static String ERR_INVALID_OBJECT_PATH = "Invalid objectPath";
    /**
     * Host name from getHostName, or "unknown" if that lookup throws; it replaces the "unknown"
     * SystemName placeholder in every instance and path handed out.
     */
    private String mServerName;

    /**
     * Created in initialize(WBEMServer, ...); it stays null until then, which is why close checks
     * it before stopping protocol adapters.
     */
    private CIMOMServices mCIMOMServices;
    /**
     * Provider protocol adapters (type 3) keyed by adapter Name; the synchronized wrapper makes
     * each single get, put or remove atomic across threads and instances.
     */
    private static Map<String, ProviderObjectManagerAdapter> ppaMap =
        Collections.synchronizedMap(
            new HashMap<String, ProviderObjectManagerAdapter>());
    /**
     * Indication handler adapters (type 4) keyed by adapter Name; initializeAdapter adds an entry
     * before the adapter is initialized or started, so a failed start can leave an entry behind,
     * which createInstance removes.
     */
    private static Map<String, IndicationHandlerObjectManagerAdapter> ihaMap =
        Collections.synchronizedMap(
            new HashMap<String, IndicationHandlerObjectManagerAdapter>());
    /**
     * Latest instance of each adapter by Name, holding the status values set by updateStatus;
     * generateInstance merges repository values into it, and createInstance, invokeMethod and
     * modifyInstance write it back to the repository.
     */
    private static Map<String, CIMInstance> adapterInsts =
        Collections.synchronizedMap(new HashMap<String, CIMInstance>());

    /**
     * Applies a one-time properties file for the four known adapter names: a port value replaces
     * PortNumber in both the returned instance and the repository, and a Ciphers value updates
     * EnabledCipherSuites of the associated SettingData instance. Any other name returns the
     * instance untouched. A missing file makes FileInputStream throw, which the outer catch logs
     * at INFO before returning the instance as given.
     */
    private CIMInstance checkProperties(CIMInstance instance, String adapterName)
    {
        String filename;
        String key;
        if (adapterName.equals("CIM-XML"))
        {
            filename = "cimxmlcpa.properties";
            key = "HTTPPort";
        }
        else if (adapterName.equals("CIM-XML-TLS"))
        {
            filename = "cimxmlscpa.properties";
            key = "HTTPSPort";
        }
        else if (adapterName.equals("WS-Management"))
        {
            filename = "wsmancoma.properties";
            key = "WSMANPort";
        }
        else if (adapterName.equals("WS-Management-TLS"))
        {
            filename = "wsmanscoma.properties";
            key = "WSMANSPort";
        }
        else
        {
            return instance;
        }
        // Check whether the adapter's one-time properties file exists;
        // if it does, use the values specified in it.

        try
        {
            mLogger.log(Level.INFO, "starting to process {0}", filename);
            String propertyDir = JServerProperties.getPropertiesDirectory();
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(propertyDir +
                File.separator + filename);
            // The stream is closed in finally so it is released even when load fails.
            try
            {
                props.load(fis);
            }
            finally
            {
                fis.close();
            }
            String value = props.getProperty(key);
            if (null != value)
            {
                try
                {

                    if (mLogger.isLoggable(Level.INFO))
                    {
                        mLogger.log(Level.INFO,
                            "Retrieved {0} value {1} from file {2}",
                            new Object[]
                        {
                            key, value, filename
                        });

                    }
                    // Trimming lets a value such as "5988 " parse; a value that is not an integer
                    // is logged and PortNumber keeps its current value.
                    int intPortvalue = Integer.parseInt(value.trim());


                    CIMProperty prop = new CIMProperty("PortNumber",
                        CIMDataType.UINT32_T, new UnsignedInteger32(intPortvalue), false);
                    // deriveInstance yields a new instance, and reassigning it means the caller
                    // starts the adapter on the port from the file.
                    instance = instance.deriveInstance(
                        new CIMProperty[]
                        {
                            prop
                        });
                    String[] propList = new String[]
                    {
                        "PortNumber"
                    };

                    // Save the property value change into the repository.
                    CIMInstance repInst = generateRepositoryInstance(instance);
                    // Only PortNumber is named, so the repository write leaves every other stored
                    // property as it is.
                    mInternalProvider.modifyInstance(repInst, propList);
                }
                catch (NumberFormatException nfe)
                {
                    mLogger.log(Level.SEVERE,
                        "Port value, {0}, was not a valid int value", value);
                }
            }
            value = props.getProperty("Ciphers");
            if (null != value)
            {
                try
                {
                    // Stays null when the value is "default" in any case, and that null is both
                    // validated and written as EnabledCipherSuites. Otherwise, for example, "A ,
                    // B,C" splits into the three names A, B and C, because the pattern also
                    // absorbs the spaces around each comma.
                    String[] ciphers = null;
                    // Convert value into String[]
                    if (!"default".equalsIgnoreCase(value))
                    {
                        // Split the value string into separate strings delimited by comma.
                        // The regular expression means:
                        //   1. find as many whitespace characters (\s - space, tab, etc) as possible (*)
                        //   2. try to match a comma
                        //   3. find as many whitespace characters as possible
                        ciphers = value.split("\\s*,\\s*");
                    }
                    // A non-null result lists the names that were not recognized; then SettingData
                    // is left unchanged, but the file is still deleted below.
                    String unrecognizedCiphers = CipherUtilities.validateCiphers(ciphers);
                    if (mLogger.isLoggable(Level.INFO))
                    {
                        mLogger.log(Level.INFO,
                            "One-time properties file, {0}, contained the following ciphers {1}",
                            new Object[]
                            {filename, value});
                    }
                    if (null != unrecognizedCiphers)
                    {
                        mLogger.log(Level.SEVERE,
                            "One-time properties file, {0}, contained ciphers but some were invalid. " +
                            "SettingData class will NOT be updated. Invalid ciphers were: {1}",
                            new Object[]
                            {filename, unrecognizedCiphers});
                    }
                    else
                    {
                        // We want to modify the SettingData instance.
                        CloseableIterator<CIMInstance> iter = mHandle.associatorInstances(
                            instance.getObjectPath(),
                            "CIM_ElementSettingData",
                            "CIM_SettingData",
                            "ManagedElement", "SettingData",
                            null);

                        // Only the first associated SettingData instance is changed; when none is
                        // associated, the cipher setting is not applied.
                        if (iter.hasNext())
                        {

                            CIMInstance settingData = iter.next();
                            CIMInstance modifiedInstance = deriveInstance(settingData,
                                new CIMProperty[]
                                {
                                    new CIMProperty("EnabledCipherSuites",
                                    CIMDataType.STRING_ARRAY_T, ciphers, false)
                                });

                            mInternalProvider.modifyInstance(modifiedInstance,
                                new String[]
                                {"EnabledCipherSuites"});
                            mLogger.info("Modified instance with new ciphers");
                        }
                    }
                }
                catch (WBEMException e)
                {
                    // The cause, when there is one, is logged so that the underlying message
                    // appears rather than the wrapper's.
                    Throwable cause = e.getCause();
                    if (null == cause)
                    {
                        cause = e;
                    }
                    String errMessage =
                        String.format("One-time properties file \"%s\" has Ciphers but an " +
                        "exception was caught trying to get the SettingsData instance to " +
                        "modify: %s", filename, cause.getMessage());
                    mLogger.log(Level.SEVERE, errMessage, cause);
                }
            }

            // Deleting the file makes its values apply only once. An exception that escapes the
            // inner catches skips this step, so the file is read again the next time this adapter
            // is initialized.
            new File(propertyDir + File.separator + filename).delete();
        }
        catch (Throwable t)
        {
            // Every failure is logged and swallowed, so a bad file never stops the adapter from
            // being initialized; the returned instance keeps any port change already applied.
            mLogger.log(Level.INFO, "Caught exception processing " + filename, t);
        }


        return instance;
    }

    /**
     * After the base close, records Started as false in the repository for adapters whose
     * EnabledDefault is disabled, stops protocol adapter types 2 through 4, then shuts down each
     * distinct indication handler adapter. Each phase catches its own failures, so the later
     * phases still run.
     */
    @Override
    public void close() throws WBEMException
    {
        super.close();
        try
        {
            // Mark ObjectManagerAdapter instances whose EnabledDefault is
            // disabled as no longer started, so the Started property stays
            // consistent with EnabledDefault.
            CIMObjectPath template = new CIMObjectPath(
                null, null, null,
                JServerProperties.getInteropNamespace(),
                JServerSettings.replaceSchemaClassName("WS_ObjectManagerAdapter"), null);
            CloseableIterator itr = mHandle.enumerateInstances(template, null);

            while (itr.hasNext())
            {
                CIMInstance inst = (CIMInstance) itr.next();

                CIMProperty defState = inst.getProperty("EnabledDefault");
                CIMProperty defStarted = inst.getProperty("Started");
                // Instances lacking either property, or either value, are left as they are.
                if (defState != null && defStarted != null && defState.getValue() != null && defStarted.getValue() != null)
                {
                    if (defState.getValue().equals(CPV_ENABLEDSTATE_DISABLED))
                    {
                        if (defStarted.getValue().equals(Boolean.TRUE))
                        {
                            CIMInstance newI = inst.deriveInstance(new CIMProperty[]
                                    {
                                        new CIMProperty("Started",
                                        CIMDataType.BOOLEAN_T, Boolean.FALSE, false)
                                    });
                            // Converted to the repository form so that SystemName carries the
                            // stored placeholder.
                            newI = generateRepositoryInstance(newI);
                            String[] propList = new String[]
                            {"Started"};
                            mInternalProvider.modifyInstance(newI, propList);
                        }
                    }
                }

            }
        }
        catch (Throwable t)
        {
            mLogger.log(Level.WARNING, "Could not mark the disabled adapters as not started", t);
        }

        mLogger.info("Stop allprotocol adapters");
        if (mCIMOMServices != null)
        {
            // Types 2, 3 and 4 in turn; a failure on one type is logged with its number and the
            // loop goes on to the next type.
            for (int type = 2; type < 5; type++)
            {
                try
                {
                    mCIMOMServices.stopProtocolAdapters(type);
                }
                catch (Exception e1)
                {
                    LogRecord record =
                        new LogRecord(Level.SEVERE,
                        "Exception shutting down adpater type {0}");
                    record.setParameters(new Object[]
                    {type});
                    record.setThrown(e1);
                    mLogger.log(record);
                }
            }
        }
        // getIHAHandles removes duplicates, so an adapter stored under several names is shut down
        // once.
        IndicationHandlerObjectManagerAdapter[] ihaAdapters =
            getIHAHandles();
        for (IndicationHandlerObjectManagerAdapter adapter : ihaAdapters)
        {
            try
            {
                adapter.shutdown();
            }
            catch (Exception ex)
            {
                LogRecord record =
                    new LogRecord(Level.SEVERE,
                    "Exception shutting down IHA Adapter");
                record.setThrown(ex);
                mLogger.log(record);
            }
        }

    }

    /**
     * Stores the new instance with the SystemName placeholder, then loads it with autoEnable set,
     * so the adapter starts at once when EnabledDefault is 2, and finally writes the cached status
     * values. Synchronized with modifyInstance and deleteInstance so that map and repository
     * changes do not interleave. On a WBEMException the stored entry is removed again and the
     * exception is rethrown.
     */
    @Override
    public synchronized CIMObjectPath createInstance(final CIMInstance instance) throws WBEMException
    {
        CIMInstance newI = generateRepositoryInstance(instance);
        CIMObjectPath oP = newI.getObjectPath();

        CIMObjectPath cop = mInternalProvider.createInstance(newI);

        try
        {
            this.initializeAdapter(newI, true, "CreateInstance", null);
            // Keep the status values of the new adapter, as invokeMethod keeps them.
            mInternalProvider.modifyInstance(generateRepositoryInstance(
                adapterInsts.get((String) newI.getPropertyValue("Name"))), null);
        }
        catch (WBEMException ex)
        {
            // Built from the keys of the repository form, whose SystemName is the placeholder, so
            // the delete targets the entry just stored.
            CIMObjectPath goodOP = new CIMObjectPath(oP.getScheme(),
                oP.getHost(), oP.getPort(), oP.getNamespace(), oP.getObjectName(),
                newI.getKeys());

            // Erase this one from the repo, and the indication handler adapter its failed start registered.
            mInternalProvider.deleteInstance(goodOP);
            ihaMap.remove((String) newI.getPropertyValue("Name"));

            throw ex;
        }

        // The returned path carries the translated SystemName, as every path handed out by this
        // provider does.
        return generateObjectPath(cop);
    }

    /**
     * The repository entry is removed first; if that throws, the adapter keeps running and stays
     * in the maps. The Name is read from the path as given.
     */
    @Override
    public synchronized void deleteInstance(final CIMObjectPath cop) throws WBEMException
    {
        mInternalProvider.deleteInstance(generateObjectPath(cop));

        // The deleted adapter is stopped and forgotten, so its name can be created again.
        String name = (String) cop.getKeyValue("Name");
        ProviderObjectManagerAdapter ppai = ppaMap.remove(name);
        IndicationHandlerObjectManagerAdapter ihai = ihaMap.remove(name);
        if (ppai != null)
        {
            ppai.stop();
        }
        if (ihai != null)
        {
            ihai.stop();
        }
        adapterInsts.remove(name);
    }

    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(
        final CIMObjectPath cop, final String[] propertyList,
        final String filterQueryLanguage, final String filterQuery,
        final boolean continueOnError) throws WBEMException
    {
        CloseableIterator<CIMInstance> results = null;
        try
        {


            results = mInternalProvider.enumerateInstances(cop,
                propertyList, filterQueryLanguage, filterQuery, continueOnError);
            // generateInstances drains the whole result into a list and closes the source iterator
            // before returning.
            results = generateInstances(results, false);
        }
        catch (WBEMException t)
        {
            mLogger.log(Level.SEVERE,
                "Error trying to enumerateInstances of ObjectManagerAdapter!",
                t);
            throw t;
        }
        return results;
    }

    @Override
    public CloseableIterator<CIMInstance> execQuery(final CIMObjectPath cop,
        final String query,
        final String queryLanguage) throws WBEMException
    {
        // The path is turned into repository form first, and each result is translated back and
        // merged with the cache.
        return generateInstances(mInternalProvider.execQuery(
            generateObjectPath(cop), query, queryLanguage), false);
    }

    // Translate the SystemName property values and merge in the cached
    // adapter status values.
    private CIMInstance generateInstance(final CIMInstance instance)
    {
        CIMInstance rInst = null;

        if (instance != null)
        {
            // Translate Instances based on Adapter instances we cache.



            List<CIMProperty> modProps = new ArrayList<CIMProperty>(5);
            List<String> filterProps = new ArrayList<String>();
            // The adapter is named by its Name property, else by the Name key of its path.
            String keyValue = (String) (instance.getProperty("Name") == null && instance.getObjectPath() != null
                ? instance.getObjectPath().getKeyValue("Name") : instance.getPropertyValue("Name"));
            CIMInstance valueInst = null;
            // With a cached entry, the cache is the base: each repository property with a non-null
            // value that differs from the cached one replaces it, with SystemName compared after
            // translation. For example, a stored PortNumber of 5989 against a cached 5988 updates
            // the cache to 5989, while a property whose stored value is null keeps the cached
            // value.
            if (keyValue != null &&
                (valueInst = adapterInsts.get(keyValue)) != null)
            {
                for (CIMProperty property : instance.getProperties())
                {
                    String name = property.getName();

                    // Every name of the given instance is kept for the filter, including those
                    // with null values, so the result shows the same set of properties the caller
                    // asked for.
                    filterProps.add(name);
                    CIMProperty valueProperty =
                        valueInst.getProperty(name);


                    // A property the repository holds no value for keeps the cached one;
                    // one the cache lacks is taken.
                    if (property.getValue() != null)
                    {
                        CIMProperty checkProperty = property;
                        if (name.equalsIgnoreCase("SystemName"))
                        {
                            String newValue = translateSystemName(property);
                            checkProperty =
                                new CIMProperty("SystemName",
                                CIMDataType.STRING_T, newValue,
                                property.isKey());
                        }
                        if (valueProperty == null || !isPropertyEqual(valueProperty, checkProperty,
                            false))
                        {
                            modProps.add(checkProperty);
                        }
                    }
                }


                if (!modProps.isEmpty())
                {
                    CIMProperty[] props =
                        modProps.toArray(new CIMProperty[modProps.size()]);
                    // The merged values are stored again under the translated path, so the next
                    // lookup compares against them.
                    valueInst = valueInst.deriveInstance(props);
                    valueInst =
                        valueInst.deriveInstance(generateObjectPath(
                        instance.getObjectPath()));

                    // Update cache.
                    adapterInsts.put(keyValue, valueInst);
                }
                // Keep only the properties present in the given instance, on its own path.
                rInst =
                    valueInst.filterProperties(filterProps.toArray(new String[filterProps.size()]))
                    .deriveInstance(generateObjectPath(instance.getObjectPath()));
            }
            else
            {
                // Without a cached entry only SystemName is translated; when the property is
                // absent it is added as a key, since iskey stays true.
                boolean iskey = true;
                CIMProperty sys = instance.getProperty("SystemName");
                String computername = translateSystemName(sys);

                if (sys != null)
                {
                    iskey = sys.isKey();
                }

                CIMObjectPath cop = generateObjectPath(instance.getObjectPath());
                CIMProperty prop =
                    new CIMProperty("SystemName", CIMDataType.STRING_T, computername,
                    iskey);
                rInst = instance.deriveInstance(new CIMProperty[]
                        {
                            prop
                        }).deriveInstance(cop);
            }
        }
        return rInst;
    }

    /**
     * Returns null for a null source; otherwise reads every instance eagerly, which is why the
     * source can be closed before the new iterator is returned.
     */
    private CloseableIterator<CIMInstance> generateInstances(final CloseableIterator<CIMInstance> instances,
        boolean writeMode)
    {
        if (instances == null)
        {
            return null;
        }

        List<CIMInstance> list = new ArrayList<CIMInstance>();

        while (instances.hasNext())
        {
            list.add(generateInstance(instances.next()));
        }
        instances.close();
        return new CloseableIteratorImpl<CIMInstance>(list.iterator());
    }

    /**
     * Rewrites the SystemName key the same way translateSystemName does, copying other keys
     * unchanged; a null path gives null. Because any value other than "unknown" becomes "unknown",
     * a client path carrying the host name maps onto the stored placeholder, which lets
     * getInstance, execQuery and deleteInstance pass client paths through it.
     */
    private CIMObjectPath generateObjectPath(final CIMObjectPath cop)
    {
        CIMObjectPath rObj = null;

        if (cop != null)
        {
            CIMProperty[] keys = cop.getKeys();
            List<CIMProperty> keyList = new ArrayList<CIMProperty>();
            for (CIMProperty property : keys)
            {

                if (property != null && property.getName().equalsIgnoreCase("SystemName"))
                {
                    String computername =
                        "unknown";
                    // A null value, like any value other than "unknown", leaves computername as
                    // "unknown"; "UNKNOWN" matches too, since the test ignores case.
                    if (property.getValue() != null &&
                        ((String) property.getValue()).equalsIgnoreCase("unknown"))
                    {
                        computername = mServerName;
                    }
                    CIMProperty prop =
                        new CIMProperty("SystemName", CIMDataType.STRING_T, computername,
                        property.isKey());
                    keyList.add(prop);
                }
                else
                {
                    keyList.add(property);
                }
            }
            rObj = new CIMObjectPath(cop.getScheme(), cop.getHost(), cop.getPort(), cop.getNamespace(),
                cop.getObjectName(), keyList.toArray(new CIMProperty[keyList.size()]));
        }
        return rObj;
    }

    // Translate the SystemName value to the form stored in the repository.
    private CIMInstance generateRepositoryInstance(CIMInstance instance)
    {
        CIMInstance rInst = null;

        if (instance != null)
        {
            boolean iskey = true;
            CIMProperty sys = instance.getProperty("SystemName");
            if (sys != null)
            {
                iskey = sys.isKey();
            }
            CIMObjectPath cop = generateRepositoryObjectPath(instance.getObjectPath());

            CIMProperty prop =
                new CIMProperty("SystemName", CIMDataType.STRING_T, "unknown", iskey);
            rInst = instance.deriveInstance(new CIMProperty[]
                    {prop}).deriveInstance(cop);

        }
        return rInst;
    }

    /**
     * Every SystemName key becomes "unknown" whatever its value; the other keys are copied
     * unchanged, and a null path gives null.
     */
    private CIMObjectPath generateRepositoryObjectPath(CIMObjectPath cop)
    {
        CIMObjectPath rObj = null;

        if (cop != null)
        {

            CIMProperty[] keys = cop.getKeys();
            List<CIMProperty> keyList = new ArrayList<CIMProperty>();
            for (CIMProperty property : keys)
            {

                if (property != null &&
                    property.getName().equalsIgnoreCase("SystemName"))
                {
                    CIMProperty prop = new CIMProperty("SystemName",
                        CIMDataType.STRING_T, "unknown", property.isKey());
                    keyList.add(prop);
                }
                else
                {
                    keyList.add(property);
                }
            }
            rObj = new CIMObjectPath(cop.getScheme(), cop.getHost(), cop.getPort(), cop.getNamespace(),
                cop.getObjectName(), keyList.toArray(new CIMProperty[keyList.size()]));
        }
        return rObj;
    }

    /**
     * The path is turned into repository form, and the stored result is translated back and merged
     * with the cached status values.
     */
    @Override
    public CIMInstance getInstance(final CIMObjectPath cop, final String[] propertyList)
        throws WBEMException
    {
        return generateInstance(mInternalProvider.getInstance(generateObjectPath(cop),
            propertyList));
    }

    /**
     * A missing AdapterType property, or a value that is not an UnsignedInteger16, yields 0, which
     * matches none of the adapter types 2, 3 or 4.
     */
    private UnsignedInteger16 getType(CIMInstance inst)
    {
        try
        {
            return (UnsignedInteger16) inst.getProperty("AdapterType").getValue();
        }
        catch (Exception e)
        {
            return new UnsignedInteger16(0);
        }
    }

    /**
     * When getHostName throws, mServerName becomes "unknown", so the placeholder then translates
     * to itself.
     */
    @Override
    public void initialize(ProviderHandle provHandle) throws WBEMException
    {
        super.initialize(provHandle);
        try
        {
            mServerName = getHostName();
        }
        catch (Exception e)
        {
            mServerName = "unknown";
        }
    }

    /**
     * Starts provider protocol adapters (type 3) before indication handlers (type 4) and logs how
     * many of each were started.
     */
    @Override
    public void initialize(WBEMServer wbemServer, ProviderHandle handle,
                           Logger preconfiguredLogger)
    {
        mCIMOMServices = new CIMOMServices(handle, this);
        int startCount = mCIMOMServices.startProtocolAdapters(3);
        mLogger.log(Level.INFO, "Started {0} PPA\'s", startCount);

        startCount = mCIMOMServices.startProtocolAdapters(4);
        mLogger.log(Level.INFO, "Started {0} IHA\'s", startCount);

    }

    /**
     * Reads Name, applies checkProperties, loads the class named by Handle through a loader that
     * also searches the classPath entries, then creates the adapter. Type 4 goes into ihaMap
     * before it is initialized; type 3 goes into ppaMap only after it has initialized and started.
     * Any other type loads the class but stores nothing. Any failure records status 7 and throws
     * an OtherFailure; success records status 2 whether or not the adapter was started.
     */
    private CIMInstance initializeAdapter(CIMInstance inst, boolean autoEnable,
                                          String methodname, String extraErrorInfo) throws WBEMException
    {
        String adapterName;
        try
        {
            adapterName = (String) inst.getProperty("Name").getValue();
        }
        catch (NullPointerException e)
        {
            throw GenericOperationErrors.getOtherFailureException(
                inst.getObjectPath(),
                "The Name property shall not be null", methodname, extraErrorInfo);
        }

        mLogger.log(Level.INFO, "Initializing protocol adapter: {0}", adapterName);

        inst = checkProperties(inst, adapterName);

        Throwable throwable = null;
        try
        {
            CIMProperty classPathProperty = inst.getProperty("classPath");
            String[] classPaths = null;
            if (classPathProperty != null)
            {
                classPaths = (String[]) classPathProperty.getValue();
            }

            JServerClassLoader jcl = new JServerClassLoader(
                JServerProperties.getBasedir(), classPaths, this.getClass().getClassLoader());

            Class<?> clas = jcl.loadClass(
                (String) inst.getProperty("Handle").getValue());

            // Thrown inside the try, so the catch below records status 7 and wraps it again as an
            // OtherFailure.
            if (adapterName.trim().length() == 0)
            {
                throw GenericOperationErrors.getOtherFailureException(
                    inst.getObjectPath(),
                    "Name proeprty shall not be null",
                    methodname, extraErrorInfo);
            }

            // A missing or unreadable EnabledDefault leaves the value DISABLED, so such an adapter
            // is loaded but not started.
            UnsignedInteger16 enabledDefault = CPV_ENABLEDSTATE_DISABLED;
            try
            {
                enabledDefault =
                    (UnsignedInteger16) inst.getProperty("EnabledDefault").
                    getValue();
            }
            catch (Exception e)
            {

            }
            // Adapter type 4: indication handler, 3: provider protocol adapter.
            if (getType(inst).equals(new UnsignedInteger16(4)))
            {
                IndicationHandlerObjectManagerAdapter ihoma =
                    (IndicationHandlerObjectManagerAdapter) clas.newInstance();
                // Stored before initialize and start run, so a failing adapter can remain in the
                // map; createInstance removes it on failure.
                ihaMap.put(adapterName, ihoma);
                ihoma.initialize(mHandle);
                if (autoEnable && enabledDefault.equals(CPV_ENABLEDSTATE_ENABLED))
                {
                    ihoma.start(inst);

                }
            }
            else if (getType(inst).equals(new UnsignedInteger16(3)))
            {
                ProviderObjectManagerAdapter poma =
                    (ProviderObjectManagerAdapter) clas.newInstance();
                poma.initialize(mHandle);
                if (autoEnable && enabledDefault.equals(CPV_ENABLEDSTATE_ENABLED))
                {
                    poma.start(inst);
                }
                // Stored only after start succeeds, so a type 3 adapter whose start throws never
                // reaches the map.
                ppaMap.put(adapterName, poma);
            }
        }
        catch (Throwable t)
        {
            throwable = t;
            // One level of wrapping is removed, so the reported failure is the immediate cause
            // when there is one.
            if (throwable.getCause() != null)
            {
                throwable = throwable.getCause();

            }
            // Status 7 caches HealthState NRERROR, Started false and EnabledState disabled.
            updateStatus(7, inst);
            throw GenericOperationErrors.getOtherFailureException(
                inst.getObjectPath(),
                throwable, methodname, extraErrorInfo);
        }

        // Set the values to be OK.
        updateStatus(2, inst);


        return inst;
    }

    /**
     * Nothing is reset: loaded adapters and the cached instances stay as they are.
     */
    @Override
    public void reset() throws WBEMException
    {
    }

    /**
     * Invoke a method on an ObjectManagerAdapter instance.
     *
     * @param cop <code>CIMObjectPath</code> containing a reference to the
     *      ObjectManagerAdapter instance.
     * @param methodName <code>String</code> containing the name of the method
     *      to be invoked, either 'StartService' or 'StopService'.
     * @param input the input parameters required by the method.
     * @param out the output resulting from the execution of the method.
     * @return the result of executing the method.
     * @throws javax.wbem.WBEMException if the method can not be executed on the
     *      selected object or the selected method is not supported.
     */
    @Override
    public UnsignedInteger32 invokeMethod(CIMObjectPath cop, String methodName,
        CIMArgument<?>[] input, CIMArgument<?>[] out) throws WBEMException
    {
        ProviderObjectManagerAdapter ppai = null;


        IndicationHandlerObjectManagerAdapter ihai = null;

        // Read through getInstance, so the instance already carries the cached status values.
        CIMInstance i = getInstance(cop, null);
        String adapterName;
        try
        {
            adapterName =
                (String) i.getProperty("Name").getValue();
        }
        catch (NullPointerException e)
        {
            // A missing Name property returns 2 rather than throwing.
            return new UnsignedInteger32(2L);
        }
        // Get the adapter type
        UnsignedInteger16 type = getType(i);

        // Type 2 adapters (logged as CPA) have no object kept here, so for them StartService and
        // StopService only log and update the status.
        UnsignedInteger16 ihaType =
            new UnsignedInteger16(4);
        UnsignedInteger16 cpaType =
            new UnsignedInteger16(2);
        UnsignedInteger16 ppaType =
            new UnsignedInteger16(3);

        // An adapter missing from its map is loaded with autoEnable off, so it is only started by
        // the StartService branch below.
        try
        {
            if (type.equals(ppaType))
            {
                ppai = ppaMap.get(adapterName);

                if (ppai == null)
                {
                    mLogger.log(Level.INFO,
                        "{0} POMA not initialized.", adapterName);
                    initializeAdapter(i, false, "InvokeMethod", cop.getObjectName() + "." + methodName);
                    ppai = ppaMap.get(adapterName);
                }
            }
            else if (type.equals(ihaType))
            {
                ihai = ihaMap.get(adapterName);
                if (ihai == null)
                {
                    mLogger.log(Level.INFO,
                        "{0} IHOMA not initialized", adapterName);
                    // Initialize them...
                    initializeAdapter(i, false, "InvokeMethod", cop.getObjectName() + "." + methodName);
                    ihai = ihaMap.get(adapterName);
                }
            }
            else if (!type.equals(cpaType))
            {
                // Thrown inside the try, so the catch below turns it into return code 3, as it
                // does any failure to load the adapter.
                throw GenericOperationErrors.getMethodNotSupportedException(cop,
                    methodName, "InvokeMethod");
            }
        }
        catch (Throwable t)
        {
            mLogger.log(Level.WARNING, "Unexpected exception occurred, ", t);
            return new UnsignedInteger32(3L);
        }
        // Method names are compared ignoring case; any other name throws from the else branch
        // below, and that exception is not caught.
        if (methodName.equalsIgnoreCase("StartService"))
        {
            if (type.equals(cpaType))
            {
                mLogger.log(Level.INFO, "Start the {0} CPA Service!", adapterName);
            }
            else if (type.equals(ppaType))
            {
                mLogger.log(Level.INFO, "Start the {0} PPA Service!", adapterName);
                ppai.start(i);
            }
            else if (type.equals(ihaType))
            {
                mLogger.log(Level.INFO, "Start the {0} IHA Service!", adapterName);
                ihai.start(i);
            }

            // Change to OK.
            updateStatus(2, i);
        }
        else if (methodName.equalsIgnoreCase("StopService"))
        {

            if (type.equals(cpaType))
            {
                mLogger.log(Level.INFO, "Stop the {0} CPA Service!", adapterName);
            }
            else if (type.equals(ppaType))
            {
                mLogger.log(Level.INFO, "Stop the {0} PPA Service!", adapterName);
                ppai.stop();

            }
            else if (type.equals(ihaType))
            {
                mLogger.log(Level.INFO, "Stop the {0} IHA Service!", adapterName);
                ihai.stop();
            }
            // Change to Stopped.
            updateStatus(10, i);

        }
        else
        {
            throw GenericOperationErrors.getMethodNotSupportedException(cop,
                methodName, "InvokeMethod");
        }


        // Writes the whole cached instance, including the status just set, to the repository in
        // its stored form; a null property list writes all properties.
        mInternalProvider.modifyInstance(generateRepositoryInstance(adapterInsts.get(adapterName)), null);
        return new UnsignedInteger32(0L);
    }

    /**
     * Only EnabledDefault and PortNumber may change. generateInstance merges the caller's non-null
     * values into the cached entry when one exists, and the write at the end stores that cached
     * entry in repository form. The property list, when given, is checked as it stands; when
     * absent, the changed properties are worked out from the stored copy. Synchronized with
     * createInstance and deleteInstance.
     */
    @Override
    public synchronized void modifyInstance(final CIMInstance instance,
        final String[] propertyList) throws WBEMException
    {
        if (mLogger.isLoggable(Level.FINE))
        {
            mLogger.log(Level.FINE, "ObjectManagerAdapter.ModifyInstance called!");
            mLogger.log(Level.FINE, "Instance: {0}, propertyList: {1}",
                new Object[]
                {instance.toString(), Arrays.toString(propertyList)});
        }

        CIMObjectPath cop = null;


        // Translates SystemName and, for a cached adapter, updates the cache with the caller's
        // values.
        CIMInstance info = generateInstance(instance);
        cop = info.getObjectPath();
        if (cop == null || cop.getKeys() == null)
        {
            throw GenericOperationErrors.getOtherFailureException(
                instance.getObjectPath(),
                ERR_INVALID_OBJECT_PATH, "ModifyInstance", null);
        }


        // The stored copy, used only to find which properties differ when no list is given.
        CIMInstance currentInstance = mInternalProvider.getInstance(cop, null);
        String[] checkProps = propertyList;
        if (checkProps == null)
        {
            // compared as the repository keeps it, with its SystemName placeholder
            checkProps = getListofChanges(currentInstance, generateRepositoryInstance(info));
        }
        // A null result from getListofChanges is treated as meaning nothing changed.
        if (checkProps == null)
        {
            throw GenericOperationErrors.getOtherFailureException(
                instance.getObjectPath(), "No changes were detected in the instance!",
                "ModifyInstance", null);
        }
        else
        {
            for (String key : checkProps)
            {
                // Compared in lower case, so "enableddefault" passes while "Name" or "Handle"
                // rejects the request.
                if (!writePropNames.contains(key.toLowerCase()))
                {
                    throw GenericOperationErrors.getOtherFailureException(
                        instance.getObjectPath(),
                        "The propertyList contains a property name that " +
                        "can not be changed for this instance: " + key,
                        "ModifyInstance",
                        null);
                }
            }
            // Get Name
            CIMProperty keyProp = cop.getKey("Name");

            // The Name key of the translated path selects which cached entry is written back.
            if (keyProp == null || keyProp.getValue() == null)
            {
                throw GenericOperationErrors.getOtherFailureException(
                    instance.getObjectPath(),
                    "Invalid 'name' property",
                    "ModifyInstance", null);
            }

            String name = (String) keyProp.getValue();

            mInternalProvider.modifyInstance(generateRepositoryInstance(adapterInsts.get(name)),
                null);
        }

    }

    /**
     * "unknown" in any case becomes the host name; every other value, and an absent property,
     * becomes "unknown". For example "Unknown" gives mServerName and "myhost" gives "unknown".
     */
    private String translateSystemName(CIMProperty<?> property)
    {
        String computername = "unknown";

        if (property != null &&
            ((String) property.getValue()).equalsIgnoreCase("unknown"))
        {
            computername = mServerName;
        }
        return computername;
    }

    /**
     * Sets the four status properties from one operational status code: 2 gives Started true,
     * EnabledState enabled and HealthState OK; 7 gives Started false, disabled and NRERROR; any
     * other code, such as the 10 used by StopService, gives false, disabled and OK. The other
     * properties are kept, the result is translated and merged with the cache, and it is cached
     * under its Name. Failures are logged, not thrown.
     */
    private void updateStatus(final int operationalStatus, CIMInstance instance)
    {
        try
        {
            boolean status = false;
            UnsignedInteger16[] opStatus =
                new UnsignedInteger16[]
                {
                    new UnsignedInteger16(operationalStatus)
                };
            UnsignedInteger16 hState = CPV_HEALTHSTATUS_OK;
            UnsignedInteger16 eState = CPV_ENABLEDSTATE_DISABLED;
            // Operational status 2: OK, 7: error.
            switch (operationalStatus)
            {
                case 7:
                    hState = CPV_HEALTHSTATUS_NRERROR;
                    break;
                case 2:
                    status = true;
                    eState = CPV_ENABLEDSTATE_ENABLED;
                    break;
                default:
                    break;
            }

            // Create the properties
            CIMProperty operationProp =
                new CIMProperty("OperationalStatus", CIMDataType.UINT16_ARRAY_T,
                opStatus, false);


            // Create Health State Property
            CIMProperty healthStateProp =
                new CIMProperty("HealthState", CIMDataType.UINT16_T, hState, false

                );

            // Create the Started Property
            CIMProperty startProperty =
                new CIMProperty("Started", CIMDataType.BOOLEAN_T, status, false);

            // Create the EnabledState Property
            CIMProperty enabledStateProp =
                new CIMProperty("EnabledState", CIMDataType.UINT16_T, eState,
                false);

            CIMProperty[] attributes =
                new CIMProperty[]
                {
                    enabledStateProp, startProperty, healthStateProp,
                    operationProp
                };

            String[] names =
                new String[]
                {"OperationalStatus", "HealthState", "EnabledState", "Started"};
            List<CIMProperty> newProperties =
                new ArrayList<CIMProperty>();
            // Both branches add the new property, so each of the four status properties replaces
            // any existing one.
            for (CIMProperty attribute : attributes)
            {

                CIMProperty existing =
                    instance.getProperty(attribute.getName());
                if (existing == null)
                {
                    newProperties.add(attribute);
                }
                else
                {
                    newProperties.add(attribute);
                }
            }

            List<String> props = Arrays.asList(names);

            String instName = null;
            for (CIMProperty prop : instance.getProperties())
            {
                // The check is exact in case, while the Name test below ignores case; an instance
                // without a Name property is not cached.
                if (!props.contains(prop.getName()))
                {
                    newProperties.add(prop);
                    if (prop.getName().equalsIgnoreCase("Name"))
                    {
                        instName = (String) prop.getValue();
                    }
                }
            }

            instance =
                new CIMInstance(instance.getObjectPath(),
                newProperties.toArray(new CIMProperty[newProperties.size()]));
            // Translates SystemName and, when this adapter is cached, merges the new status into
            // that entry.
            instance = generateInstance(instance);

            if (instName != null)
            {
                adapterInsts.put(instName, instance);
            }
        }
        catch (Exception ex)
        {
            mLogger.log(Level.SEVERE, "Could not update the status values of the Object Manager Adapter instance!",
                ex);
        }
    }

    /**
     * Looks up the handler whose adapter Name matches the protocol string at the given index;
     * indexes 0 and 1, indexes past the end of the table, and names never registered all give
     * null. For example index 4 looks up "IH:WS-Management".
     */
    public static IndicationHandlerObjectManagerAdapter getIHAHandle(int protocolIndex)
    {
        IndicationHandlerObjectManagerAdapter ihoma = null;

        if (protocolIndex < INDICATION_HANDLER_PROTOCOLS.length)
        {
            String protocol =
                INDICATION_HANDLER_PROTOCOLS[protocolIndex];
            mLogger.log(Level.INFO, "Returning IHA Handle: {0}", protocol);
            if (null != protocol)
            {
                ihoma = ihaMap.get(protocol);
            }
        }
        return ihoma;
    }

    /**
     * A HashSet removes duplicates, so an adapter object stored under several names appears once;
     * the order of the array is not defined.
     */
    public static IndicationHandlerObjectManagerAdapter[] getIHAHandles()
    {
        Iterator<IndicationHandlerObjectManagerAdapter> iter =
            ihaMap.values().iterator();
        Set<IndicationHandlerObjectManagerAdapter> uniqueAdapters =
            new HashSet<IndicationHandlerObjectManagerAdapter>();
        while (iter.hasNext())
        {
            uniqueAdapters.add(iter.next());
        }

        IndicationHandlerObjectManagerAdapter[] ihaAdapters =
            uniqueAdapters.toArray(new IndicationHandlerObjectManagerAdapter[uniqueAdapters.size()]);
        mLogger.log(Level.INFO, "Returning IHA Handles: {0}", Arrays.toString(ihaAdapters));
        return ihaAdapters;
    }



    /**
     * A null name returns null without consulting the map.
     */
    public static ProviderObjectManagerAdapter getPPAHandle(String  name)
    {
        mLogger.log(Level.INFO, "Returning PPA Handle: {0}", name);

        if (name == null)
        {
            return null;
        }
        return ppaMap.get(name);
    }
}
