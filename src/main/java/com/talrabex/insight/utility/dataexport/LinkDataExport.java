/*
 * Exports serialized link data as XML, turning a source file or directory tree into a matching
 * tree under a destination directory. generate() checks both resources and creates the
 * destination, then either walks the source tree or exports the single file. Each file goes to
 * exportLinkData, which points the shared insightReader at it and reads one object. If that object
 * is an AnnotationLinkData, exportLinkData passes it to write(), which points the shared
 * insightWriter at the target .xml path. Both reader and writer must be set before generate(), and
 * each is reused per file through setResource, init, read or write, and close.
 */
package com.talrabex.insight.utility.dataexport;

import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.utility.InsightGenerator;
import com.talrabex.insight.utility.InsightReader;
import com.talrabex.insight.utility.InsightWriter;

import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

/** 
 * <p><b>LinkDataExport</b> exports serialized link data.
 * <p>Simply it does two things:
 * <p>  a. reads AnnotationLinkData objects and
 * <p>  b. write it as an XML file
 * <p>This is a generic object reading an Object file and write it as something else (e.g. XML).
 * Note that only AnnotationLinkData object can be read in this version.
 * </p>
 * 
 * <p>Format of XML for serialized objects of Link Data</p>
 * <p>
 * &lt;?xml version='1.0' encoding='utf-8'?&gt;<br>
 * &lt;luna-linkdata<br>
 *     xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"<br>
 *     xsi:noNamespaceSchemaLocation="schema/linkdata.xsd"<br>
 * &gt;<br>
 *    &lt;institutionID&gt;&lt;/institutionID&gt;<br>
 *    &lt;collectionID&gt;&lt;/collectionID&gt;<br>
 *    &lt;vcID&gt;&lt;/vcID&gt;<br>
 *    &lt;objectID&gt;&lt;/objectID&gt;<br>
 *    &lt;imageID&gt;&lt;/imageID&gt;<br>
 *    &lt;groupName&gt;&lt;/groupName&gt;<br>
 *    &lt;groupCodeKey&gt;&lt;/groupCodeKey&gt;<br>
 *    &lt;groupSignature&gt;&lt;/groupSignature&gt;<br>
 *    &lt;text&gt;&lt;/text&gt;<br>
 *    &lt;linkAuthorshipInfo&gt;<br>
 *      &lt;author&gt;&lt;/author&gt;<br>
 *      &lt;subject&gt;&lt;/subject&gt;<br>
 *      &lt;category&gt;&lt;/category&gt;<br>
 *      &lt;organization&gt;&lt;/organization&gt;<br>
 *      &lt;email&gt;&lt;/email&gt;<br>
 *      &lt;userName&gt;&lt;/userName&gt;<br>
 *    &lt;/linkAuthorshipInfo&gt;<br>
 * &lt;/luna-linkdata&gt;<br>
 * </p>
 */
public class LinkDataExport implements InsightGenerator {
	
	protected static Category logger = Logger.getLogger(LinkDataExport.class.getName());
	public String EXPORT_INPUT_RESOURCE_NOT_SPECIFIED = "Input resource is not specified for export.";
	public String EXPORT_OUTPUT_RESOURCE_NOT_SPECIFIED = "Output resource is not specified for export.";
	public String COULD_NOT_CREATE_DEST_DIR = "Could not create the destination.";
	public String SOURCE_DOES_NOT_EXIST = "The specified input resource does not exist:";
	public String LINKDATA_NULL = "LinkData is null.";
	public String XML_FILE_NAME_NOT_SPECIFIED = "XML file name is not specified for output.";
	public String NO_FILES_IN_DIR = "There is no file in the directory.";
	public static String CHECK_THE_FILE = "Check the file:";
	public static String CHECK_THE_DIRECTORY = "Check the directory:";
	public String SKIPPED_NON_ANNOTATION_LINK_DATA = "Skipped non Annotation Link Data:";
	
	/**
	 * A resource used as an input.  In this version it is either a single .link file or a directory containing them.
	 *
	 */
	protected Object inputResource = null;
	/**
	 * Destination directory for the exported XML; like inputResource it is used through its
	 * toString() form.
	 */
	protected Object outputResource = null;
	
	public InsightReader insightReader = null;
	public InsightWriter insightWriter = null;
	
	public LinkDataExport() {
	}

	/**
	 * Main generation logic is implemented within this method.
	 *
	 */
	public void generate() throws Exception {
		if (inputResource == null) {
			throw new Exception(EXPORT_INPUT_RESOURCE_NOT_SPECIFIED);
		}
		if (outputResource == null) {
			throw new Exception(EXPORT_OUTPUT_RESOURCE_NOT_SPECIFIED);
		}
		// Both resources are read through toString(), so either a File or a String path works
		// here.
		File source = new File(inputResource.toString());
		File destinationDir = new File(outputResource.toString());
	
		if (source != null && source.exists()) {
			// Missing destination directories, parents included, are created first, and a failed
			// mkdirs() aborts the run before any file is read.
			if (!destinationDir.exists()) {
				boolean isCreated = destinationDir.mkdirs();
				if (! isCreated) {
					throw new Exception(COULD_NOT_CREATE_DEST_DIR + outputResource.toString());
				}
			}		
			// A directory is walked recursively so that its subdirectories are mirrored, while a
			// plain file is exported straight into destinationDir. For example, a source in/
			// holding a/n.link gives out/a/n.xml.
			if (source.isDirectory()) {
				generate(source, destinationDir);
			}
			else {
				//Source is the file containing a serialized object.
				exportLinkData(source, destinationDir);
			}
		}
		else {
			throw new Exception(SOURCE_DOES_NOT_EXIST + " " + source.getName());
		}
	}

	/**
	 * Creates a same-named subdirectory under destinationDir for each subdirectory, if it is
	 * absent, and passes every other entry to exportLinkData. A missing parentDir returns quietly.
	 * File.list() returns null when the path cannot be listed as a directory, and that case is
	 * raised as an error. Entries are handled in whatever order list() gives, which is not
	 * guaranteed to be sorted.
	 */
	protected void generate(File parentDir, File destinationDir) throws Exception {
		if (parentDir.exists() == false) {
			return;
		}
		String[] filesAndDirs = parentDir.list();

		if (filesAndDirs == null) {
			throw new Exception(NO_FILES_IN_DIR);
		}
		for (int i = 0; i < filesAndDirs.length; i++) {
			String fileStr = filesAndDirs[i];
			logger.debug("export: file: " + fileStr);
 			if (fileStr != null) {
				// The source side uses parentDir's path as given, while the destination side below
				// uses the canonical path of destinationDir.
				File f = new File(parentDir + File.separator + fileStr);
				if (f.isDirectory()) {
					logger.debug("file: " + fileStr + " is a directory.");
					String destinationSubDirectoryPath = destinationDir.getCanonicalFile() +
							File.separator + fileStr;
					File destinationSubDir = new File(destinationSubDirectoryPath);
					if (destinationSubDir.exists() == false) {
						boolean isCreated = destinationSubDir.mkdirs();
						if (isCreated == false) {
							throw new Exception(COULD_NOT_CREATE_DEST_DIR + destinationSubDirectoryPath);
						}
					}//not exists.
					this.generate(f, destinationSubDir);
				}//if directory
				else {
					exportLinkData(f, destinationDir);
				}
 			}//if
		}//for
	}

	/**
	 * Reads only the first object in objectFile. Any object that is not an AnnotationLinkData is
	 * logged at info level and skipped without failing the run. The finally block closes the
	 * shared reader even when init(), read() or the write throws, so it is released before the
	 * next file.
	 */
	protected void exportLinkData(File objectFile, File destinationDir) throws Exception {
		if (objectFile == null) {
			throw new Exception("LinkDataExport : " + 
				CHECK_THE_FILE + " " + objectFile);
		}
		if (destinationDir == null) {
			throw new Exception("LinkDataExport: " + CHECK_THE_DIRECTORY + " " + destinationDir);
		}
		insightReader.setResource(objectFile);
		
		AnnotationLinkData data = null;
		
		try {
			insightReader.init();
			Object obj = insightReader.read();
			if (destinationDir == null) {
				throw new Exception("LinkDataExport: " + CHECK_THE_DIRECTORY + " " + destinationDir);
			}
			if (obj != null && obj instanceof AnnotationLinkData) {
				data = (AnnotationLinkData)obj;
				String filename = null;
				String objectFilename = objectFile.getName();
				if (objectFilename != null) {
					// The output name is the text before the last ".link" plus ".xml": "note.link"
					// gives index 4 and "note.xml", and "a.link.bak" gives index 1 and "a.xml". A
					// name without ".link" returns early and writes nothing, but finally still
					// closes the reader.
					int index = objectFilename.lastIndexOf(".link");
					if (index < 0) {
						return;
					}
					filename = objectFilename.substring(0, index) + ".xml";
					write(data, destinationDir.getAbsolutePath() + File.separator + filename);
				}
				logger.debug("exportLinkDataInXML: filename: " + filename);
			}
			else {
				// log skipping
				logger.info(SKIPPED_NON_ANNOTATION_LINK_DATA + " " + objectFile.getAbsolutePath());
			}
		}
		finally {
			insightReader.close();
		}
	}

	public InsightReader getInsightReader()
	{
		return insightReader;
	}

	public InsightWriter getInsightWriter()
	{
		return insightWriter;
	}

	public void setInsightReader(InsightReader reader)
	{
		this.insightReader = reader;
	}

	public void setInsightWriter(InsightWriter writer)
	{
		this.insightWriter = writer;
	}

	public void setInputResource(Object resource)
	{
		this.inputResource = resource;
	}

	public Object getInputResource()
	{
		return inputResource;
	}

	public void setOutputResource(Object resource)
	{
		outputResource = resource;
	}

	public Object getOutputResource()
	{
		return outputResource;
	}
		
	/**
	 * Rejects null data and a null or empty name, then writes one record to filename through
	 * insightWriter. The writer is closed in finally, so a failing init(), write() or flush()
	 * still releases it before the exception propagates.
	 */
	protected void write(AnnotationLinkData data, String filename) throws Exception
	{
		logger.debug("writeToXMLFile");

		if (data == null) {
			throw new Exception(LINKDATA_NULL);
		}
		if (filename == null || filename.length() == 0) {
			throw new Exception(XML_FILE_NAME_NOT_SPECIFIED);
		}
		insightWriter.setResource(filename);

		try {
			insightWriter.init();
			insightWriter.write(data);
			insightWriter.flush();
		}
		finally {
			insightWriter.close();
		}
	}

	/**
	 * Command-line entry point that builds a Spring bean factory from config/linkdata-export.xml,
	 * both paths being relative to the working directory. It fetches the bean named linkDataExport
	 * and runs generate(). That bean must carry its resources, reader and writer from the
	 * configuration. Any exception is logged, its stack trace is printed, and main then returns
	 * normally.
	 */
	public static void main(String[] args)
	{
		logger.info("Starting LinkDataExport");
		String configFile = "config/linkdata-export.xml";

		try {
			XmlBeanFactory bf = new XmlBeanFactory(new FileSystemResource(configFile));
			PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
			cfg.setLocation(new FileSystemResource("config/linkData.properties"));
			// Placeholders are resolved from the properties file before getBean, so the bean is
			// built with the substituted values.
			cfg.postProcessBeanFactory(bf);

			if (bf == null) {
				throw new Exception("Cannot find the configuration: " + configFile);
			}
			LinkDataExport export = (LinkDataExport)bf.getBean("linkDataExport");
			export.generate();
			logger.info("inputResource: " + export.getInputResource());
			logger.info("outputResouce: " + export.getOutputResource());
			logger.info("LinkDataExport exited");
		}
		catch (Exception e) {
			logger.error("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
