package com.talrabex.insight.utility.dataexport;

import com.talrabex.insight.utility.InsightWriter;

import java.util.Map;

/**
 * An Insight writer that specializes in writing a Link Data object in XML.
 * The XML output follows the schema: linkdata.xsd.
 *
 */
public interface LinkDataXMLWriter extends InsightWriter
{
	public static String LUNA_LINK_DATA = "luna-linkdata";
	public static String INSTITUTION_ID ="institutionID";
	public static String COLLECTION_ID ="collectionID";
	public static String VC_ID ="vcID";
	public static String OBJECT_ID ="objectID";
	public static String IMAGE_ID = "imageID";
	public static String GROUP_NAME = "groupName";
	public static String GROUP_CODE_KEY = "groupCodeKey";
	public static String GROUP_SIGNATURE = "groupSignature";
	public static String TEXT = "text";
	public static String LINK_AUTHORSIP_INFO = "linkAuthorshipInfo";
	public static String AUTHOR = "author";
	public static String SUBJET = "subject";
	public static String CATEGORY = "category";
	public static String ORGANIZATION = "organization";
	public static String EMAIL = "email";
	public static String USERNAME = "userName";
	public static String DATESTAMP = "dataStamp";


	/**
	 * This map is for overriding a value read from an object to a value given in this map.
	 * The key is one of the field element names listed above; authorship fields are
	 * prefixed with "linkAuthorshipInfo.".  The value's string form is used.
	 * e.g. <"institutionID", "SampleInstitution">.
	 * If a key given in this map doesn't exist in the schema, it is igonored.
	 */
	public Map getOverridingFieldMap();

	public void setOverridingFieldMap(Map overridingFieldMap);
}
