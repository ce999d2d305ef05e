package com.talrabex.insight.server.links;

import java.io.Serializable;

/**
 * The supertype of the serialized link data objects.
 */
public class LinkData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public LinkData()
	{
	}
}
