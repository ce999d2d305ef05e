package com.talrabex.insight.utility;

/**
 * A reader whose resource can be validated against a schema.
 *
 */
public interface InsightDocumentReader extends InsightReader {

	/**
	 * Get the schema location to be used in validating the reader resource.
	 * @return
	 */
	public String getSchemaLocation();

	/**
	 * Set the schema location.
	 * @param schemaLocation
	 */
	public void setSchemaLocation(String schemaLocation);
}
