package in.bravebex.social.model;

import android.os.Bundle;

/**
 * Mutable resource holder; unlike ProfileItem, its getters return null for unset strings.
 */
public class ResourceItem {
		private String title = null;
		private String imageUrl = null;
		private String subtitle  = null;
		private String thumbnailUrl  = null;
		/**
		 * Stored and returned as the same reference, so callers share and can change one Bundle.
		 */
		private Bundle extras;
		/**
		 * Defaults to 0 until setTimestamp is called.
		 */
		private long timestamp;
		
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
		public String getThumbnailUrl() {
			return thumbnailUrl;
		}
		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}		
	}
