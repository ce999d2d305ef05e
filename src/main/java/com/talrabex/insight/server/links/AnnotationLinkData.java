/*
 * Holds one annotation's link data for Java serialization. Identity fields are public and are set
 * directly, as the test helper does, then read through getters. Signature, text and authorship are
 * private and are reached only through accessors. The authorship object is created with the
 * instance, so its values can be filled in through the returned reference.
 */
package com.talrabex.insight.server.links;

/**
 * Link data of an annotation: the object and image it belongs to, its group, its text and who
 * wrote it.
 */
public class AnnotationLinkData extends LinkData
{
	/**
	 * Serialization compares this value with the one stored in a stream, so it must stay the same
	 * for link files already written to keep loading.
	 */
	private static final long serialVersionUID = 1L;

	public String institutionID = null;
	public String collectionID = null;
	public String vcID = null;
	/**
	 * Read through getObjectID; zero until set.
	 */
	public long objectIDLong = 0;
	public long imageID = 0;
	public String groupName = null;
	public String groupCodeKey = null;

	private String groupSignature = null;
	private String text = null;
	/**
	 * Not final and has no setter, so callers change authorship by mutating the object returned
	 * from getAuthorshipInfo.
	 */
	private LinkAuthorshipInfo authorshipInfo = new LinkAuthorshipInfo();

	public AnnotationLinkData()
	{
	}

	public String getInstitutionID() { return institutionID; }
	public String getCollectionID() { return collectionID; }
	public String getVCID() { return vcID; }
	public long getObjectID() { return objectIDLong; }
	public long getImageID() { return imageID; }
	public String getGroupName() { return groupName; }
	public String getGroupCodeKey() { return groupCodeKey; }

	public String getGroupSignature() { return groupSignature; }
	public void setGroupSignature(String groupSignature) { this.groupSignature = groupSignature; }

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public LinkAuthorshipInfo getAuthorshipInfo() { return authorshipInfo; }
}
