/*
 * Pairs one optional header resource with its text for a detail page; both fields are public and
 * set at construction.
 */
package com.wellatix.android.guide.content;

/**
 * One entry of a detail page: an optional header and its text.
 */
public class Detail {

	/** string resource id of the header, -1 for none */
	public int mHeaderId;
	/** the text, "#LB#" marks a line break */
	public String mContent;

	public Detail(int pHeaderId, String pContent) {
		mHeaderId = pHeaderId;
		mContent = pContent;
	}
}
