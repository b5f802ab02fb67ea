/*
 * Bundles a PsychologicalComment with four caller-prepared display strings (icon URL, name, time,
 * city) as one Serializable value, in the same shape as the news comment wrapper but with a test
 * reference in place of a news reference. The constructor and setters store all five values as
 * given. getUsername, getContent, getProvince, getCity, getUser and getTest read through to the
 * wrapped comment and yield null when the comment field is null.
 */
package net.cybelia.star.bmob.wrap;

import java.io.Serializable;

import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;

public class PsychologicalCommentWrap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not kept in step with the comment: replacing it through setComment leaves these display
	 * strings as they were.
	 */
	private String iconUrl;
	private String displayName;
	private String displayTime;
	private String displayCity;
	private PsychologicalComment comment;

	public PsychologicalCommentWrap(String iconUrl, String displayName, String displayTime, String displayCity,
			PsychologicalComment comment) {
		this.iconUrl = iconUrl;
		this.displayName = displayName;
		this.displayTime = displayTime;
		this.displayCity = displayCity;
		this.comment = comment;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public String getDisplayCity() {
		return displayCity;
	}

	public void setDisplayCity(String displayCity) {
		this.displayCity = displayCity;
	}

	public PsychologicalComment getComment() {
		return comment;
	}

	public void setComment(PsychologicalComment comment) {
		this.comment = comment;
	}

	public String getUsername() {
		if (comment != null) {
			return comment.getUsername();
		}
		return null;
	}

	public String getContent() {
		if (comment != null) {
			return comment.getContent();
		}
		return null;
	}

	public String getProvince() {
		if (comment != null) {
			return comment.getProvince();
		}
		return null;
	}

	public String getCity() {
		if (comment != null) {
			return comment.getCity();
		}
		return null;
	}

	public User getUser() {
		if (comment != null) {
			return comment.getUser();
		}
		return null;
	}
	
	/**
	 * Returns the test the comment belongs to, or null when no comment is wrapped.
	 */
	public PsychologicalTest getTest() {
		if (comment != null) {
			return comment.getTest();
		}
		return null;
	}
}
