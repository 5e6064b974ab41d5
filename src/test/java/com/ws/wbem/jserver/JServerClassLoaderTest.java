package com.ws.wbem.jserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JServerClassLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsFromTheBaseDirectoryItsEntriesAndOnesAddedLater() throws Exception {
		new File(tmp.newFolder("lib"), "a.txt").createNewFile();
		new File(tmp.newFolder("extra"), "b.txt").createNewFile();
		JServerClassLoader loader = new JServerClassLoader(tmp.getRoot().getPath(), new String[] { "lib" }, null);
		assertNotNull(loader.getResource("lib/a.txt"));
		assertNotNull(loader.getResource("a.txt"));
		assertNull(loader.getResource("b.txt"));
		loader.addToClassPath("extra");
		assertNotNull(loader.getResource("b.txt"));
	}
}
