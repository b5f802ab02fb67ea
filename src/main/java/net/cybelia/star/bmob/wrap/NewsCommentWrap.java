/*
 * Bundles a NewsComment with four display strings that the caller has already prepared (icon URL,
 * name, time, city) in one Serializable object, so a list row can keep the raw comment and its
 * ready-made text together. The constructor and setters store each value as given, and nothing
 * here derives the strings from the comment. The getters from getUsername down read through to the
 * wrapped comment and return null while no comment is set.
 */
package net.cybelia.star.bmob.wrap;

import java.io.Serializable;

import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;

public class NewsCommentWrap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These four strings are independent of the comment's own fields: setComment does not refresh
	 * them, so getDisplayCity and getCity can return different values.
	 */
	private String iconUrl;
	private String displayName;
	private String displayTime;
	private String displayCity;
	private NewsComment comment;

	public NewsCommentWrap(String iconUrl, String displayName, String displayTime, String displayCity,
			NewsComment comment) {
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

	public NewsComment getComment() {
		return comment;
	}

	public void setComment(NewsComment comment) {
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
	 * Yields the news item the comment belongs to, or null when no comment is wrapped.
	 */
	public News getNews() {
		if (comment != null) {
			return comment.getNews();
		}
		return null;
	}
}
