/*
 * Tests InsightObjectReader. The first test checks that a link file whose class names were
 * rewritten to another package still reads back as AnnotationLinkData with its values intact. The
 * second checks the reader's own error text when read is called before init, and when init runs on
 * a file that does not exist.
 */
package com.talrabex.insight.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talrabex.insight.server.links.AnnotationLinkData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InsightObjectReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The cast fails if the object came back as any other class.
	 */
	private void assertValues(Object obj)
	{
		AnnotationLinkData data = (AnnotationLinkData)obj;
		assertEquals("INST", data.getInstitutionID());
		assertEquals(42, data.getObjectID());
		assertEquals("a note", data.getText());
		assertEquals("Ann", data.getAuthorshipInfo().getAuthor());
		assertEquals("ann1", data.getAuthorshipInfo().getUsername());
	}

	@Test
	public void readsClassesWrittenUnderAnotherPackage() throws Exception
	{
		File f = TestLinks.write(tmp.newFile(), TestLinks.linkData(42));
		// ISO-8859-1 maps each byte to one char and back unchanged, so the binary stream survives
		// the round trip through a String.
		String bytes = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		// Both package segments are six characters, so the length prefixes of the class names in
		// the stream stay correct.
		String moved = bytes.replace("server.links.", "server.olden.");
		// Every occurrence must be replaced, so that reading has to fall back to resolving each
		// class by its simple name.
		assertFalse(moved.contains("server.links."));
		Files.write(f.toPath(), moved.getBytes(StandardCharsets.ISO_8859_1));

		Object obj = TestLinks.read(f);
		// assertSame shows the class was resolved into the links package.
		assertSame(AnnotationLinkData.class, obj.getClass());
		assertValues(obj);
	}

	@Test
	public void failsWithItsOwnMessages() throws Exception
	{
		InsightObjectReader reader = new InsightObjectReader();
		try {
			// read before init must throw.
			reader.read();
			fail();
		}
		catch (Exception e) {
			assertEquals("Error: InsightObjectReader: read(): Need to call init().", e.getMessage());
		}
		// Takes a File here, while TestLinks passes a path String.
		reader.setResource(new File(tmp.getRoot(), "missing.link"));
		try {
			reader.init();
			fail();
		}
		catch (Exception e) {
			// The message carries only the file name, not the full path.
			assertEquals("Error: InsightObjectReader: init(): Specified file does not exist: missing.link", e.getMessage());
		}
	}
}
