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

	private AnnotationLinkData linkData()
	{
		AnnotationLinkData data = new AnnotationLinkData();
		data.institutionID = "INST";
		data.objectIDLong = 42;
		data.setText("a note");
		data.getAuthorshipInfo().setAuthor("Ann");
		data.getAuthorshipInfo().setUsername("ann1");
		return data;
	}

	private File writeObject(Object obj) throws Exception
	{
		File f = tmp.newFile();
		InsightObjectWriter writer = new InsightObjectWriter();
		writer.setResource(f);
		writer.init();
		writer.write(obj);
		writer.close();
		return f;
	}

	private AnnotationLinkData readObject(File f) throws Exception
	{
		InsightObjectReader reader = new InsightObjectReader();
		reader.setResource(f.getPath());
		reader.init();
		try {
			return (AnnotationLinkData)reader.read();
		}
		finally {
			reader.close();
		}
	}

	private void assertValues(AnnotationLinkData data)
	{
		assertEquals("INST", data.getInstitutionID());
		assertEquals(42, data.getObjectID());
		assertEquals("a note", data.getText());
		assertEquals("Ann", data.getAuthorshipInfo().getAuthor());
		assertEquals("ann1", data.getAuthorshipInfo().getUsername());
	}

	@Test
	public void readsBackWhatTheWriterWrote() throws Exception
	{
		assertValues(readObject(writeObject(linkData())));
	}

	@Test
	public void readsClassesWrittenUnderAnotherPackage() throws Exception
	{
		File f = writeObject(linkData());
		String bytes = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		String moved = bytes.replace("server.links.", "server.olden.");
		assertFalse(moved.contains("server.links."));
		Files.write(f.toPath(), moved.getBytes(StandardCharsets.ISO_8859_1));

		AnnotationLinkData data = readObject(f);
		assertSame(AnnotationLinkData.class, data.getClass());
		assertValues(data);
	}

	@Test
	public void failsWithItsOwnMessages() throws Exception
	{
		InsightObjectReader reader = new InsightObjectReader();
		try {
			reader.read();
			fail();
		}
		catch (Exception e) {
			assertEquals("Error: InsightObjectReader: read(): Need to call init().", e.getMessage());
		}
		reader.setResource(new File(tmp.getRoot(), "missing.link"));
		try {
			reader.init();
			fail();
		}
		catch (Exception e) {
			assertEquals("Error: InsightObjectReader: init(): Specified file does not exist: missing.link", e.getMessage());
		}
	}
}
