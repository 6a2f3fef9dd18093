package in.bravebex.media.exoplayer;

/**
 * Where the DRM licence of a protected stream is requested, and with which user agent.
 */
public class WidevineTestMediaDrmCallback {
    private final String licenseUrl;
    private final String userAgent;

    public WidevineTestMediaDrmCallback(String licenseUrl, String userAgent) {
        this.licenseUrl = licenseUrl;
        this.userAgent = userAgent;
    }
}
