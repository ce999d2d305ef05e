/*
 * Writes Java-serialized objects to one file, named by a File or a String path in resource,
 * following the InsightWriter order of init, write, flush and close. init() opens a
 * FileOutputStream, which creates or truncates the file, and wraps it in an ObjectOutputStream.
 */
package com.talrabex.insight.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class InsightObjectWriter implements InsightWriter
{
	public static String FILENAME_NOT_SPECIFIED = "A file name is not specified.";

	protected Object resource = null;

	private FileOutputStream fs = null;

	private ObjectOutputStream os = null;

	public InsightObjectWriter()
	{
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

	public void flush() throws Exception
	{
		if (os != null) {
			os.flush();
		}
	}

	public Object getResource()
	{
		return resource;
	}

	/**
	 * No existence check is made here, unlike the reader. A null resource opens nothing, and
	 * write() then throws.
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
				throw new Exception("init(): " + FILENAME_NOT_SPECIFIED);
			}
			fs = new FileOutputStream(f);
			os = new ObjectOutputStream(fs);
		}
	}

	public void setResource(Object resource)
	{
		this.resource = resource;
	}

	public void write(Object obj) throws Exception
	{
		if (os == null) {
			throw new Exception("Error: InsightObjectWriter: read(): Need to call init().");
		}
		os.writeObject(obj);
	}
}
