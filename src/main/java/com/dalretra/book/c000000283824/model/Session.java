/*
 * Holds one episode's id, name, free flag and index as plain fields with getters and setters.
 * TMBPlayer fills only contentName and indexId.
 */
package com.dalretra.book.c000000283824.model;

/**
 * 分集
 */
public class Session {

	private String contentId;
	private String contentName;
	private String isFree;
	/**
	 * 0 until set; TMBPlayer fills it from the JSON sequence field.
	 */
	private int indexId;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}
}
