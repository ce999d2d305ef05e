package com.talrabex.insight.server.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that sets the package of what it reads: a class written under a package
 * that this program does not have is resolved as the class of the same simple name in the link
 * data package. Every other class resolves as usual.
 */
public class InsightPkgSetterInputStream extends ObjectInputStream
{
	public static String LINKS_PACKAGE = "com.talrabex.insight.server.links";

	public InsightPkgSetterInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		try {
			return super.resolveClass(desc);
		}
		catch (ClassNotFoundException e) {
			String name = desc.getName();
			String simpleName = name.substring(name.lastIndexOf('.') + 1);
			return Class.forName(LINKS_PACKAGE + "." + simpleName, false, InsightPkgSetterInputStream.class.getClassLoader());
		}
	}
}
