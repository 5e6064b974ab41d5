package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.ServerStartTest.interop;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ws.wbem.jserver.services.WBEMServerLibraryPathProvider;

import javax.wbem.provider.PullInstanceProvider;

import org.junit.Test;

public class ProviderAdapterFactoryTest {
	@Test
	public void findsTheProviderTheProviderQualifierNames() throws Exception {
		// The factory is built over a client of the running server.
		ProviderAdapterFactory factory = new ProviderAdapterFactory(new ProviderClient((JServer) ServerStartTest.server()));
		// the Name of the started provider protocol adapter "Repository", which hands out the repository
		assertTrue(factory.getPullInstanceProvider(interop("WS_WBEMServerSoftware"), null) instanceof CIMRepository);
		// The server also returns the repository as the indication provider for this class.
		assertTrue(ServerStartTest.server().getIndicationProvider(interop("WS_WBEMServerSoftware")) instanceof CIMRepository);
		// a provider class, created once
		PullInstanceProvider provider = factory.getPullInstanceProvider(interop("WS_WBEMServerLibraryPath"), null);
		assertTrue(provider instanceof WBEMServerLibraryPathProvider);
		// A second lookup returns the same object, so the provider instance is cached.
		assertSame(provider, factory.getPullInstanceProvider(interop("WS_WBEMServerLibraryPath"), null));
		// a provider without the interface asked for, and a class without the qualifier
		assertNull(factory.getPullAssociatorProvider(interop("WS_WBEMServerLibraryPath"), null));
		assertNull(factory.getPullInstanceProvider(interop("CIM_ObjectManagerAdapter"), null));
	}
}
