package com.talrabex.insight.utility;

/**
1. Create an Reader object.
2. Call init();
3. Call read() repeatedly.
4. Call close();
*/
public interface InsightReader {

	public void init() throws Exception;

	public Object read() throws Exception;

	/**
	 * Set a resource.  This could be a file, directory, database.
	 * A reader needs to coordinate with the resource accordingly.
	 * @param resource
	 */
	public void setResource(Object resource);

	public Object getResource();

	public void setInsightWriter(InsightWriter writer);

	public InsightWriter getInsightWriter();

	public void close() throws Exception;
}
