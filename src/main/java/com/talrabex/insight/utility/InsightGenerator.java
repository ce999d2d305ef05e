package com.talrabex.insight.utility;

/**
 * A generator can define its source (reader) and target(writer).
 *
 */
public interface InsightGenerator {

	/**
	 * Main generation logic is implemented within this method.
	 *
	 */
	public void generate() throws Exception;

	/**
	 * Set an Insight object writer.
	 * @param writer
	 */
	public void setInsightWriter(InsightWriter writer);

	/**
	 * Get an Insight object writer.
	 * @return
	 */
	public InsightWriter getInsightWriter();


	public void setInsightReader(InsightReader reader);

	public InsightReader getInsightReader();

	/**
	 * An input resouce (input data source).
	 * e.g. a directory, a file, a database.
	 * @param resource
	 */
	public void setInputResource(Object resource);

	/**
	 * Get the input resource.
	 * @return
	 */
	public Object getInputResource();

	/**
	 * An output resource.  An object directly to where the output should be written.
	 * @param resource
	 */
	public void setOutputResource(Object resource);

	/**
	 * Get the output resource.
	 * @return
	 */
	public Object getOutputResource();
}
