/*
 * Reads Java-serialized objects from one file, named by either a File or a String path held in
 * resource. init() opens a FileInputStream and wraps it in an InsightPkgSetterInputStream, after
 * which each read() returns the next object from the file and close() shuts both streams. The
 * resource must be set before init(), and init() must run before read(), or read() throws.
 */
package com.talrabex.insight.utility;

import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class InsightObjectReader implements InsightReader
{
	//A File or a file name (String) to read from.
	protected Object resource = null;

	private FileInputStream fs = null;

	private ObjectInputStream os = null;

	public InsightObjectReader() {
	}

	public Object getResource() {
		return resource;
	}

	/**
	 * A null resource opens nothing, so a later read() fails with the init() message rather than
	 * failing here; any type other than File or String is rejected.
	 */
	public void init() throws Exception
	{
		if (resource != null) {
			File f = null;

			if (resource instanceof File) {
				f = (File)resource;
			}
			else if (resource instanceof String) {
				f = new File(resource.toString());
			}
			else {
				throw new Exception("Error: InsightObjectReader: init(): A file name is not specified.");
			}

			if (!f.exists()) {
				throw new Exception("Error: InsightObjectReader: init(): Specified file does not exist: " + f.getName());
			}
			fs = new FileInputStream(f);
			os = new InsightPkgSetterInputStream(fs);
		}
	}

	public void close() throws Exception
	{
		if (os != null) {
			os.close();
		}
		if (fs != null) {
			fs.close();
		}
	}

	public Object read() throws Exception
	{
		if (os == null) {
			throw new Exception("Error: InsightObjectReader: read(): Need to call init().");
		}
		return os.readObject();
	}

	public void setResource(Object newResource) {
		this.resource = newResource;
	}

	public void setInsightWriter(InsightWriter insightWriter)
	{
	}

	public InsightWriter getInsightWriter()
	{
		return null;
	}
}
