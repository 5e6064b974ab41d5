package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.interop;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ws.wbem.CloseableAddableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;

import org.junit.Test;

/** Pull enumerations through WBEMServer over the four WS_Privilege instances of the shipped schema. */
public class PullOperationsTest {
	/**
	 * Sorted order, so it can be compared with the collected IDs after they are sorted.
	 */
	private static final List<String> ALL = Arrays.asList("WS:ChangeInstances", "WS:ChangeSchema", "WS:ReadInstances", "WS:ReadSchema");
	private static final CIMObjectPath PRIVILEGE = interop("WS_Privilege");

	static UnsignedInteger32 u(long value) {
		return new UnsignedInteger32(value);
	}

	/** Adds the InstanceIDs of a batch to ids and returns the batch's size. */
	private static int add(EnumerateResponse<?> batch, List<String> ids) {
		int n = 0;
		for (; batch.getResponses().hasNext(); n++) {
			Object o = batch.getResponses().next();
			// Instance batches yield instances and path batches yield paths; either way the
			// InstanceID comes from the path.
			CIMObjectPath p = o instanceof CIMInstance ? ((CIMInstance) o).getObjectPath() : (CIMObjectPath) o;
			ids.add((String) p.getKeyValue("InstanceID"));
		}
		return n;
	}

	/**
	 * The timeout is in seconds, and maxObjects limits the first batch.
	 */
	private static EnumerateResponse<CIMInstance> open(long timeout, long maxObjects) throws Exception {
		return server().enumerateInstances(PRIVILEGE, true, null, null, null, u(timeout), false, u(maxObjects), admin());
	}

	static void assertRefused(int id, Op op) throws Exception {
		try {
			op.run();
			fail("no error " + id);
		} catch (WBEMException e) {
			assertEquals(e.getMessage(), id, e.getID());
		}
	}

	interface Op {
		void run() throws Exception;
	}

	@Test
	public void instancesComeInBatchesOfMaxObjectsUntilTheEnd() throws Exception {
		List<String> ids = new ArrayList<String>();
		// With 4 instances and at most 3 per batch, the enumeration ends after 3 + 1.
		EnumerateResponse<CIMInstance> batch = open(30, 3);
		assertEquals(3, add(batch, ids));
		assertFalse(batch.isEnd());
		batch = server().getInstancesWithPath(PRIVILEGE, batch.getContext(), u(3), admin());
		assertEquals(1, add(batch, ids));
		assertTrue(batch.isEnd());
		// A finished enumeration hands back no context.
		assertNull(batch.getContext());
		Collections.sort(ids);
		assertEquals(ALL, ids);
	}

	@Test
	public void pathsComeInBatchesOfMaxObjectsUntilTheEnd() throws Exception {
		List<String> ids = new ArrayList<String>();
		// an empty first batch keeps the context; a pull without maxObjects takes up to 100
		EnumerateResponse<CIMObjectPath> batch = server().enumerateInstancePaths(PRIVILEGE, null, null, u(30), false, u(0), admin());
		assertEquals(0, add(batch, ids));
		assertNotNull(batch.getContext());
		batch = server().getInstancePaths(PRIVILEGE, batch.getContext(), null, admin());
		assertEquals(4, add(batch, ids));
		assertTrue(batch.isEnd());
		Collections.sort(ids);
		assertEquals(ALL, ids);
	}

	@Test
	public void closedContextIsGone() throws Exception {
		// One of four is taken, so the context stays open until it is closed.
		final String context = open(30, 1).getContext();
		server().closeEnumeration(PRIVILEGE, context, admin());
		assertRefused(WBEMException.CIM_ERR_INVALID_ENUMERATION_CONTEXT, () -> server().getInstancesWithPath(PRIVILEGE, context, u(1), admin()));
		// Closing a context twice is refused like pulling on it.
		assertRefused(WBEMException.CIM_ERR_INVALID_ENUMERATION_CONTEXT, () -> server().closeEnumeration(PRIVILEGE, context, admin()));
	}

	@Test
	public void contextExpiresAfterItsOwnTimeout() throws Exception {
		// Both contexts stay open with 3 of 4 left; only the 1-second one is past its timeout when
		// the sweep runs.
		final String shortLived = open(1, 1).getContext();
		String longLived = open(60, 1).getContext();
		// the sweep runs every 10 seconds
		Thread.sleep(11500);
		assertRefused(WBEMException.CIM_ERR_INVALID_ENUMERATION_CONTEXT, () -> server().getInstancesWithPath(PRIVILEGE, shortLived, u(1), admin()));
		// The 60-second context still answers after the sweep.
		assertEquals(1, add(server().getInstancesWithPath(PRIVILEGE, longLived, u(1), admin()), new ArrayList<String>()));
	}

	/** The provider iterator behind a context is not reachable through WBEMServer: PullOperations is driven as JServer drives it. */
	@Test
	public void anEnumerationReleasesItsIteratorWhenItEndsOrFails() throws Exception {
		PullOperations pulls = new PullOperations();
		CloseableAddableIterator<CIMInstance> results = new CloseableAddableIterator<CIMInstance>();
		results.add(new CIMInstance(PRIVILEGE, new CIMProperty<?>[0]));
		results.add(new CIMInstance(PRIVILEGE, new CIMProperty<?>[0]));
		results.done();
		// The first batch takes one of two instances, and the pull of one takes the last and ends
		// the enumeration.
		String context = pulls.openInstanceWithPathEnumeration(results, u(1), u(30)).getContext();
		assertTrue(pulls.getMaxObjects(PRIVILEGE, context, u(1), OperationIteratorType.INSTANCEWITHPATH).isEnd());
		// Reaching the end closes the provider iterator.
		assertTrue(results.isClosed());
		CloseableAddableIterator<CIMObjectPath> failed = new CloseableAddableIterator<CIMObjectPath>();
		failed.setException(new WBEMException(WBEMException.CIM_ERR_FAILED));
		// The iterator's exception is raised from the open, and the iterator is closed even so.
		assertRefused(WBEMException.CIM_ERR_FAILED, () -> pulls.openInstancePathEnumeration(failed, u(1), u(30)));
		assertTrue(failed.isClosed());
	}

	@Test
	public void pullOfAnotherKindThanTheOpenIsRefused() throws Exception {
		final String context = open(30, 1).getContext();
		// The context was opened for instances with path, so pulling paths or instances of another
		// kind fails.
		assertRefused(WBEMException.CIM_ERR_FAILED, () -> server().getInstancePaths(PRIVILEGE, context, u(1), admin()));
		assertRefused(WBEMException.CIM_ERR_FAILED, () -> server().getInstances(PRIVILEGE, context, u(1), admin()));
	}

	@Test
	public void timeoutOutOfRangeIsRefused() throws Exception {
		// 0 and 61 fall just outside the accepted timeouts; 1, 30 and 60 are used as valid
		// elsewhere in these tests.
		assertRefused(WBEMException.CIM_ERR_INVALID_OPERATION_TIMEOUT, () -> open(0, 1));
		assertRefused(WBEMException.CIM_ERR_INVALID_OPERATION_TIMEOUT,
			() -> server().enumerateInstancePaths(PRIVILEGE, null, null, u(61), false, u(1), admin()));
	}

	@Test
	public void aFilterTheRepositoryCannotApplyIsRefused() throws Exception {
		// The new class has no provider, so the repository is asked to apply the query and cannot.
		SchemaOperationsTest.create("WS_FilterBook", null, "Id", "Pages");
		assertRefused(WBEMException.CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED, () -> server().enumerateInstances(interop("WS_FilterBook"), true, null,
			"WQL", "SELECT * FROM WS_FilterBook WHERE Pages > 300", u(30), false, u(10), admin()));
		// a Java provider that hands enumeration to the repository
		assertRefused(WBEMException.CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED, () -> server().enumerateInstancePaths(interop("WS_WindowsDomain"),
			"WQL", "SELECT * FROM WS_WindowsDomain WHERE Name = 'x'", u(30), false, u(10), admin()));
	}

	@Test
	public void continueOnErrorIsRefused() throws Exception {
		// continueOnError set to true is refused for both kinds of open.
		assertRefused(WBEMException.CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED,
			() -> server().enumerateInstances(PRIVILEGE, true, null, null, null, u(30), true, u(1), admin()));
		assertRefused(WBEMException.CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED,
			() -> server().enumerateInstancePaths(PRIVILEGE, null, null, u(30), true, u(1), admin()));
	}
}
