/*
 * Writes one AnnotationLinkData record as a UTF-8 XML document shaped like linkdata.xsd. init()
 * opens a writer on the file named by resource. write() emits the root element, the identifier and
 * group fields, and then a nested authorship block, while flush() and close() finish the file.
 * Each value passes through chooseFieldValue, so a non-empty entry in overridingFieldMap replaces
 * the value taken from the object. Free-text fields are wrapped in CDATA, and the others are
 * entity-escaped.
 */
package com.talrabex.insight.utility.dataexport;

import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LinkDataXMLWriterImpl implements LinkDataXMLWriter
{
	/**
	 * Platform line separator, so line endings in the output differ between systems; it is a
	 * static shared by all instances.
	 */
	public static String line = System.getProperty("line.separator");

	protected Map overridingFieldMap = null;

	/**
	 * Not to expose the logger object outside.
	 */
	protected static Category logger = Logger.getLogger(LinkDataXMLWriterImpl.class.getName());

	//A File or a file name to write to.
	protected Object resource = null;

	private Writer out = null;

	public LinkDataXMLWriterImpl()
	{
	}

	public void close() throws Exception
	{
		if (out != null) {
			out.close();
		}
	}

	public void flush() throws Exception
	{
		if (out != null) {
			out.flush();
		}
	}

	public Object getResource()
	{
		return resource;
	}

	/**
	 * Any resource that is not a File is used as a path through toString(), and a null resource
	 * throws. FileOutputStream creates or truncates the file.
	 */
	public void init() throws Exception
	{
		if (resource != null) {
			File f = null;

			if (resource instanceof File) {
				f = (File)resource;
			}
			else {
				f = new File(resource.toString());
			}
			out = new OutputStreamWriter(new FileOutputStream(f), "UTF8");
		}
		else {
			throw new Exception("Output file name is not specified.");
		}
	}

	public void setResource(Object resource)
	{
		this.resource = resource;
	}

	/**
	 * Requires init() first, because out is used directly. obj must be an AnnotationLinkData or
	 * the cast throws ClassCastException, and getAuthorshipInfo() must return a non-null object
	 * because its getters are called directly.
	 */
	public void write(Object obj) throws Exception
	{
		AnnotationLinkData data = (AnnotationLinkData)obj;

	   out.write("<?xml version='1.0' encoding='utf-8'?>" + line);
	   out.write("<" + LUNA_LINK_DATA + line);
	   out.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + line);
	   out.write(" xsi:noNamespaceSchemaLocation=\"schema/linkdata.xsd\" ");
	   out.write(">" + line);

	   writeElement("  ", INSTITUTION_ID, chooseFieldValue(INSTITUTION_ID, data.getInstitutionID()), false);
	   writeElement("  ", COLLECTION_ID, chooseFieldValue(COLLECTION_ID, data.getCollectionID()), false);
	   writeElement("  ", VC_ID, chooseFieldValue(VC_ID, data.getVCID()), false);
	   // Numeric ids become decimal text before the override lookup, so an id of 42 is written as
	   // "42" unless it is overridden.
	   writeElement("  ", OBJECT_ID, chooseFieldValue(OBJECT_ID, new Long(data.getObjectID()).toString()), false);
	   writeElement("  ", IMAGE_ID, chooseFieldValue(IMAGE_ID, new Long(data.getImageID()).toString()), false);
	   writeElement("  ", GROUP_NAME, chooseFieldValue(GROUP_NAME, data.getGroupName()), true);
	   writeElement("  ", GROUP_CODE_KEY, chooseFieldValue(GROUP_CODE_KEY, data.getGroupCodeKey()), true);
	   writeElement("  ", GROUP_SIGNATURE, chooseFieldValue(GROUP_SIGNATURE, data.getGroupSignature()), true);
	   writeElement("  ", TEXT, chooseFieldValue(TEXT, data.getText()), true);
	   /**
	    * Serialize LinkAuthorshipInfo bean.
	    */
	   LinkAuthorshipInfo laInfo = data.getAuthorshipInfo();
	   out.write("  <" + LINK_AUTHORSIP_INFO + ">" + line);
	   // Authorship overrides use dotted keys such as "linkAuthorshipInfo.email", while the
	   // element itself is written under the plain name.
	   writeElement("    ", AUTHOR, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + AUTHOR, laInfo.getAuthor()), true);
	   writeElement("    ", SUBJET, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + SUBJET, laInfo.getSubject()), true);
	   writeElement("    ", CATEGORY, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + CATEGORY, laInfo.getCategory()), true);
	   writeElement("    ", ORGANIZATION, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + ORGANIZATION, laInfo.getOrganization()), true);
	   writeElement("    ", EMAIL, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + EMAIL, laInfo.getEmail()), true);
	   writeElement("    ", USERNAME, chooseFieldValue(LINK_AUTHORSIP_INFO + "." + USERNAME, laInfo.getUsername()), true);
	   out.write("  </" + LINK_AUTHORSIP_INFO + ">" + line);

	   out.write("</" + LUNA_LINK_DATA + ">" + line);
	}//write

	/**
	 * Returns the override when it is non-null and non-empty, otherwise the object's value. For
	 * example, a map entry {"groupName": "Maps"} makes the group name "Maps", while an entry
	 * mapped to "" falls back to the object's value, so an override cannot blank a field.
	 */
	protected String chooseFieldValue(String fieldname, String serializedObjectValue)
	{
		String value = getOverridingValue(fieldname);
		if (value == null || value.length() == 0) {
			value = serializedObjectValue;
			logger.debug("chooseFieldValue(...): selected the original value " +
						value + " for the field name " + fieldname);
		}
		else {
			logger.debug("chooseFieldValue(...): selected overriding value " +
				value + " for the field name " + fieldname);
		}
		return value;
	}

	/**
	 * Returns the toString() of the map entry, or null when the name, the map or the entry is
	 * null. Keys that write() never asks for are simply not read, which is how unknown keys end up
	 * ignored.
	 */
	protected String getOverridingValue(String fieldname)
	{
		String value = null;

		if (fieldname != null) {
			Object obj = null;

			if (overridingFieldMap != null) {
				obj = overridingFieldMap.get(fieldname);
			}
			if (obj != null) {
				value = obj.toString();
			}
		}
		return value;
	}

	public Map getOverridingFieldMap()
	{
		return overridingFieldMap;
	}

	public void setOverridingFieldMap(Map overridingFieldMap)
	{
		this.overridingFieldMap = overridingFieldMap;
	}

	/**
	 * Inside a CDATA section the content sits on its own indented line between <![CDATA[ and ]]>,
	 * while other elements are written inline. A null value leaves the element empty.
	 */
	protected void writeElement(String indentation, String name, Object value, boolean isCdata) throws Exception
	{
		 out.write(indentation + "<" + name + ">");
		 if (isCdata) {
		  	out.write(line + indentation + "<![CDATA[");
		 }
		 if (value != null) {
			 // In CDATA mode every "]]>" closes the section and reopens it, so "x]]>y" becomes
			 // "x]]]]><![CDATA[>y".
			 String text = value.toString();
			 if (isCdata) {
				 // a CDATA section cannot contain its own end marker
				 text = text.replaceAll("]]>", "]]]]><![CDATA[>");
			 }
			 else {
				 // The ampersand is replaced first so that the ampersands added by &lt; and &gt;
				 // are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
				 text = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
			 }
			 out.write(text);
		 }
		 if (isCdata) {
		 	out.write("]]>" + line + indentation);
		 }
		 out.write("</" + name + ">" + line);
	}

	/**
	 * Returns a fixed label that reflects neither the resource nor any other state.
	 */
	public String toString()
	{
		return "InsightXMLWriter";
	}
}
