/*
 * Wraps a single content String, null until set.
 */
package com.kg.kgj.entity;

public class SearchAutoData {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
