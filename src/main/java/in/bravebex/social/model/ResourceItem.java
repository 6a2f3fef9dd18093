/*
 * Carries one resource's display data, owner, type, timestamp and an extras Bundle, all set and
 * read through plain accessors with no checks.
 */
package in.bravebex.social.model;

import android.os.Bundle;

public class ResourceItem {
		private String title = null;
		private String imageUrl = null;
		private String subtitle  = null;
		private String thumbnailUrl  = null;
		/**
		 * The setter stores the caller's Bundle and the getter hands back that same object, so
		 * changes on either side are visible to both.
		 */
		private Bundle extras;
		/**
		 * A primitive, so it reads 0 until setTimestamp is called.
		 */
		private long timestamp;
		private String ownerId;
		private String ownerName;
		private String type;
		
		public Bundle getExtras() {
			return extras;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public void setExtras(Bundle extras) {
			this.extras = extras;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getSubtitle() {
			return subtitle;
		}
		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}
		public String getOwnerId() {
			return ownerId;
		}
		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}
		public String getOwnerName() {
			return ownerName;
		}
		public void setOwnerName(String ownerName) {
			this.ownerName = ownerName;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getThumbnailUrl() {
			return thumbnailUrl;
		}
		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}		
	}
