/*
 * Tests LinkDataExport as wired by config/linkdata-export.xml. A tree of link files becomes a
 * mirrored tree of .xml files with the institution ID overridden, and a file holding anything
 * other than link data produces no XML. Two XML writers open at once each write only to their own
 * file. A missing input stops the export with its message, before any output folder is created.
 */
package com.talrabex.insight.utility.dataexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.utility.TestLinks;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkDataExportTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills the three placeholders the export configuration needs.
	 */
	private LinkDataExport export(File input, File output, String institutionID)
	{
		return (LinkDataExport)TestLinks.bean("config/linkdata-export.xml", "linkDataExport",
			"export.input", input.getPath(), "export.output", output.getPath(),
			"export.override.institutionID", institutionID);
	}

	@Test
	public void writesTheMirroredTreeWithOverride() throws Exception
	{
		File links = tmp.newFolder("links");
		// The output folder is not created here; the export has to create it, including sub.
		File xml = new File(tmp.getRoot(), "xml");
		TestLinks.write(new File(links, "a.link"), TestLinks.linkData(1));
		TestLinks.write(new File(links, "sub/b.link"), TestLinks.linkData(2));
		// This file holds a String instead of link data, so no other.xml is expected.
		TestLinks.write(new File(links, "other.link"), "not link data");

		export(links, xml, "Sample").generate();

		String a = new String(Files.readAllBytes(new File(xml, "a.xml").toPath()), "UTF-8");
		// The override "Sample" replaces the stored INST.
		assertTrue(a.contains("<institutionID>Sample</institutionID>"));
		// The ampersand from C&1 must be escaped in plain element text.
		assertTrue(a.contains("<collectionID>C&amp;1</collectionID>"));
		assertTrue(a.contains("<objectID>1</objectID>"));
		// The group name is wrapped in CDATA, so its angle brackets stay unescaped.
		assertTrue(a.contains("<![CDATA[Group <1>]]>"));
		// The userName value goes on the next line, after the writer's line separator and four
		// spaces of indentation.
		assertTrue(a.contains("<userName>" + LinkDataXMLWriterImpl.line + "    <![CDATA[ann1]]>"));
		String b = new String(Files.readAllBytes(new File(xml, "sub/b.xml").toPath()), "UTF-8");
		assertTrue(b.contains("<objectID>2</objectID>"));
		assertFalse(new File(xml, "other.xml").exists());
	}

	@Test
	public void eachWriterWritesItsOwnFile() throws Exception
	{
		// Both writers are initialised before either writes; if they shared output state, the
		// first write would land in second.xml.
		LinkDataXMLWriterImpl first = new LinkDataXMLWriterImpl();
		LinkDataXMLWriterImpl second = new LinkDataXMLWriterImpl();
		first.setResource(new File(tmp.getRoot(), "first.xml"));
		second.setResource(new File(tmp.getRoot(), "second.xml"));
		first.init();
		second.init();
		first.write(TestLinks.linkData(1));
		first.close();
		second.close();

		String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "first.xml").toPath()), "UTF-8");
		assertTrue(text.contains("<objectID>1</objectID>"));
		// Expects nothing in second.xml. File.length also gives 0 for a file that does not exist,
		// so this alone does not show the file was created.
		assertEquals(0, new File(tmp.getRoot(), "second.xml").length());
	}

	@Test
	public void missingInputStopsWithItsMessage() throws Exception
	{
		File xml = new File(tmp.getRoot(), "xml");
		try {
			// An empty override is passed here.
			export(new File(tmp.getRoot(), "nowhere"), xml, "").generate();
			fail();
		}
		catch (Exception e) {
			// The message uses the input path exactly as given.
			assertEquals("The specified input resource does not exist: nowhere", e.getMessage());
		}
		// Failing on input must leave no output folder behind.
		assertFalse(xml.exists());
	}
}
