/*
 * Serves repository classes by handing out one repository object as the instance, associator and
 * indication provider. initialize looks up that repository from JServerRepositoryAdapterFactory
 * under the key "rlog", so the getters return null until initialize has run. start, stop and
 * shutdown do nothing.
 */
package com.ws.wbem.jserver;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;
import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.ProviderHandle;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * Provider that wraps a repository.
 */
public class RepositoryProviderAdapter implements ProviderObjectManagerAdapter
{
	private CIMRepository mRepository;
	
	public RepositoryProviderAdapter() { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(ProviderHandle connection) throws WBEMException 
	{
		// The connection handle is ignored; each call to initialize replaces the stored repository
		// with a fresh lookup.
		mRepository = JServerRepositoryAdapterFactory.getAdapter("rlog");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(CIMInstance instance) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public  IndicationProvider getIndicationProvider(String namespace, String className, String[] manageItems) throws WBEMException
	{
		// All three getters ignore their arguments and return the same repository object, which
		// must therefore implement all three provider interfaces.
		return mRepository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public  PullAssociatorProvider getPullAssociatorProvider(String namespace, String className, String[] manageItems) throws WBEMException
	{
		return mRepository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public  PullInstanceProvider getPullInstanceProvider(String namespace, String className, String[] manageItems) throws WBEMException
	{
		return mRepository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() { }
}
