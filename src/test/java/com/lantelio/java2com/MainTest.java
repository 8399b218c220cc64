package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import com.lantelio.jintegra.Version;

import org.junit.Test;

public class MainTest {
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		return out.toString();
	}

	/** Runs Main in a JVM of its own (it ends with System.exit); gives {stdout, stderr}. */
	private static String[] run(String arg) throws Exception {
		// Runs the current JVM's java, with the location Main was loaded from as the whole class
		// path.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				Main.class.getName(), arg).start();
		String out = read(p.getInputStream()), err = read(p.getErrorStream());
		// Main exits with 0 even after an error it reports.
		assertEquals(0, p.waitFor());
		return new String[] { out, err };
	}

	@Test
	public void aWrongArgumentCountPrintsTheUsage() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// With a wrong argument count Main prints the usage and returns without exiting, so it
			// can run in this JVM.
			Main.main(new String[] { "a", "b" });
		} finally {
			System.setOut(old);
		}
		// The usage text is translated with the version filled in and ends with one line
		// separator.
		assertEquals(Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion()) + System.lineSeparator(),
				out.toString());
	}

	@Test
	public void aMissingSettingsFileIsReported() throws Exception {
		String[] r = run(new File("no-such-settings-file").getAbsolutePath());
		// The report goes to stderr only.
		assertEquals("", r[0]);
		assertEquals(Messages.SETTINGS_FILE_NOT_EXIST + System.lineSeparator(), r[1]);
	}

	/**
	 * A settings file naming a jar: the analysis starts over the jar's entries and stops on the
	 * hidden class-file extension (Main.analyzeClasses): the entry name is taken as the class name.
	 */
	@Test
	public void aSettingsFileStartsTheAnalysisOfItsJar() throws Exception {
		File dir = Files.createTempDirectory("j2c").toFile(), jar = new File(dir, "t.jar"), s = new File(dir, "s");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// This entry has no class-file extension, so its name q/R is taken as the class name q.R.
		out.putNextEntry(new ZipEntry("q/R"));
		out.close();
		// Section f lists the jar as class path. The second run leaves it out and fails the same
		// way.
		Files.write(s.toPath(), ("<s><a>" + jar + "</a><b/><c/><d/><e/><f>" + jar + "</f></s>").getBytes());
		String[] r = run(s.getPath());
		// The failure is printed to stdout as the exception class and message, and the run still
		// exits with 0.
		assertEquals(ClassNotFoundException.class.getName() + ": q.R" + System.lineSeparator(), r[0]);
		// without a class path section there is no extra loader to ask
		Files.write(s.toPath(), ("<s><a>" + jar + "</a><b/><c/><d/><e/></s>").getBytes());
		assertEquals(ClassNotFoundException.class.getName() + ": q.R" + System.lineSeparator(), run(s.getPath())[0]);
	}
}
