package com.ws.wbem.jserver;

import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * This adapter provides support for retrieving repository, or derived classes
 */
public interface ProviderObjectManagerAdapter extends ObjectManagerAdapter
{
    /**
     * Get a class that implements the PullInstanceProvider interface
     *
     * @throws javax.wbem.WBEMException
     */
    public PullInstanceProvider getPullInstanceProvider(String className, String user, String[] propertyList) throws WBEMException;

    /**
     * Get a class that implements the PullAssociatorProvider interface
     *
     * @throws javax.wbem.WBEMException
     */
    public PullAssociatorProvider getPullAssociatorProvider(String className, String user, String[] propertyList) throws WBEMException;

    /**
     * Get a class that implements the IndicationProvider interface
     *
     * @throws WBEMException
     */
    public IndicationProvider getIndicationProvider(String className, String user, String[] propertyList) throws WBEMException;
}
