/*
 * Rebuilds serialized link-data files, overlaying values read from matching XML files. generate()
 * needs three resources: the input (one file or a directory tree of serialized objects), an
 * intermediate directory of XML files, and an output directory, which is created if missing. It
 * walks the input tree recursively, mirroring each subdirectory in the intermediate and output
 * trees. For every file, insightReader deserializes the object. If it is an AnnotationLinkData,
 * the XML file with the same base name is loaded through the intermediate reader, its element
 * values are copied in, and the result is written through insightWriter under the original name.
 * The readers and writer are injected through setters (main uses a Spring bean factory) and are
 * reused for every file.
 */
package com.talrabex.insight.utility.dataimport;

import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.utility.InsightReader;
import com.talrabex.insight.utility.InsightWriter;

import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkDataImport implements DataImport
{
	public static String ERROR = "Error: ";
	public static String IMPORT_INPUT_RESOURCE_NOT_SPECIFIED = "Input resource (serialized objects) for import is not specified.";
	public static String IMPORT_OUTPUT_RESOURCE_NOT_SPECIFIED = "Output resource is not specified.";
	public static String IMPORT_INTERMEDIATE_RESOURCE_NOT_SPECIFIED = "Intermediate (XML files) resource is not specified.";
	public static String COULD_NOT_CREATE_IMPORT_DEST_DIR = "Could not create the import destination:";
	public static String SOURCE_DOES_NOT_EXIST_FOR_IMPORT = "The specified 'source' does not exist for import.";
	public static String INTERMEDIATE_DOES_NOT_EXIST_FOR_IMPORT = "The specified 'intermediate resource' does not exist for import.";

	public static String CHECK_THE_FILE = "Check the file:";
	public static String CHECK_THE_DIRECTORY = "Check the directory:";
	public static String CANNOT_FIND_LINK_DATA = "Cannot find the link data specified by:";
	public static String ELEMENT_NAME_NOT_SPECIFIED = "Element name is not specified.";
	public static String CANNOT_FIND_THE_ELEMENT = "Cannot find the specified element:";
	public static String CANNOT_FIND_CONFG = "Cannot find the configuration:";
	public String NO_FILES_IN_DIR = "There is no file in the directory. ";
	public String SKIPPED_NON_ANNOTATION_LINK_DATA = "Skipped non Annotation Link Data:";

    protected static Category logger = Logger.getLogger(LinkDataImport.class.getName());

	/**
	 * Only toString() is used, as a path, so a String or a File both work; the same holds for the
	 * other two resources.
	 */
	protected Object inputResource = null;
	protected Object outputResource = null;
	public InsightReader insightReader = null;
	public InsightWriter insightWriter = null;
	/**
	 * read() must return an org.w3c.dom.Document, because readIntermediateResource casts its
	 * result.
	 */
	public InsightReader insightIntermediateResourceReader = null;

	protected Object intermediateResource = null;

	public Object getIntermediateResource() { return (intermediateResource); }
	public void setIntermediateResource(Object ir) { this.intermediateResource = ir; }

	public InsightReader getInsightIntermediateResourceReader() { return (insightIntermediateResourceReader); }
	public void setInsightIntermediateResourceReader(InsightReader r) { this.insightIntermediateResourceReader = r; }

	/**
	 * All null checks run before any existence check. The output directory is created only after
	 * the input and intermediate paths are confirmed to exist.
	 */
	public void generate() throws Exception
	{
		if (inputResource == null)
			throw (new Exception(IMPORT_INPUT_RESOURCE_NOT_SPECIFIED));

		if (intermediateResource == null)
			throw (new Exception(IMPORT_INTERMEDIATE_RESOURCE_NOT_SPECIFIED));

		if (outputResource == null)
			throw (new Exception(IMPORT_OUTPUT_RESOURCE_NOT_SPECIFIED));

		File source = new File(inputResource.toString());

		if (source == null || !source.exists())
			throw (new Exception(SOURCE_DOES_NOT_EXIST_FOR_IMPORT));

		File intermediateDir = new File(intermediateResource.toString());

		if (!intermediateDir.exists())
			throw (new Exception(INTERMEDIATE_DOES_NOT_EXIST_FOR_IMPORT));

		File destinationDir = new File(outputResource.toString());

		if (!destinationDir.exists())
		{
			// mkdirs() also creates missing parents; false means the directory could not be
			// created.
			boolean isCreated = destinationDir.mkdirs();
			if (!isCreated)
				throw (new Exception(COULD_NOT_CREATE_IMPORT_DEST_DIR + " " + outputResource.toString()));
		}

		// For a single input file, its XML is looked up directly in the intermediate directory,
		// and the output is written directly into the destination directory.
		if (source.isDirectory())
			generate(source, intermediateDir, destinationDir);
		else
			importLinkData(source, intermediateDir, destinationDir);
	}

	/**
	 * Mirrors the tree, for example input/a/b.link, then intermediate/a/b.xml, then
	 * output/a/b.link. An intermediate subdirectory must already exist or the whole import stops;
	 * a destination subdirectory is created on demand.
	 */
	protected void generate(File parentDir, File intermediateDir, File destinationDir) throws Exception
	{
		if (!parentDir.exists())
			return;

		// list() returns null when the path is not a readable directory; an empty directory gives
		// an empty array and processes nothing.
		String[] filesAndDirs = parentDir.list();
		if (filesAndDirs == null)
			throw (new Exception(NO_FILES_IN_DIR));

		for (int i = 0; i < filesAndDirs.length; i++)
		{
            String fileStr = filesAndDirs[i];
			logger.debug("export: file: " + fileStr);

			if (fileStr == null)
				continue;

			File f = new File(parentDir + File.separator + fileStr);
			if (f.isDirectory())
			{
				logger.debug("file: " + fileStr + " is a directory.");

				// The canonical form resolves "." and ".." segments and can throw IOException.
				String intermediateSubDirectoryPath = intermediateDir.getCanonicalFile() + File.separator + fileStr;
				File intermediateSubDir = new File(intermediateSubDirectoryPath);
				if (!intermediateSubDir.exists())
					throw (new Exception(INTERMEDIATE_DOES_NOT_EXIST_FOR_IMPORT + intermediateSubDirectoryPath));

				String destinationSubDirectoryPath = destinationDir.getCanonicalFile() + File.separator + fileStr;
				File destinationSubDir = new File(destinationSubDirectoryPath);
				if (!destinationSubDir.exists())
				{
					boolean isCreated = destinationSubDir.mkdirs();
					if (!isCreated)
						throw (new Exception(COULD_NOT_CREATE_IMPORT_DEST_DIR + " " + destinationSubDirectoryPath));
				}

				generate(f, intermediateSubDir, destinationSubDir);
			}
			else
				importLinkData(f, intermediateDir, destinationDir);
		}
    }

	protected void importLinkData(File objectFile, File intermediateDir, File destinationDir) throws Exception
	{
		if (objectFile == null)
			throw (new Exception("importLinkData : " + CHECK_THE_FILE + " " + objectFile));

		if (intermediateDir == null)
			throw (new Exception("importLinkData : " + CHECK_THE_DIRECTORY + " " + intermediateDir));

		if (destinationDir == null)
			throw (new Exception("importLinkData: " + CHECK_THE_DIRECTORY + " " + destinationDir));

		// The order setResource, init, read, then close in the finally block is kept for each
		// file, even on early return or exception.
		insightReader.setResource(objectFile);

		AnnotationLinkData data = null;
		try
		{
			insightReader.init();
			Object obj = insightReader.read();
			// A null object throws, and the exception propagates up through the recursion, ending
			// the whole import.
			if (obj == null)
				throw (new Exception("importLinkData : " + CANNOT_FIND_LINK_DATA + " " + objectFile.getAbsolutePath()));

			if (obj instanceof AnnotationLinkData)
			{
				data = (AnnotationLinkData )obj;

				String xmlFilename = null;
				String objectFilename = objectFile.getName();
				if (objectFilename != null)
				{
					// Matches ".link" anywhere, not only at the end. "note1.link" gives
					// "note1.xml", and "a.link.bak" gives "a.xml"; a name without ".link" is
					// skipped silently and not saved.
					int index = objectFilename.lastIndexOf(".link");
					if (index < 0)
						return;

					xmlFilename = objectFilename.substring(0, index) + ".xml";
					String intermediateFilePath = intermediateDir.getAbsolutePath() + File.separator + xmlFilename;
					Document doc = readIntermediateResource(intermediateFilePath);
logger.debug("importLinkData: doc : " + doc);
					// If the XML reader returns null, modifyLinkData changes nothing and the
					// object is still saved as read.
					modifyLinkData(data, doc);

					// The output keeps the input's file name, inside the destination directory for
					// this level.
					String outputFilePath = destinationDir.getAbsolutePath() + File.separator + objectFilename;
					save(data, outputFilePath);
				}
				logger.debug("exportLinkDataInXML: xmlFilename: " + xmlFilename);
			}
			else
			{
				// Objects of other types are logged only and never written, so they do not appear
				// in the output tree.
				logger.info(SKIPPED_NON_ANNOTATION_LINK_DATA + " " + objectFile.getAbsolutePath());
			}
		}
		finally
		{
			insightReader.close();
		}
	}

	protected Document readIntermediateResource(String file) throws Exception
	{
		insightIntermediateResourceReader.setResource(file);
		insightIntermediateResourceReader.init();
		return ((Document )insightIntermediateResourceReader.read());
	}

	/**
	 * Each element is optional; a missing element returns null and leaves its field unchanged. IDs
	 * are read from text nodes and free text from CDATA sections. Any exception stops the
	 * remaining fields and is only logged, so the caller still saves a partly updated object.
	 */
	protected void modifyLinkData(LinkData linkData, Document document) throws Exception
	{
		if (linkData == null || document == null)
			return;

		// This cast sits outside the try, so a non-annotation object would throw to the caller;
		// importLinkData only passes AnnotationLinkData.
		AnnotationLinkData data = (AnnotationLinkData )linkData;

		String v;
		try
		{
		 	v = getElementValue(document, "institutionID", org.w3c.dom.Node.TEXT_NODE);
			if (v != null)
			{
				data.institutionID = v;
		 	}

		 	v = getElementValue(document, "collectionID", org.w3c.dom.Node.TEXT_NODE);
			if (v != null)
			{
				data.collectionID = v;
		 	}

		 	v = getElementValue(document, "vcID", org.w3c.dom.Node.TEXT_NODE);
			if (v != null)
			{
				data.vcID = v;
		 	}

		 	v = getElementValue(document, "objectID", org.w3c.dom.Node.TEXT_NODE);
			if (v != null)
			{
				// parseLong rejects surrounding whitespace: "<objectID> 42 </objectID>" gives " 42
				// ", which throws and leaves imageID and every later field untouched.
				data.objectIDLong = Long.parseLong(v);
		 	}

		 	v = getElementValue(document, "imageID", org.w3c.dom.Node.TEXT_NODE);
			if (v != null)
			{
				data.imageID = Long.parseLong(v);
		 	}

		 	v = getElementValue(document, "groupName", org.w3c.dom.Node.CDATA_SECTION_NODE);
			if (v != null)
			{
				data.groupName = v;
		 	}

		 	v = getElementValue(document, "groupCodeKey", org.w3c.dom.Node.CDATA_SECTION_NODE);
			if (v != null)
			{
				data.groupCodeKey = v;
		 	}

		 	v = getElementValue(document, "groupSignature", org.w3c.dom.Node.CDATA_SECTION_NODE);
			if (v != null)
			{
				data.setGroupSignature(v);
		 	}

		 	v = getElementValue(document, "text", org.w3c.dom.Node.CDATA_SECTION_NODE);
			if (v != null)
			{
				data.setText(v);
		 	}

			// Authorship fields are applied only if the object already has an info object; none is
			// created here.
			LinkAuthorshipInfo info = data.getAuthorshipInfo();
			if (info != null)
			{
			 	v = getElementValue(document, "author", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setAuthor(v);
			 	}

			 	v = getElementValue(document, "subject", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setSubject(v);
			 	}

			 	v = getElementValue(document, "category", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setCategory(v);
			 	}

			 	v = getElementValue(document, "organization", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setOrganization(v);
			 	}

			 	v = getElementValue(document, "email", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setEmail(v);
			 	}

			 	v = getElementValue(document, "userName", org.w3c.dom.Node.CDATA_SECTION_NODE);
				if (v != null)
				{
					info.setUsername(v);
			 	}
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
	}

	/**
	 * Does nothing if the data or the path is null. The writer is flushed after writing and closed
	 * in the finally block, even if writing fails.
	 */
	protected void save(LinkData data, String outputFilePath) throws Exception
	{
		if (data != null && outputFilePath != null)
		{
			try
			{
				insightWriter.setResource(outputFilePath);
				insightWriter.init();
				insightWriter.write(data);
				insightWriter.flush();
			}
			finally
			{
				insightWriter.close();
			}
		}
	}

	// elementName for link data
	// institutionID
	// collectionID
	// objectID
	// imageID
	// vcID
	// groupName
	// groupCodeKey
	// groupSignature
	// text
	public static String getElementValue(Document document, String elementName, int theType) throws Exception
	{
		String elementValue = null;

		if (elementName == null)
			throw (new Exception("getElementValue: " + ELEMENT_NAME_NOT_SPECIFIED));

        // Matches elements with this name at any depth. When none exist, the list is empty and the
        // method returns null.
        NodeList list = document.getElementsByTagName(elementName);
		if (list == null)
			throw (new Exception("getElementValue: " + CANNOT_FIND_THE_ELEMENT + " " + elementName));

        // The inner loop takes the first child of the requested type, but the outer loop visits
        // every matching element. With two <text> elements, the value therefore comes from the
        // second one that has such a child.
        for (int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);

            if (node != null)
            {
				NodeList nodeList = node.getChildNodes();
				if (nodeList != null)
				{
					for (int j = 0; j < nodeList.getLength(); j++)
					{
						Node n = nodeList.item(j);

						if (n != null)
						{
							short type = n.getNodeType();
							// Only the first child of the requested type counts. In
							// "<groupName>\n<![CDATA[x]]></groupName>" with the CDATA type, the
							// whitespace text node is skipped and "x" is returned. Any type other
							// than text or CDATA always yields null.
							if (type == org.w3c.dom.Node.TEXT_NODE && theType == org.w3c.dom.Node.TEXT_NODE)
							{
								elementValue = n.getNodeValue();
								break;
							}
							else
							if (type == org.w3c.dom.Node.CDATA_SECTION_NODE && theType == org.w3c.dom.Node.CDATA_SECTION_NODE)
							{
								elementValue = n.getNodeValue();
								break;
							}
						}
					}
				}
			}
        }

		logger.debug(elementName + ": " + elementValue);
		return (elementValue);
	}

	public InsightReader getInsightReader()	{ return (insightReader);}
	public InsightWriter getInsightWriter()	{ return (insightWriter);}

    public void setInsightReader(InsightReader r) { this.insightReader = r;	}
    public void setInsightWriter(InsightWriter w) { this.insightWriter = w; }

	public void setInputResource(Object r) { this.inputResource = r; }
    public Object getInputResource() { return (inputResource); }

	public void setOutputResource(Object r) { this.outputResource = r; }
    public Object getOutputResource() { return (outputResource); }


    /**
     * Both configuration paths are relative to the working directory. The bean "linkDataImport"
     * must be a LinkDataImport with its resources, readers and writer set.
     */
    public static void main(String[] args)
    {
        logger.info("Starting linkDataImport");

 	    String configFile = "config/linkdata-import.xml";

        try
        {
		    XmlBeanFactory bf = new XmlBeanFactory(new FileSystemResource(configFile));
		    PropertyPlaceholderConfigurer cfg = new org.springframework.beans.factory.config.PropertyPlaceholderConfigurer();
	        cfg.setLocation(new FileSystemResource("config/linkData.properties"));
	      	// Replaces ${...} placeholders from linkData.properties in the bean definitions, so it
	      	// must run before getBean() creates the bean.
	      	cfg.postProcessBeanFactory(bf);

	 	    if (bf == null)
	 	    	throw (new Exception(CANNOT_FIND_CONFG + " " + configFile));

		    LinkDataImport dataImport = (LinkDataImport)bf.getBean("linkDataImport");

		    dataImport.generate();

		    logger.info("inputResource: " + dataImport.getInputResource());
		    logger.info("inputResource (XML): " + dataImport.getIntermediateResource());
		    logger.info("outputResource: " + dataImport.getOutputResource());

            logger.info("LinkDataImport exited");
        }
       	catch (Exception e)
       	{
            // Failures are logged and printed but not rethrown, and the resource summary above is
            // logged only after a successful generate().
            logger.fatal(ERROR + e.getMessage());
       		e.printStackTrace();
        }
    }
}
