package com.talrabex.insight.utility;

/**
1. Create an InsightWriter object.
2. Call init();
3. Call write() repeatedly.
4. Call flush().
5. Call close();

Each operation may be finalized by further processing in the subclasses.

*/
public interface InsightWriter
{
	public void write(Object obj) throws Exception;

	public void init() throws Exception;

	public void flush() throws Exception;

	public void close() throws Exception;

	/**
	 * If a resource is  set to a writer, then it means that the writing will be done on the resource.
	 * @param resource
	 */
	public void setResource(Object resource);

	public Object getResource();
}
