/*
 * Serializable holder of six optional string fields describing who wrote a link. Each field starts
 * null and is reached through a plain getter and setter pair.
 */
package com.talrabex.insight.server.links;

import java.io.Serializable;

/**
 * Who wrote a link, and about what.
 */
public class LinkAuthorshipInfo implements Serializable
{
	/**
	 * Must match the value in existing serialized streams, or reading those link files fails.
	 */
	private static final long serialVersionUID = 1L;

	private String author = null;
	private String subject = null;
	private String category = null;
	private String organization = null;
	private String email = null;
	private String username = null;

	public LinkAuthorshipInfo()
	{
	}

	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public String getOrganization() { return organization; }
	public void setOrganization(String organization) { this.organization = organization; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
