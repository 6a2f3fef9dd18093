/*
 * Holds one user's profile, filled field by field through setters. The id and display-name getters
 * turn null or empty into "", and the avatar link is built from the configured base URL and the
 * stored id.
 */
package in.bravebex.social.model;

import android.text.TextUtils;

import in.bravebex.social.data.SocialConstants;

import java.util.Locale;

public class ProfileItem {
	/**
	 * smallIndex, normalIndex and largeIndex below match the positions 0, 1 and 2 of this array.
	 */
	final private String[] sizeNames = {"small", "normal", "large"};
	public final int smallIndex = 0;
	public final int normalIndex = 1;
	public final int largeIndex = 2;
	private String userId = null;
	private String displayName = null;
	private String bio = null;
	private String location = null;
	private String website = null;
	private String birthday  = null;

	public String getUserId() {
		if (TextUtils.isEmpty(userId)) return "";
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDisplayName() {
		if (TextUtils.isEmpty(displayName)) return "";
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getAvatarUrl() {
		// Uses the raw userId, not getUserId, so a null id is formatted as the text "null" in the
		// path. Locale.ENGLISH keeps the output independent of the device locale.
		return String.format(Locale.ENGLISH,"%s/users/%s/avatar?type=normal", SocialConstants.getBaseUrl(), userId);
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
}
