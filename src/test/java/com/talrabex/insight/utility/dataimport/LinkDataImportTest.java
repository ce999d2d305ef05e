/*
 * Tests LinkDataImport as wired by config/linkdata-import.xml. It exports link files to XML, edits
 * the XML, then imports. Valid edits must be merged into new link files in the output tree, while
 * schema errors are logged with their line and the original values of that file kept. It also
 * covers getElementValue on text and CDATA content, and the messages for missing intermediate
 * folders.
 */
package com.talrabex.insight.utility.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.utility.TestLinks;
import com.talrabex.insight.utility.dataexport.LinkDataExport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class LinkDataImportTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills the input, intermediate and output placeholders.
	 */
	private LinkDataImport dataImport(File input, File intermediate, File output)
	{
		return (LinkDataImport)TestLinks.bean("config/linkdata-import.xml", "linkDataImport",
			"import.input", input.getPath(), "import.intermediate", intermediate.getPath(),
			"import.output", output.getPath());
	}

	private void fails(LinkDataImport dataImport, String message)
	{
		try {
			dataImport.generate();
			fail();
		}
		catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void mergesEditedXmlIntoTheLinkFiles() throws Exception
	{
		// The XML is produced by a real export, so the import sees exactly the format the export
		// writes.
		File links = tmp.newFolder("links");
		File xml = new File(tmp.getRoot(), "xml");
		File imported = new File(tmp.getRoot(), "imported");
		TestLinks.write(new File(links, "a.link"), TestLinks.linkData(1));
		TestLinks.write(new File(links, "sub/b.link"), TestLinks.linkData(2));
		((LinkDataExport)TestLinks.bean("config/linkdata-export.xml", "linkDataExport",
			"export.input", links.getPath(), "export.output", xml.getPath(),
			"export.override.institutionID", "")).generate();

		Path a = new File(xml, "a.xml").toPath();
		// Edits three values in a.xml: the object ID, the note text and the author.
		String edited = new String(Files.readAllBytes(a), "UTF-8")
			.replace("<objectID>1<", "<objectID>555<")
			.replace("[CDATA[a note]]", "[CDATA[edited note]]")
			.replace("[CDATA[Ann]]", "[CDATA[Bob]]");
		Files.write(a, edited.getBytes("UTF-8"));
		Path b = new File(xml, "sub/b.xml").toPath();
		// A non-numeric imageID makes b.xml fail schema validation.
		edited = new String(Files.readAllBytes(b), "UTF-8").replace("<imageID>0<", "<imageID>seven<");
		Files.write(b, edited.getBytes("UTF-8"));

		// validation problems are logged by the document reader with their line
		StringWriter log = new StringWriter();
		// Captures the document reader's log. The appender is removed in finally so later tests do
		// not write into it.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(LinkDataDocumentReader.class.getName()).addAppender(appender);
		try {
			dataImport(links, xml, imported).generate();
		}
		finally {
			Logger.getLogger(LinkDataDocumentReader.class.getName()).removeAppender(appender);
		}
		assertTrue(log.toString().contains("lune Number: 9, message: cvc-type.3.1.3: The value 'seven' of element 'imageID' is not valid."));
		for (String line : log.toString().split("\\R")) {
			assertTrue(line, line.startsWith("ERROR - lune Number: 9,"));
		}

		AnnotationLinkData data = (AnnotationLinkData)TestLinks.read(new File(imported, "a.link"));
		assertEquals(555, data.getObjectID());
		assertEquals("edited note", data.getText());
		assertEquals("Bob", data.getAuthorshipInfo().getAuthor());
		// Fields left unedited keep their values through export and import.
		assertEquals("INST", data.getInstitutionID());
		assertEquals("ann1", data.getAuthorshipInfo().getUsername());
		// b.sub's link keeps its original values: object ID 2, image ID 0 and the unedited note.
		data = (AnnotationLinkData)TestLinks.read(new File(imported, "sub/b.link"));
		assertEquals(2, data.getObjectID());
		assertEquals(0, data.getImageID());
		assertEquals("a note", data.getText());
		// The angle brackets and ampersand survive the CDATA and escaping round trip.
		assertEquals("Group <1>", data.groupName);
		assertEquals("C&1", data.getCollectionID());
	}

	@Test
	public void elementValuesTakeIdsFromTextAndFieldsFromCdata() throws Exception
	{
		// objectID holds plain text; text holds a CDATA section between newline text nodes.
		String xml = "<r><objectID>12</objectID><text>\n<![CDATA[note]]>\n</text></r>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		// The node type selects which kind of child node supplies the value.
		assertEquals("12", LinkDataImport.getElementValue(doc, "objectID", org.w3c.dom.Node.TEXT_NODE));
		// objectID has no CDATA child, so the result is null.
		assertNull(LinkDataImport.getElementValue(doc, "objectID", org.w3c.dom.Node.CDATA_SECTION_NODE));
		// The CDATA value is found even with whitespace text around it.
		assertEquals("note", LinkDataImport.getElementValue(doc, "text", org.w3c.dom.Node.CDATA_SECTION_NODE));
		// An absent element gives null, not an exception.
		assertNull(LinkDataImport.getElementValue(doc, "missing", org.w3c.dom.Node.TEXT_NODE));
	}

	@Test
	public void missingIntermediateFoldersStopTheImport() throws Exception
	{
		File links = tmp.newFolder("links");
		File xml = tmp.newFolder("xml");
		File imported = new File(tmp.getRoot(), "imported");
		// Only sub/b.link exists, and the xml folder has no sub folder.
		TestLinks.write(new File(links, "sub/b.link"), TestLinks.linkData(2));

		// The message is the constant followed by the canonical path of the missing subfolder.
		fails(dataImport(links, xml, imported), LinkDataImport.INTERMEDIATE_DOES_NOT_EXIST_FOR_IMPORT
			+ xml.getCanonicalPath() + File.separator + "sub");
		// When the intermediate folder itself is missing, the message is the constant alone.
		fails(dataImport(links, new File(tmp.getRoot(), "gone"), imported),
			LinkDataImport.INTERMEDIATE_DOES_NOT_EXIST_FOR_IMPORT);
	}
}
