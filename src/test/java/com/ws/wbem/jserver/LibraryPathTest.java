/*
 * Checks that creating a WS_WBEMServerLibraryPath instance adds a directory to the class loader
 * the server runs in, and that deleting the instance removes it again. The test builds that loader
 * with JWBEMServer.serverLoader from its own class path and loads Driver through it. Driver and
 * the server classes it uses therefore resolve in that loader, not in the test's loader. Driver
 * returns what it observed as one space-separated string, which a single assertion compares.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.interop;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;

import com.ws.wbem.jserver.services.JServerClasspathService;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;

import org.junit.Test;

public class LibraryPathTest {
	/** Runs the server in a JServerClassLoader, as JWBEMServer.main does, and adds a library path to it. */
	public static class Driver implements Callable<String> {
		@Override
		public String call() throws Exception {
			File lib = Files.createTempDirectory("lib").toFile();
			lib.deleteOnExit();
			// deleteOnExit deletes in reverse order of registration, so the file goes before its
			// directory and the directory can then be deleted empty.
			new File(lib, "library.txt").deleteOnExit();
			Files.write(new File(lib, "library.txt").toPath(), "x".getBytes());
			ClassLoader loader = server().getClass().getClassLoader();
			// This gives "JServerClassLoader false", because library.txt is not yet on the
			// loader's path.
			String before = loader.getClass().getSimpleName() + " " + (loader.getResource("library.txt") != null);
			CIMObjectPath path = server().createInstance(new CIMInstance(interop("WS_WBEMServerLibraryPath"), new CIMProperty<?>[] {
				new CIMProperty<String>("URL", CIMDataType.STRING_T, lib.toURI().toString(), true)}), admin());
			// After the instance is created, the resource is found through the same loader, which
			// appends "true".
			String after = before + " " + (loader.getResource("library.txt") != null);
			// the class path service finds the path it added when asked to remove it
			Method update = JServerClasspathService.class.getDeclaredMethod("updateclasspath", String.class, boolean.class);
			update.setAccessible(true);
			// updateclasspath is private, so it is reached by reflection on the service registered
			// as "Classpath".
			after += " " + update.invoke(JServerServiceAdapterFactory.getService("Classpath"), lib.toURI().toString(), false);
			server().deleteInstance(path, admin());
			// After the delete, no library path instance is left, which gives the final "false".
			return after + " " + server().enumerateInstances(interop("WS_WBEMServerLibraryPath"), true, null, admin()).hasNext();
		}
	}

	@Test
	public void aLibraryPathExtendsTheServersClassPathAndIsDeleted() throws Exception {
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		// Each class path entry is turned into a file URI string before it is passed to
		// serverLoader.
		for (int i = 0; i < classPath.length; i++) classPath[i] = new File(classPath[i]).toURI().toString();
		// The cast works because Callable comes from the platform and is shared by both loaders,
		// while Driver itself is loaded by the server loader.
		Callable<?> driver = (Callable<?>) JWBEMServer.serverLoader(null, classPath).loadClass(Driver.class.getName())
			.getConstructor().newInstance();
		assertEquals("JServerClassLoader false true true false", driver.call());
	}
}
