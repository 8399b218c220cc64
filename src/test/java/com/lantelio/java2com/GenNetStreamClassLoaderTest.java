/*
 * Builds a jar and a class folder at run time, each holding one freshly compiled class, and checks
 * GenNetClassLoader against them. Classes must load from both, with the jar's class coming from a
 * GenNetStreamClassLoader and the jar recorded as the first loaded path. The jar class's loader
 * must also serve the jar's resources, and a name found in neither place must raise
 * ClassNotFoundException.
 */
package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Test;

public class GenNetStreamClassLoaderTest {
	/** Compiles the class into the folder and gives its class file's path there. */
	static String compile(File folder, String pkg, String name) throws IOException {
		File src = new File(folder, name + ".java");
		Writer w = Files.newBufferedWriter(src.toPath());
		w.write("package " + pkg + "; public class " + name + " {}");
		w.close();
		// The system compiler returns 0 on success; -d writes the class file under folder/pkg as
		// its only file, so listFiles()[0] is that file, and the path returned uses '/' as jar
		// entry names do.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", folder.getPath(), src.getPath()));
		src.delete();
		File out = new File(folder, pkg).listFiles()[0];
		return pkg + "/" + out.getName();
	}

	@Test
	public void loadsClassesFromAJarAndAFolder() throws Exception {
		File dir = Files.createTempDirectory("j2c").toFile();
		File jarDir = new File(dir, "j"), folder = new File(dir, "f"), jar = new File(dir, "t.jar");
		jarDir.mkdir();
		folder.mkdir();
		String entry = compile(jarDir, "qa", "InJar");
		compile(folder, "qb", "InFolder");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry(entry));
		out.write(Files.readAllBytes(new File(jarDir, entry).toPath()));
		out.close();

		// The jar is listed first, so getLoadedPaths()[0] must be its path.
		GenNetClassLoader.createClassLoader(new String[] { jar.getPath(), folder.getPath() });
		Class inJar = GenNetClassLoader.getClassForName("qa.InJar");
		assertTrue(inJar.getClassLoader() instanceof GenNetStreamClassLoader);
		assertEquals("qb.InFolder", GenNetClassLoader.getClassForName("qb.InFolder").getName());
		assertEquals(jar.getPath(), GenNetClassLoader.getLoadedPaths()[0]);

		Enumeration urls = inJar.getClassLoader().getResources(entry);
		assertTrue(((URL) urls.nextElement()).toString().endsWith(entry));
		try {
			GenNetClassLoader.getClassForName("qa.Missing");
			fail();
		} catch (ClassNotFoundException expected) {
		}
	}
}
