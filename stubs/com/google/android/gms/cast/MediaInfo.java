package com.google.android.gms.cast;

/** Stand-in for Google Play services Cast (cast.MediaInfo): the media a sender asks the receiver to load; the device stand-in keeps its URL only. */
public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			return this;
		}

		public Builder setStreamType(int streamType) {
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
