/*
 * Holds one stream variant of a video (its itag, quality label, frame rate, pixel size and several
 * URLs) and lets a list of such variants be sorted largest resolution first. The public
 * constructor decodes raw string fields through YoutubeHelpers.decodeUrl and takes width and
 * height either from a "WxH" size string or from a fixed itag table. The URL setters fill in the
 * remaining addresses afterwards. An item may link one alternative item, whose URL becomes its
 * fallback URL. Items pass between Android components as Parcelables, written and read field by
 * field in one fixed order.
 */
package in.bravebex.youtube.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Comparable is used raw, so compareTo accepts any Object and casts it to YoutubeVideoItem.
 */
public class YoutubeVideoItem implements Parcelable, Comparable {
    private String quality;
    private String url;
    private String fallbackUrl;
    private String adaptiveUrl;
    private String hlsUrl;
    private String dashUrl;
    private String videoId;
    private int fps;
    private int width;
    private int height;
    private int itag;

    /**
     * Linked variant whose URL is copied into fallbackUrl by setAlternativeItem; it is parcelled
     * recursively along with this item.
     */
    private YoutubeVideoItem alternativeItem;

    /**
     * Android uses this to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<YoutubeVideoItem> CREATOR = new Creator<YoutubeVideoItem>() {
        @Override
        public YoutubeVideoItem createFromParcel(Parcel in) {
            return new YoutubeVideoItem(in);
        }

        @Override
        public YoutubeVideoItem[] newArray(int size) {
            return new YoutubeVideoItem[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them; moving one read or write
     * shifts every later field into the wrong member.
     */
    private YoutubeVideoItem(Parcel in) {
        quality = in.readString();
        videoId = in.readString();
        fps = in.readInt();
        itag = in.readInt();
        width = in.readInt();
        height = in.readInt();
        url = in.readString();
        fallbackUrl = in.readString();
        adaptiveUrl = in.readString();
        hlsUrl = in.readString();
        dashUrl = in.readString();
        alternativeItem = in.readParcelable(YoutubeVideoItem.class.getClassLoader());
    }

    /**
     * All arguments except videoId arrive URL-encoded and are decoded before parsing.
     */
    public YoutubeVideoItem(String videoId, String size, String quality, String fps, String itag, String url) {
        this.videoId = videoId;

        this.quality = YoutubeHelpers.decodeUrl(quality);
        try {
            // A frame rate that does not parse as an integer becomes 0 rather than failing
            // construction, so "30" gives 30 and "abc" gives 0.
            this.fps = Integer.valueOf(YoutubeHelpers.decodeUrl(fps));
        } catch (NumberFormatException e) {
            this.fps = 0;
        }
        try {
            // An unparseable itag becomes 0, which the table below then maps to 320x180 when no
            // size string is given.
            this.itag = Integer.valueOf(YoutubeHelpers.decodeUrl(itag));
        } catch (NumberFormatException e) {
            this.itag = 0;
        }
        this.url = YoutubeHelpers.decodeUrl(url);

        // -1 marks an unknown dimension; it remains when the size string does not split into
        // exactly two parts or the itag is not in the table.
        this.width = -1;
        this.height = -1;
        try {
            if (!TextUtils.isEmpty(size)) {
                // For example "1280x720" splits into 1280 and 720, while "1280" gives one part and
                // leaves both dimensions at -1.
                String[] sizes = YoutubeHelpers.decodeUrl(size).split("x");
                if (sizes.length == 2) {
                    this.width = Integer.valueOf(sizes[0]);
                    this.height = Integer.valueOf(sizes[1]);
                }
            } else {
                // No size given: fall back to the known resolution of the itag
                switch (this.itag) {
                    case 0: this.width = 320; this.height = 180; break;

                    case 17: this.width = 176; this.height = 144; break;
                    case 36: this.width = 320; this.height = 240; break;
                    case 43: this.width = 640; this.height = 360; break;
                    case 44: this.width = 854; this.height = 480; break;
                    case 45: this.width = 1280; this.height = 720; break;
                    case 46: this.width = 1920; this.height = 1080; break;
                    case 83: this.width = 854; this.height = 240; break;

                    case 18: this.width = 480; this.height = 360; break;
                    case 78: this.width = 720; this.height = 406; break;
                    case 34: this.width = 640; this.height = 360; break;
                    case 82: this.width = 640; this.height = 360; break;
                    case 35: this.width = 854; this.height = 480; break;
                    case 59: this.width = 854; this.height = 480; break;
                    case 218: this.width = 854; this.height = 480; break;
                    case 219: this.width = 854; this.height = 480; break;
                    case 22: this.width = 1280; this.height = 720; break;
                    case 37: this.width = 1920; this.height = 1080; break;
                    case 38: this.width = 4096; this.height = 2304; break;

                    case 13: this.width = 176; this.height = 144; break;
                    case 6: this.width = 480; this.height = 270; break;
                    case 5: this.width = 320; this.height = 180; break;

                    case 132: this.width = 320; this.height = 240; break;
                    case 92: this.width = 320; this.height = 240; break;
                    case 151: this.width = 72; this.height = 32; break;

                    case 133: this.width = 426; this.height = 240; break;
                    case 242: this.width = 426; this.height = 240; break;
                    case 278: this.width = 256; this.height = 144; break;
                    case 160: this.width = 256; this.height = 144; break;

                    case 134: this.width = 640; this.height = 360; break;
                    case 243: this.width = 640; this.height = 360; break;
                    case 93: this.width = 640; this.height = 360; break;
                    case 100: this.width = 640; this.height = 360; break;
                    case 167: this.width = 640; this.height = 360; break;

                    case 135: this.width = 854; this.height = 480; break;
                    case 244: this.width = 854; this.height = 480; break;
                    case 245: this.width = 854; this.height = 480; break;
                    case 246: this.width = 854; this.height = 480; break;
                    case 94: this.width = 854; this.height = 480; break;
                    case 101: this.width = 854; this.height = 480; break;
                    case 168: this.width = 854; this.height = 480; break;

                    case 136: this.width = 1280; this.height = 720; break;
                    case 247: this.width = 1280; this.height = 720; break;
                    case 95: this.width = 1280; this.height = 720; break;
                    case 298: this.width = 1280; this.height = 720; break;
                    case 302: this.width = 1280; this.height = 720; break;
                    case 84: this.width = 1280; this.height = 720; break;
                    case 102: this.width = 1280; this.height = 720; break;
                    case 120: this.width = 1280; this.height = 720; break;
                    case 169: this.width = 1280; this.height = 720; break;

                    case 137: this.width = 1920; this.height = 1080; break;
                    case 248: this.width = 1920; this.height = 1080; break;
                    case 96: this.width = 1920; this.height = 1080; break;
                    case 299: this.width = 1920; this.height = 1080; break;
                    case 303: this.width = 1920; this.height = 1080; break;
                    case 170: this.width = 1920; this.height = 1080; break;
                    case 85: this.width = 1920; this.height = 520; break;

                    case 138: this.width = 3840; this.height = 2160; break;
                    case 264: this.width = 2560; this.height = 1440; break;
                    case 271: this.width = 2560; this.height = 1440; break;
                    case 308: this.width = 2560; this.height = 1440; break;
                    case 266: this.width = 3840; this.height = 2160; break;
                    case 272: this.width = 3840; this.height = 2160; break;
                    case 313: this.width = 3840; this.height = 2160; break;
                    case 315: this.width = 3840; this.height = 2160; break;

                    // Any itag not listed keeps width and height at -1.
                    default: break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares width first and height only on a tie, returning other minus this so that larger
     * items sort first. For example, this 640x360 against 1280x720 gives 1280 - 640 = 640, placing
     * this after. This 854x480 against 854x240 gives 240 - 480 = -240, placing this before. Items
     * with unknown size (-1) sort after all sized ones.
     */
    public int compareResolution(@NonNull YoutubeVideoItem otherItem) {
        if (width == otherItem.width) {
            return otherItem.height - height;
        } else {
            return otherItem.width - width;
        }
    }

    @Override
    public int compareTo(@NonNull Object other) {
        // Passing anything other than a YoutubeVideoItem throws ClassCastException from this cast.
        return compareResolution((YoutubeVideoItem) other);
    }

    public String getQuality() {
        return quality;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getPlaybackUrl() {
        // Prefers the DASH URL. When it is null or empty the HLS URL is returned as stored, which
        // may itself be null.
        return !TextUtils.isEmpty(dashUrl) ? dashUrl : hlsUrl;
    }

    public String getAdaptiveUrl() {
        return adaptiveUrl;
    }

    /**
     * True when at least one of the HLS and DASH URLs is non-empty, matching the cases where
     * getPlaybackUrl has something to return.
     */
    public boolean hasStreamingUrl() {
        return !TextUtils.isEmpty(hlsUrl) || !TextUtils.isEmpty(dashUrl);
    }

    public boolean hasAdaptiveUrl() {
        return !TextUtils.isEmpty(adaptiveUrl);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setAdaptiveUrl(String adaptiveUrl) {
        this.adaptiveUrl = adaptiveUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setDashUrl(String dashUrl) {
        this.dashUrl = dashUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public YoutubeVideoItem getAlternativeItem() {
        return alternativeItem;
    }

    /**
     * Besides storing the link, this overwrites fallbackUrl with the alternative's URL. Passing
     * null clears the link but leaves the current fallbackUrl in place, and a later setFallbackUrl
     * call replaces the copied value.
     */
    public void setAlternativeItem(YoutubeVideoItem alternativeItem) {
        this.alternativeItem = alternativeItem;
        if (alternativeItem != null) {
            this.fallbackUrl = alternativeItem.getUrl();
        }
    }

    public boolean hasSignature() {
        // True only when url is non-empty and has a "signature" query parameter, and fallbackUrl
        // is either empty or also carries one. An empty url gives false without parsing anything.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> parameters = YoutubeHelpers.parseQueryParameters(url);
            return parameters.containsKey("signature") &&
                    (TextUtils.isEmpty(fallbackUrl) ||
                            YoutubeHelpers.parseQueryParameters(fallbackUrl).containsKey("signature"));
        }

        return false;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the number formatting independent of the device locale.
        return String.format(Locale.ENGLISH, "itag: %d width: %d height: %d fps: %d quality: %s",
                itag, width, height, fps, quality);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor exactly.
        dest.writeString(quality);
        dest.writeString(videoId);
        dest.writeInt(fps);
        dest.writeInt(itag);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(url);
        dest.writeString(fallbackUrl);
        dest.writeString(adaptiveUrl);
        dest.writeString(hlsUrl);
        dest.writeString(dashUrl);
        // The alternative item is written recursively with flags 0, and a null alternative is
        // written as null so that it reads back as null.
        dest.writeParcelable(alternativeItem, 0);
    }
}
