/*
 * Parses one XML file into a DOM Document, validating it against a W3C XML Schema. A caller sets
 * the resource (a File or a path String) and the schema location, then calls init(), which
 * resolves the file and builds a namespace-aware, validating parser with a Validator as its error
 * handler. read() then parses that file, and the Validator logs each warning, error or fatal error
 * through log4j. The writer accessors and close() do nothing.
 */
package com.talrabex.insight.utility.dataimport;

import com.talrabex.insight.utility.InsightDocumentReader;
import com.talrabex.insight.utility.InsightWriter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LinkDataDocumentReader implements InsightDocumentReader
{
	// Error check messages
	public static final String FILENAME_NOT_SPECIFIED = "A file name is not specified.";
	public static final String SCHEMA_LOCATION_NOT_SET = "Schema location is not set.";

	// JAXP property naming the schema language
	public static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	// Schema language for validation
	public static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Static so that the nested static Validator can log through it in showMessage().
	 */
	protected static Category logger = Logger.getLogger(com.talrabex.insight.utility.dataimport.LinkDataDocumentReader.class.getName());

	/**
	 * Set only by init(); read() treats a null builder as proof that init() has not run.
	 */
	private DocumentBuilder builder = null;

    /**
     * Must be set before init(), which otherwise throws SCHEMA_LOCATION_NOT_SET.
     */
    protected String schemaLocation = null;

    /**
     * Must be a File or a String path when init() runs; any other value, including null, makes
     * init() throw.
     */
    protected Object resource = null;
    private File file = null;

    public Object getResource()
    {
    	return resource;
    }

    /**
     * The resource is checked before the schema location, so a bad resource is reported first.
     * Exceptions raised while configuring are printed and rethrown unchanged, so callers see the
     * original type.
     */
    public void init() throws Exception
    {
    	if (resource instanceof File)
    	{
    		file = (File )resource;
    	}
    	else
    	if (resource instanceof String)
    	{
    		file = new File(resource.toString());
    	}
    	else
    	{
            throw (new Exception("InsightDocumentReader: init(): " + FILENAME_NOT_SPECIFIED));
    	}

            // Sets a JVM-wide property, so every later DocumentBuilderFactory.newInstance() in the
            // process also gets the Xerces implementation.
            System.setProperty ("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Validation together with the schema-language attribute set below selects XML Schema
		// validation rather than DTD validation.
		factory.setValidating(true);

		try
		{
			// do not resolve external entities in the parsed documents
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// get the absolute path of the schema
            if (schemaLocation == null)
            	throw (new Exception(SCHEMA_LOCATION_NOT_SET));
            // A relative path is resolved against the working directory, so "config/x.xsd" becomes
            // "<cwd>/config/x.xsd"; it is passed on as a file path string.
            File f = new File(schemaLocation);
            String schemaUrl = f.getAbsolutePath();
            logger.debug("XML Schema location: " + schemaUrl);

			factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
			// Gives the parser the schema to validate against, whatever the document itself
			// declares.
			factory.setAttribute ("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaUrl);

			builder = factory.newDocumentBuilder();
			Validator handler = new Validator(this);
			builder.setErrorHandler(handler);
		}
		catch (IllegalArgumentException ie) { ie.printStackTrace(); throw (ie);}
		catch (ParserConfigurationException pce) { pce.printStackTrace(); throw (pce); }
		catch (Exception e) { e.printStackTrace(); throw (e); }
    }

    /**
     * Requires init() to have run. The file read is the one resolved by init(), not the current
     * resource.
     */
    public Object read() throws Exception
    {
    	Document document = null;

    	if (builder == null)
            throw (new Exception("InsightDocumentReader: read(): Need to call init()."));

		if (file == null)
            throw (new Exception("InsightDocumentReader: read(): Need to set the resource."));

		try
		{
			// Validation problems passed to the Validator's error() do not throw, so parsing
			// continues and a document can still be returned.
			document = builder.parse(file);
		}
		catch (SAXException sxe)
		{
			// Error generated during parsing
			Exception x = sxe;
			// A SAXException may wrap an underlying cause; that cause is printed when present. The
			// exception is not rethrown, so read() returns null in this case.
			if (sxe.getException() != null)
			x = sxe.getException();
			x.printStackTrace();
		}
		catch (IOException ioe) { ioe.printStackTrace(); throw (ioe); }

		return (document);
    }

    public void setInsightWriter(InsightWriter w)
    {
    }

    public InsightWriter getInsightWriter()
    {
    	return (null);
    }

    /**
     * Takes effect only at the next init(), because read() uses the file that init() resolved.
     */
    public void setResource(Object r)
    {
    	this.resource = r;
    }

    public void close() throws Exception
    {
    }

    public String getSchemaLocation()
    {
    	return (schemaLocation);
    }

    public void setSchemaLocation(String s)
    {
    	this.schemaLocation = s;
    }

    // Error handler to report errors and warnings
    private static class Validator extends DefaultHandler
    {
    	/**
    	 * Becomes true on any report, warnings included.
    	 */
    	public boolean validationError;
    	/**
    	 * Holds the most recent report; each new one overwrites the previous.
    	 */
    	public SAXParseException saxParseException;

		final LinkDataDocumentReader reader;

		private Validator(LinkDataDocumentReader r)
		{
			super();
			reader = r;
			validationError = false;
			saxParseException = null;
		}


    	/** Warning. */
		public void warning(SAXParseException ex) throws SAXException
		{
			validationError = true;
			saxParseException = ex;
			showMessage(0);
		}

		/** Error. */
		public void error(SAXParseException ex) throws SAXException
		{
			validationError = true;
			saxParseException = ex;
			showMessage(1);
		}

		/** Fatal error. */
		public void fatalError(SAXParseException ex) throws SAXException
		{
			validationError = true;
			saxParseException = ex;
			showMessage(2);
		}

		/**
		 * Type 0 logs as a warning, 1 as an error and 2 as fatal; any other type, or no stored
		 * exception, logs nothing. The message carries the line number and the parser's text.
		 */
		protected void showMessage(int type)
		{
			if (saxParseException != null)
			{
				String message = "lune Number: " + saxParseException.getLineNumber() + ", message: " + saxParseException.getMessage();

				switch (type)
				{
					case 0: // warning
						logger.warn(message);
						break;
					case 1: // error
						logger.error(message);
						break;
					case 2: // fatal error
						logger.fatal(message);
						break;
					default:
						break;
				}
			}
		}
    }
}
