package in.bravebex.media.exoplayer;

import android.content.Context;

/**
 * DASH manifests are not played by this build: building the renderers reports that as an error.
 * No setting selects this source type.
 */
public class DashRendererBuilder implements ExoPlayerWrapper.RendererBuilder {
    private final String url;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
        // Only the url is kept, for the error message.
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        // Reported through onRenderersError, so listeners get onError and the preparing state
        // ends.
        player.onRenderersError(new UnsupportedOperationException("DASH is not supported: " + url));
    }

    @Override
    public void cancel() {
    }
}
