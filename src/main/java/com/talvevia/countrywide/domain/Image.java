/*
 * Mutable bean whose fields are read and written through paired accessors; propertyId is a boxed
 * Integer, so it may be null, while the flag and branch id default to false and zero.
 */
package com.talvevia.countrywide.domain;

/**
 * A photo of a property as kept in the image table: the file in the cache and whether the user
 * took it.
 */
public class Image {
	private Integer propertyId;
	private String filePath;
	private boolean userImage;
	private int branchId;

	public Integer getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(Integer propertyId) {
		this.propertyId = propertyId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isUserImage() {
		return userImage;
	}

	public void setUserImage(boolean userImage) {
		this.userImage = userImage;
	}

	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}
}
