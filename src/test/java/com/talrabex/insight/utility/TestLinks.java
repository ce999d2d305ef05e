/*
 * Shared test helpers. linkData builds a populated AnnotationLinkData. write and read round-trip
 * objects through InsightObjectWriter and InsightObjectReader, using the order setResource, then
 * init, then write or read, then close. bean loads an XML bean definition and fills its
 * placeholders from key and value pairs before creating the named bean.
 */
package com.talrabex.insight.utility;

import com.talrabex.insight.server.links.AnnotationLinkData;

import java.io.File;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

/**
 * Test helper: link files written and read as the programs do, and beans wired as their main does.
 */
public class TestLinks
{
	/**
	 * The values include an ampersand and angle brackets to exercise escaping and CDATA. imageID,
	 * vcID and the group code key stay at their defaults.
	 */
	public static AnnotationLinkData linkData(long objectID)
	{
		AnnotationLinkData data = new AnnotationLinkData();
		data.institutionID = "INST";
		data.collectionID = "C&1";
		data.objectIDLong = objectID;
		data.groupName = "Group <1>";
		data.setText("a note");
		data.getAuthorshipInfo().setAuthor("Ann");
		data.getAuthorshipInfo().setEmail("ann@example.org");
		data.getAuthorshipInfo().setUsername("ann1");
		return data;
	}

	public static File write(File f, Object obj) throws Exception
	{
		// Creates missing folders so nested paths such as sub/b.link can be written; f must have a
		// parent.
		f.getParentFile().mkdirs();
		InsightObjectWriter writer = new InsightObjectWriter();
		writer.setResource(f);
		// init has to run before write.
		writer.init();
		writer.write(obj);
		writer.close();
		return f;
	}

	public static Object read(File f) throws Exception
	{
		InsightObjectReader reader = new InsightObjectReader();
		reader.setResource(f.getPath());
		reader.init();
		// close runs in finally even when read throws.
		try {
			return reader.read();
		}
		finally {
			reader.close();
		}
	}

	/**
	 * The bean from a config/ file, its placeholders filled from the given key and value pairs.
	 */
	public static Object bean(String configFile, String name, String... keysAndValues)
	{
		// The path is resolved against the working directory.
		XmlBeanFactory bf = new XmlBeanFactory(new FileSystemResource(configFile));
		Properties properties = new Properties();
		// Arguments are taken in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		cfg.setProperties(properties);
		// Placeholders are replaced here, before getBean creates the bean, so property values
		// reach its fields.
		cfg.postProcessBeanFactory(bf);
		return bf.getBean(name);
	}
}
