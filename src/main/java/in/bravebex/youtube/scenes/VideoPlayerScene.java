/*
 * Plays a YouTube video on a panel inside a head-tracked 3D scene, with playback controls, a
 * comment timeline, a reactions overlay and a status text box. On start, the scene registers on
 * the event bus and posts a request for the video's stream list. The matching YoutubeVideoEvent
 * replaces the list, and selectStream picks a stream by display size. playSelectedStream then
 * either plays a signed URL or posts a second request, which a YoutubeStreamEvent answers with the
 * URL. The player callbacks only write playbackState and flags, and onUpdate applies them each
 * frame through refreshStatus. The fragments, player control and text box are built in initialize,
 * and several methods use them unchecked, so initialize must run before onStart, onTouch or the
 * click handlers.
 */
package in.bravebex.youtube.scenes;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.events.ActivityStatusEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.AlertDialogueScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TouchInfo;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.logging.IActionTracker;
import in.bravebex.common.utils.Constants;
import in.bravebex.common.utils.HLog;
import in.bravebex.media.exoplayer.ExoPlayerWrapper;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.data.SocialResources;
import in.bravebex.social.events.SocialAuthEvent;
import in.bravebex.social.events.SocialAuthRequestEvent;
import in.bravebex.social.events.SocialCommentsEvent;
import in.bravebex.social.events.SocialCommentsTimelineEvent;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.social.events.SocialSendResourceResultEvent;
import in.bravebex.social.events.SocialSummaryReactionsEvent;
import in.bravebex.social.fragments.ReactionsListFragment;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.model.SummaryReactionItem;
import in.bravebex.youtube.R;
import in.bravebex.youtube.events.VideoConfigurationChangedEvent;
import in.bravebex.youtube.events.YoutubeCommentsActionEvent;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.events.YoutubeStreamEvent;
import in.bravebex.youtube.events.YoutubeVideoEvent;
import in.bravebex.youtube.fragments.PlayerControlsFragment;
import in.bravebex.youtube.fragments.TimelineFragment;
import in.bravebex.youtube.fragments.YoutubePlayerControl;
import in.bravebex.youtube.service.data.YoutubeHelpers;
import in.bravebex.youtube.service.data.YoutubeItemDescription;
import in.bravebex.youtube.service.data.YoutubeVideoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoPlayerScene extends ActionsScene implements ReactionsListFragment.OnReactionsAutoclose, ReactionsListFragment.ResourceInfoProvider, PlayerControlsFragment.IVolumeProvider, PlayerControlsFragment.OnPlayerControlsListener,
        NewCommentScene.OnCommentComposedListener {

    /**
     * Distance of the action bar, three units beyond the base scene distance; initialize reads it,
     * so a change affects only scenes initialized afterwards.
     */
    public static float defaultDistance = Constants.BASE_DISTANCE + 3.0f;
    private static final String TAG = VideoPlayerScene.class.getSimpleName();
    /**
     * Taken from the scene manager once; trackAction sends every user action through it under the
     * "Youtube_Player" category.
     */
    private final IActionTracker actionTracker;

    private PlayerControlsFragment playerControls;
    private TimelineFragment timelineFragment;
    private ReactionsListFragment reactionsFragment;

    /**
     * Each id holds the latest outgoing request of its kind, drawn from the shared idSequence, and
     * replies carrying another requestId are dropped; -1 is set where no further reply should be
     * matched.
     */
    private int streamRequestId = -1;
    private int commentsRequestId = -1;
    private int composeRequestId = -1;

    /**
     * Events reach the onEvent methods only between the registration in onStart and the
     * unregistration in onStop.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Created once in initialize, guarded by the null checks there; the bitmaps are filled in
     * later by decodeTextures, and onDestroy releases the textures.
     */
    private SpriteBucket sprites = null;
    private SpriteBucket emotionSprites = null;
    private SpriteBucket keyboardSprites = null;
    private SharedTexture videoTexture = null;
    private SharedTexture emotionsTexture = null;
    private SharedTexture keyboardTexture = null;
    private YoutubePlayerControl playerControl = null;
    private TextboxControl textbox = null;
    /**
     * While true, head tracking and rotation are off and all overlays are hidden; clicks toggle
     * it, onSubtitlesClicked sets it, and looking down past sixty degrees clears it.
     */
    private boolean frozen = false;
    private YoutubeItemDescription item = null;
    // 0 - loading, 1 - playing, 2 - error, 100 - buffering
    private int playbackState = 0;
    private String title = null;
    /**
     * The extras of a failed comment send; onUpdate turns it into a resend dialog on the next
     * frame and clears it, so only one dialog appears per failure.
     */
    private Bundle pendingComment = null;
    /**
     * Set from the player callbacks and read in onUpdate, so the rewind and the text box update
     * happen in the scene's update pass, not inside the player callback.
     */
    private boolean playbackEnded = false;
    private boolean stateChanged = false;
    /**
     * Of all the info callbacks, only onLoadCompleted changes state; the others are left empty.
     */
    private ExoPlayerWrapper.InfoListener infoListener = new ExoPlayerWrapper.InfoListener() {
        @Override
        public void onDroppedFrames(final int count, final long elapsed) {
        }

        @Override
        public void onAvailableRangeChanged(final int sourceId, final TimeRange availableRange) {
        }

        @Override
        public void onLoadStarted(final int sourceId, final long length, final int type, final int trigger, final Format format,
                                  final long mediaStartTimeMs, final long mediaEndTimeMs) {
        }

        @Override
        public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrateEstimate) {
        }

        @Override
        public void onLoadCompleted(final int sourceId, final long bytesLoaded, final int type, final int trigger,
                                    final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs,
                                    final long elapsedRealtimeMs, final long loadDurationMs) {
            // Any completed chunk load counts as playing. This clears a loading or buffering
            // message even before the player reports that it is ready.
            if (playbackState != 1) {
                playbackState = 1;
                stateChanged = true;
            }
        }

        @Override
        public void onVideoFormatEnabled(final Format format, final int trigger, final long mediaTimeMs) {
        }

        @Override
        public void onDecoderInitialized(final String decoderName, final long elapsedRealtimeMs, final long initializationDurationMs) {
        }

        @Override
        public void onAudioFormatEnabled(final Format format, final int trigger, final long mediaTimeMs) {
        }
    };
    /**
     * Translates player events into playbackState, and raises stateChanged only when the value
     * actually changes, so refreshStatus runs once per transition.
     */
    protected ExoPlayerWrapper.Listener playerListener = new ExoPlayerWrapper.Listener() {
        @Override
        public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {

        }

        // Player states map to playbackState: preparing gives loading (0), buffering gives
        // buffering (100), ready gives playing (1). The end only raises playbackEnded, and any
        // other state keeps the current value.
        @Override
        public void onStateChanged(final boolean playWhenReady, final int state) {
            HLog.debug(TAG, "onStateChanged: " + state);
            int newState = playbackState;
            switch (state) {
                case ExoPlayer.STATE_PREPARING:
                    newState = 0;
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    newState = 100;
                    break;
                case ExoPlayer.STATE_READY:
                    newState = 1;
                    break;
                case ExoPlayer.STATE_ENDED:
                    playbackEnded = true;
                    break;
            }
            if (playbackState != newState) {
                playbackState = newState;
                stateChanged = true;
            }
        }

        @Override
        public void onError(final Exception error) {
            HLog.debug(TAG, "onError: " + error.toString());
            // Any player error shows the loading-error message on the next update; onPlayClicked
            // then treats state 2 as a request to retry.
            playbackState = 2;
            stateChanged = true;
        }
    };
    /**
     * Comments and the reactions overlay are kept mutually exclusive: showing comments hides the
     * reactions overlay, and opening reactions hides comments.
     */
    private boolean commentsShown = true;
    /**
     * View modes 0 to 4, cycled by onViewModeClicked; applyViewMode maps each one to a display
     * mode and track, and addPlaybackInfo maps each one to metaTags.
     */
    private int viewMode = 0;
    /**
     * streams is replaced as a whole by YoutubeVideoEvent, with an empty list when it has none.
     * selectedStream indexes into it and is -1 until a stream of the current list is chosen.
     */
    private List<YoutubeVideoItem> streams = new ArrayList<>();
    private int selectedStream = -1;
    /**
     * Wall-clock time of the last onStart; sendStopWatch measures viewtime from it and sends
     * nothing while it is zero.
     */
    private long watchStartTime = 0;
    /**
     * The event type of the last SocialAuthEvent; only a value of 1 lets the compose scene open,
     * and any other value triggers an auth request instead. profile is attached to comments added
     * to the timeline.
     */
    private int userLevel = 0;
    private ProfileItem profile = null;

    public VideoPlayerScene(final SceneManager sceneManager, final ResourcesManager resourcesManager, final SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
        actionTracker = sceneManager.getActionTracker();
    }

    /**
     * Writes a snapshot of the resource, title, position, duration, volume and play state into the
     * given bundle. It needs item and playerControl to be set, because neither is checked here.
     */
    private void addPlaybackInfo(@NonNull Bundle extras) {
        extras.putString("resourceid", getResourceId());
        extras.putString("title", item.getTitle());
        extras.putString("icon", item.getThumbnailUrl());
        extras.putLong("position", playerControl.getCurrentPosition());
        extras.putLong("duration", playerControl.getDuration());
        extras.putFloat("volume", playerControl.getVolume());
        extras.putBoolean("isplaying", playerControl.isPlaying());
        // Quality and frame size are added only when selectedStream points into the current list,
        // so a snapshot taken before any stream is chosen omits them.
        if (streams != null && selectedStream >= 0 && selectedStream < streams.size()) {
            YoutubeVideoItem stream = streams.get(selectedStream);
            extras.putString("quality", stream.getQuality());
            extras.putInt("width", stream.getWidth());
            extras.putInt("height", stream.getHeight());
        }
        // A view mode outside 0 to 4 adds no metaTags entry at all.
        switch (viewMode) {
            case 0:
                extras.putStringArray("metaTags" ,new String[]{"2d", "flat"});
                break;
            case 1:
                extras.putStringArray("metaTags" ,new String[]{"360", "flat"});
                break;
            case 2:
                extras.putStringArray("metaTags" ,new String[]{"3d", "horizontal3d"});
                break;
            case 3:
                extras.putStringArray("metaTags" ,new String[]{"3d", "vertical3d"});
                break;
            case 4:
                extras.putStringArray("metaTags" ,new String[]{"360", "vertical3d"});
                break;
        }
    }

    /**
     * Decodes the three sprite sheet bitmaps on a new thread, so the scene is not blocked while
     * they load.
     */
    private void decodeTextures() {
        final Resources resources = getResources();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each texture has its own try, so a failed decode of one still lets the following
                // ones load.
                try {
                    if (videoTexture != null) {
                        try {
                            videoTexture.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.videoplayer));
                        } catch (Exception e) {
                            HLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                    if (emotionsTexture != null) {
                        try {
                            emotionsTexture.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.emotions));
                        } catch (Exception e) {
                            HLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                    if (keyboardTexture != null) {
                        try {
                            keyboardTexture.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.keyboard));
                        } catch (Exception e) {
                            HLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError skips every decode still pending in this run; it is
                    // caught around the whole sequence, and only a collection is requested.
                    System.gc();
                }
            }
        }).start();
    }

    /**
     * Null until setItem has been called; otherwise the item id is formatted with resource type 0.
     */
    private String getResourceId() {
        return item == null ? null : SocialResources.formatResourceId(0, item.getId());
    }

    /**
     * Posts request code 10 for comment-type entries of this resource, with a 5000 ms interval.
     * The fresh id replaces the previous one, so replies to earlier comment requests are ignored
     * in onEvent(SocialCommentsTimelineEvent).
     */
    private void requestComments() {
        Bundle args = new Bundle(3);
        this.commentsRequestId = YoutubeHelpers.idSequence.incrementAndGet();
        args.putInt("requestId", this.commentsRequestId);
        args.putInt("interval", 5000);
        args.putString("resourceid", getResourceId());
        args.putString("filter", "type:comment");
        eventBus.post(new SocialRequestEvent(10, args));
    }

    /**
     * Shows the loading message at once, then posts request code 3 for the item's streams. The
     * fresh id invalidates any stream or URL reply still in flight. It needs item and the text box
     * to exist.
     */
    private void requestStreams() {
        streamRequestId = YoutubeHelpers.idSequence.incrementAndGet();
        playbackState = 0;
        refreshStatus();
        Bundle args = new Bundle(3);
        args.putInt("requestId", streamRequestId);
        args.putString("uid", item.getId());
        eventBus.post(new YoutubeRequestEvent(3, args));
    }

    /**
     * Starts the chosen stream, or falls back to error state when the index is out of range. It
     * does not refresh the text box, so every caller calls refreshStatus afterwards.
     */
    private void playSelectedStream() {
        if (streams != null && selectedStream >= 0 && selectedStream < streams.size()) {
            playbackState = 0;
            YoutubeVideoItem video = streams.get(selectedStream);
            // A signed stream has a playable URL, so it starts at once and the comment feed is
            // requested with it.
            if(video.hasSignature()) {
                playerControl.playUrl(video.getUrl(), video.getFallbackUrl());
                requestComments();
            } else {
                // An unsigned stream is resolved through request code 4 under the current
                // streamRequestId. The answering YoutubeStreamEvent stores the URL on the item and
                // calls back here only if that index is still the selected one.
                Bundle args = new Bundle(3);
                args.putInt("requestId", streamRequestId);
                args.putParcelable("item", streams.get(selectedStream));
                args.putInt("index", selectedStream);
                eventBus.post(new YoutubeRequestEvent(4, args));
            }
        } else {
            playbackState = 2;
        }
    }

    /**
     * Does nothing when there are no streams. Picking the stream that is already selected in the
     * menu leaves playback untouched.
     */
    private void showStreamsMenu() {
        if (streams != null && !streams.isEmpty()) {
            StreamsMenuScene nestedScene = new StreamsMenuScene(getSceneManager(), getResourcesManager(), getSoundManager());
            nestedScene.setMenuSize(18.0f, 18.0f);
            nestedScene.setItems(streams, selectedStream);
            nestedScene.setListener(new StreamsMenuScene.OnStreamMenuListener() {
                @Override
                public void onItemSelected(final int index) {
                    if (selectedStream != index) {
                        selectStream(index);
                        refreshStatus();
                    }
                }
            });
            showScene(nestedScene, false);
        }
    }

    /**
     * Maps the selected stream's height to a level from 0 (1600 and up) to 4 (below 400). For
     * example, 1080 gives 1 and 720 gives 2, and an empty list reports 1.
     */
    private int getQualityLevel() {
        int qualityIndex;
        if (streams == null || streams.isEmpty()) {
            qualityIndex = 1;
        } else {
            // This relies on selectedStream being valid whenever the list is non-empty; after each
            // new list, selectStream(-1) sets it to an index of zero or more.
            int height = streams.get(selectedStream).getHeight();
            qualityIndex = height >= 1600 ? 0 : height >= 800 ? 1 : height >= 600 ? 2 : height >= 400 ? 3 : 4;
        }
        return qualityIndex;
    }

    /**
     * Each view mode sets a display mode and a track. Flat 2D uses display 0 with track 0, the two
     * 360 modes use display 2, and side-by-side or over-under 3D uses display 1 with track 2 or 1.
     */
    private void applyViewMode() {
        if (playerControl != null) {
            switch (viewMode) {
                case 0:
                    playerControl.setDisplayMode(0);
                    playerControl.setSelectedTrack(0);
                    break;
                case 1:
                    playerControl.setDisplayMode(2);
                    playerControl.setSelectedTrack(0);
                    break;
                case 2:
                    playerControl.setDisplayMode(1);
                    playerControl.setSelectedTrack(2);
                    break;
                case 3:
                    playerControl.setDisplayMode(1);
                    playerControl.setSelectedTrack(1);
                    break;
                case 4:
                    playerControl.setDisplayMode(2);
                    playerControl.setSelectedTrack(1);
                    break;
            }
            // Passing true keeps the current yaw in the 360 modes instead of snapping it to the
            // head direction.
            updateLayout(true);
        }
        if (playerControls != null) {
            playerControls.setViewMode(viewMode);
        }
    }

    /**
     * Fades the timeline in or out, and tells the controls whether comments are open. It reads
     * reactionsFragment without a null check, so it must run after initialize.
     */
    private void updateCommentsVisibility() {
        if (timelineFragment != null) {
            timelineFragment.setTargetAlpha(commentsShown ? 1.0f : 0.0f);
        }
        // An alpha other than zero means the reactions overlay is at least partly visible, so it
        // is closed and the react button cleared.
        if (commentsShown && reactionsFragment.getAlpha() != 0.0f) {
            reactionsFragment.hideOverlay();
            if (playerControls != null) {
                playerControls.setReacted(false);
            }
        }
        if (playerControls != null) {
            playerControls.setCommentsOpen(commentsShown);
        }
    }

    /**
     * Applies the rotation limits and overlay visibility for the current view mode and frozen
     * state. maxRotation comes from the parent scene.
     */
    private void updateLayout(final boolean viewModeChanged) {
        // The 360 modes always allow rotation, even while frozen, because the view has to follow
        // the head around the sphere.
        if (viewMode == 1 || viewMode == 4) {
            setRotationLimits(maxRotation, (float) Math.PI / 2.0f, maxRotation);
            setPitch(0.0f);
            setRoll(0.0f);

            float[] orientation = getHeadOrientation();
            // When frozen is toggled, the yaw snaps to the head's current heading; after a
            // view-mode change, the current yaw is kept.
            if (!viewModeChanged && orientation != null) {
                setYaw(orientation[1]);
            }
        } else {
            // Zero limits lock the panel where it is; unfreezing restores the limits and levels
            // pitch and roll.
            if (frozen) {
                setRotationLimits(0.0f, 0.0f, 0.0f);
            } else {
                setRotationLimits(maxRotation, (float) Math.PI / 2.0f, maxRotation);
                setPitch(0.0f);
                setRoll(0.0f);
            }
        }

        // Every overlay, the action bar included, is hidden while frozen, leaving only the video
        // and the status text.
        setActionsVisible(!frozen);

        if (playerControls != null) {
            playerControls.setVisible(!frozen);
        }
        if (reactionsFragment != null) {
            reactionsFragment.setVisible(!frozen);
        }
        if (timelineFragment != null) {
            timelineFragment.setVisible(!frozen);
        }
    }

    /**
     * A negative index asks for an automatic choice by screen size; choosing the current index
     * again does nothing, so playback is not restarted. An empty list is ignored.
     */
    private void selectStream(int streamIndex) {
        if (!streams.isEmpty()) {
            int index;
            if (streamIndex < 0) {
                //Default max size
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // On a 2560 by 1440 screen the width limit is 2560 in the 360 modes and 1280
                // otherwise; the cap below then lowers 2560 to 1920.
                int maxSize = viewMode == 1 || viewMode == 4 ?
                        Math.max(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels) / 2;
                maxSize = Math.min(1920, maxSize);
                HLog.debug(TAG, "max_size: " + maxSize + " dm.widthPixels: " + dm.widthPixels + "  dm.heightPixels: " + dm.heightPixels);
                index = findStreamIndex(maxSize);
            } else {
                index = streamIndex;
            }
            if (index != selectedStream) {
                selectedStream = index;
                playSelectedStream();
            }
        }
    }

    /**
     * Returns the count of leading streams wider than maxSize. This assumes the list is sorted
     * widest first. If every stream is wider, the last (narrowest) stream is chosen.
     */
    private int findStreamIndex(int maxSize) {
        int index = 0;
        if (streams.size() > 1) {
            Iterator<YoutubeVideoItem> it = streams.iterator();
            // With widths 1920, 1280 and 640 and a maxSize of 1000, the loop stops at 640 and
            // returns 2; with a maxSize of 500 it counts three, and the clamp below still gives 2.
            while (it.hasNext() && it.next().getWidth() > maxSize) {
                index++;
            }
        } else {
            index = 0;
        }
        // A single-stream list always gives 0 without iterating.
        return Math.min(index, streams.size() - 1);
    }

    private void trackAction(String action) {
        Bundle args = new Bundle();
        args.putString("Action", action);
        actionTracker.trackAction("Youtube_Player", args);
    }

    /**
     * Head tracking stops while frozen, so the video stays fixed in front of the viewer.
     */
    @Override
    public boolean isHeadTracking() {
        return !frozen;
    }

    /**
     * Called when the reactions overlay closes by itself, so the react button is cleared to match.
     */
    @Override
    public void onAutoclose() {
        if (playerControls != null) {
            playerControls.setReacted(false);
        }
    }

    /**
     * The fraction goes straight to the player, which must already exist.
     */
    @Override
    public void onSeek(final double percents) {
        playerControl.seekToPercent(percents);
        trackAction("Change progress");
    }

    @Override
    public void onVolumeChanged(final float volume) {
        playerControl.setVolume(volume);
        trackAction("Change volume");
    }

    /**
     * Applies, once per frame, the flags set by the player callbacks, copies position and duration
     * to the controls and the timeline, and opens the resend dialog for a failed comment.
     */
    @Override
    public void onUpdate(final long timeDelta) {
        // At the end of the video it rewinds to the start and pauses, so playback waits at the
        // beginning instead of looping.
        if (playbackEnded) {
            playbackEnded = false;
            if (playerControl != null) {
                playerControl.seekToPercent(0.0);
                playerControl.pausePlayback();
            }
        }
        if (playerControl != null) {
            boolean isPlaying = playerControl.isPlaying();
            long duration = playerControl.getDuration();
            long position = playerControl.getCurrentPosition();
            if (playerControls != null) {
                playerControls.setPlaying(isPlaying);
                // The controls count in whole seconds by integer division, so 95500 ms shows as
                // 95; the timeline takes milliseconds.
                playerControls.setDuration(duration / 1000);
                playerControls.setPlaybackPosition(position / 1000);
            }
            if (timelineFragment != null) {
                timelineFragment.setProgress(position, duration);
            }
        }
        if (stateChanged) {
            stateChanged = false;
            refreshStatus();
        }
        // The field is cleared before the dialog is built, so the same failure cannot open a
        // second dialog on the next frame.
        if (pendingComment != null) {
            final Bundle extras = pendingComment;
            pendingComment = null;
            AlertDialogueScene dlg = new AlertDialogueScene(getSceneManager(), getResourcesManager(), getSoundManager());
            dlg.setHeader(getString(R.string.title_warning));
            dlg.setMessage(getString(R.string.error_cant_send_comment));
            dlg.setCancelable(true);
            dlg.setListener(new AlertDialogueScene.OnAlertResultListener() {
                @Override
                public void onConfirm() {
                    // Resends the failed reply's extras as a new code 12 request. composeRequestId
                    // was left set, so a result carrying that requestId is matched again.
                    eventBus.post(new SocialRequestEvent(12, extras));
                    trackAction("Resend composed comment");
                }

                @Override
                public void onCancel() {
                    // Cancelling drops the id, so any late result for this comment is ignored.
                    composeRequestId = -1;
                }
            });
            showScene(dlg, false);
        }
        super.onUpdate(timeDelta);
    }

    /**
     * Called while a reaction is being sent: it adds playback info and the emoji to the outgoing
     * bundle, and adjusts the shown count locally. For example, a count of 4 becomes 5 when a
     * reaction is added.
     */
    @Override
    public void onReactionsInfoFill(@Nullable Bundle extras, boolean active, @NonNull String emoji) {
        if (extras != null) {
            addPlaybackInfo(extras);
            extras.putString("emoji", emoji);
        }
        if (playerControls != null) {
            // Reacting adds one to the count, and taking a reaction back removes one.
            int count = playerControls.getReactCount() + (active ? 1 : -1);
            playerControls.setReactCount(count);
        }
    }

    /**
     * item must not be null. Call this before initialize, because initialize hands the derived
     * resource id to the reactions fragment only once.
     */
    public void setItem(final YoutubeItemDescription item) {
        this.item = item;
        setTitle(item.getTitle());
    }

    /**
     * Posts a new comment as request code 12 of type "comments", with the playback snapshot,
     * message and emoji data as payloads. An empty message, or an unset item, sends nothing.
     */
    @Override
    public void onCommentComposed(final String message, final String imageData) {
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(getResourceId())) {
            Bundle args = new Bundle();
            composeRequestId = YoutubeHelpers.idSequence.incrementAndGet();
            args.putInt("requestId", composeRequestId);
            args.putString("resourceid", getResourceId());
            args.putString("type", "comments");

            Bundle extras = new Bundle();
            addPlaybackInfo(extras);
            extras.putString("message", message);
            extras.putString("emoji", imageData);
            args.putBundle("payloads", extras);

            eventBus.post(new SocialRequestEvent(12, args));
            trackAction("Comment composed");
        }
    }

    /**
     * Depth testing is off for the whole scene draw and is switched back on afterwards, whatever
     * its earlier state was.
     */
    @Override
    public void draw(final float[] viewMatrix, final float[] projectionMatrix, final float[] deviceOrientation) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        super.draw(viewMatrix, projectionMatrix, deviceOrientation);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public boolean onTouch(@NonNull final TouchInfo touchInfo, @Nullable final Control hit) {
        int actionId = touchInfo.getAction();
        // After the volume keys, the controls re-read the volume. This assumes initialize has
        // created playerControls.
        if (actionId == TouchInfo.ACTION_VOLUME_DOWN || actionId == TouchInfo.ACTION_VOLUME_UP) {
            playerControls.setVolume(getVolume());
        }
        return super.onTouch(touchInfo, hit);
    }

    /**
     * While frozen, looking down past sixty degrees (pitch below about -1.047 radians) unfreezes
     * the view; clicks in that zone are ignored by handleClick, so this gesture and the click
     * toggle never overlap.
     */
    @Override
    protected void onViewChanged(final float[] orientation) {
        super.onViewChanged(orientation);
        if (frozen) {
            if (orientation[0] < -(float) Math.PI / 3f) {
                frozen = false;
                updateLayout(false);
            }
        }
    }

    /**
     * Action 0 is the single back item made in createActionItems, and it closes the scene.
     */
    @Override
    public void onActionSelected(final int action) {
        super.onActionSelected(action);
        switch (action) {
            case 0:
                dismiss();
                break;
        }
    }

    /**
     * No range check is done; a mode outside 0 to 4 changes neither the display mode nor the
     * track.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        applyViewMode();
    }

    /**
     * A click that no control consumes toggles the frozen layout, but only when no child scene is
     * open. It always returns true, so every click counts as handled.
     */
    @Override
    public boolean handleClick(@Nullable Control control) {
        HLog.debug(TAG, "onClick: " + this + "  control: " + control);
        if (!super.handleClick(control)) {
            if (!hasChildScene()) {
                // Freeze video layout in front of current orientation
                float[] orientation = getHeadOrientation();
                // No head orientation, or a gaze below sixty degrees down, leaves frozen
                // unchanged.
                if (orientation != null && orientation[0] >= -(float) Math.PI / 3f) {
                    frozen = !frozen;
                    updateLayout(false);
                }
            }
        }
        return true;
    }

    /**
     * Opens the reactions overlay when it is fully transparent and closes it otherwise; opening it
     * also hides comments.
     */
    @Override
    public void onReactClicked() {
        boolean show = reactionsFragment.getAlpha() == 0.0f;
        HLog.debug(TAG, "onReactionsClicked(), alpha: " + reactionsFragment.getAlpha());
        if (show) {
            HLog.debug(TAG, "onReactionsClicked(), try to show");
            reactionsFragment.showOverlay();
        } else {
            HLog.debug(TAG, "onReactionsClicked(), try to hide");
            reactionsFragment.hideOverlay();
        }
        if (playerControls != null) {
            playerControls.setReacted(show);
        }
        if (commentsShown && show) {
            commentsShown = false;
            updateCommentsVisibility();
        }
    }

    @Override
    public void onCommentsClicked() {
        commentsShown = !commentsShown;
        updateCommentsVisibility();
    }

    /**
     * Stores the title as plain text. The controls get it now only if they already exist;
     * otherwise initialize passes the stored title later.
     */
    public void setTitle(String title) {
        this.title = title == null ? null : Utilities.htmlToText(title);
        if (playerControls != null && !TextUtils.isEmpty(title)) {
            playerControls.setTitle(this.title);
        }
    }

    /**
     * Always freezes rather than toggling; a click or a downward look unfreezes again.
     */
    @Override
    public void onSubtitlesClicked() {
        frozen = true;
        updateLayout(false);
        trackAction("Freeze");
    }

    /**
     * In the error state, play retries at the step that failed: it requests the list again when
     * there are no streams, picks one when none is chosen, and otherwise reloads the selected
     * stream. In any other state it just toggles playback.
     */
    @Override
    public void onPlayClicked() {
        trackAction("play/pause");
        if (playbackState == 2) {
            if (streams.isEmpty()) {
                requestStreams();
            } else {
                if (selectedStream < 0) {
                    selectStream(-1);
                } else {
                    playSelectedStream();
                }
            }
            refreshStatus();
        } else {
            playerControl.togglePlayback();
        }
    }

    @Override
    public void onQualityClicked() {
        showStreamsMenu();
        trackAction("Show formats");
    }

    /**
     * Builds the overlays, the player and the status text. Sprite buckets survive a repeated call
     * because of their null guards, while the fragments and the player are created anew each time.
     */
    @Override
    public void initialize() {
        super.initialize();
        setDistance(Constants.BASE_DISTANCE);
        setActionsDistance(defaultDistance);
        setActionsScale(0.8f);

        if (sprites == null) {
            videoTexture = new SharedTexture();
            sprites = new SpriteBucket();
            sprites.load(videoTexture, Utilities.readAssetText(getResources().getAssets(), "videoplayer.json"));
        }

        if (emotionSprites == null) {
            emotionsTexture = new SharedTexture();
            emotionSprites = new SpriteBucket();
            emotionSprites.load(emotionsTexture, Utilities.readAssetText(getResources().getAssets(), "emotions.json"));
        }

        if (keyboardSprites == null) {
            keyboardTexture = new SharedTexture();
            keyboardSprites = new SpriteBucket();
            keyboardSprites.load(keyboardTexture, Utilities.readAssetText(getResources().getAssets(), "keyboard.json"));
        }

        // The controls are created and placed first, because the timeline and reactions panels
        // take their width and height from the seek bar and the controls' y position.
        playerControls = new PlayerControlsFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        playerControls.setInteractive(true);
        playerControls.setSpriteBucket(sprites);
        playerControls.setSortIndex(10);
        addControl(playerControls);

        // Centres the controls horizontally, seven units above the origin.
        playerControls.setPosition(-playerControls.getWidth() / 2.0f, 7.0f, 0.0f);

        float uiViewSize = playerControls.getSeekBarWidth();
        timelineFragment = new TimelineFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        timelineFragment.setInteractive(true);
        timelineFragment.setMarkerWidth(0.5f);
        timelineFragment.setIntervalMillis(5000);
        timelineFragment.setSize(uiViewSize, 1.0f);
        // The timeline sits directly under the controls, with the width of the seek bar.
        timelineFragment.setPosition(-uiViewSize / 2.0f, playerControls.getY() - timelineFragment.getHeight(), 0.0f);

        timelineFragment.setSpriteBucket(sprites);
        timelineFragment.setSortIndex(20);
        timelineFragment.setEmojiBucket(emotionSprites);
        addControl(timelineFragment);

        reactionsFragment = new ReactionsListFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        reactionsFragment.setInteractive(true);
        reactionsFragment.setSize(uiViewSize, 3.0f);
        // The reactions panel takes the same spot as the timeline but is taller, and it is offset
        // by -0.5 on z.
        reactionsFragment.setPosition(-uiViewSize / 2.0f, playerControls.getY() - reactionsFragment.getHeight() + 0.0f, -0.5f);
        reactionsFragment.setResourceId(getResourceId());
        reactionsFragment.setSpriteBucket(emotionSprites);
        reactionsFragment.setSortIndex(20);
        // It starts fully transparent; onReactClicked and updateCommentsVisibility treat alpha 0
        // as closed.
        reactionsFragment.setAlpha(0.0f);
        reactionsFragment.setInfoProvider(this);
        reactionsFragment.setAutoClose(true);
        reactionsFragment.setHintSize(2.6f, 1.2f);
        reactionsFragment.setHintTextSize(26.0f);
        reactionsFragment.setAutoCloseListener(this);
        addControl(reactionsFragment);

        // Decoding starts only now, because the textures were created above and decodeTextures
        // skips any that are null.
        decodeTextures();

        playerControls.setDuration(1L);
        playerControls.setPlaybackPosition(0L);
        if (!TextUtils.isEmpty(title)) {
            playerControls.setTitle(title);
        }
        playerControls.setViewMode(viewMode);

        playerControl = new YoutubePlayerControl(getResourcesManager(), getResourcesManager().getContext());
        playerControl.setInteractive(true);
        playerControl.setPosition(0, 0, 0);
        playerControl.setSize(0, 11.5f);
        // This uses the raw view mode; applyViewMode at the end replaces it with the mapped track.
        playerControl.setSelectedTrack(viewMode);
        playerControl.setGlowEnabled(getResourcesManager().getBoolean("PREFERENCE_SCREEN_GLOWING", false));
        playerControl.setPlayerListener(playerListener);
        playerControl.setInfoListener(infoListener);
        addControl(playerControl);

        playerControls.setListener(this);
        playerControls.setVolumeProvider(this);

        // Status text in front of the video; refreshStatus sets its message and fades it in or
        // out.
        textbox = new TextboxControl();
        textbox.setSize(0, 1);
        textbox.setAutoWidth(true);
        textbox.setPivot(0.5f, 0.5f);
        textbox.setPosition(0, 0, 0);
        textbox.alignCenter();
        // Black at about 25% alpha.
        textbox.setBackgroundColor(0x40000000);
        addControl(textbox);

        // These three calls bring the new controls in line with any frozen state, view mode or
        // comment setting chosen before initialize.
        updateLayout(false);
        applyViewMode();
        updateCommentsVisibility();
    }

    /**
     * Cycles through the five modes, wrapping from 4 back to 0.
     */
    @Override
    public void onViewModeClicked() {
        setViewMode((viewMode + 1) % 5);
        trackAction("Change mode");
    }

    /**
     * Reports full volume until the player exists.
     */
    @Override
    public float getVolume() {
        HLog.debug(TAG, "getVolume: " + playerControl + "   " + (playerControl == null ? 1.0f : playerControl.getVolume()));
        return playerControl != null ? playerControl.getVolume() : 1.0f;
    }

    /**
     * Releases the textures, and resets all request ids so that replies arriving afterwards are
     * ignored.
     */
    @Override
    public void onDestroy() {
        if (videoTexture != null) {
            videoTexture.release();
        }
        if (emotionsTexture != null) {
            emotionsTexture.release();
        }
        if (keyboardTexture != null) {
            keyboardTexture.release();
        }
        streamRequestId = -1;
        commentsRequestId = -1;
        composeRequestId = -1;
        super.onDestroy();
    }

    /**
     * Pauses when the app goes inactive while this scene is active.
     */
    public void onEvent(ActivityStatusEvent event) {
        if (isActive() && !event.isActive()) {
            if(playerControl != null) {
                playerControl.pausePlayback();
            }
        }
    }

    /**
     * With sticky registration, the last auth event is also delivered at onStart if it was posted
     * as sticky.
     */
    public void onEvent(SocialAuthEvent event) {
        userLevel = event.getEventType();
        profile = event.getProfile();
    }

    /**
     * Applies to any loaded comments event, without checking the request id, and updates both
     * counters.
     */
    public void onEvent(SocialCommentsEvent event) {
        if(playerControls != null && SocialCommentsEvent.TYPE_LOADED == event.getEventType()) {
            int count = event.getTotalComments();
            playerControls.setCommentCount(count);
            if(timelineFragment != null) {
                timelineFragment.setCommentCount(count);
            }
        }
    }

    public void onEvent(SocialCommentsTimelineEvent event) {
        final Bundle extras = event.getExtras();
        final int requestId = extras != null ? extras.getInt("requestId", -1) : -1;
        // Only the reply to the latest comments request is handled. TYPE_DEFAULT keeps the id so
        // that further updates still match.
        if (requestId == commentsRequestId) {
            int eventType = event.getEventType();
            if (eventType != SocialCommentsTimelineEvent.TYPE_DEFAULT) {
                commentsRequestId = -1;
            }
            // Only a loaded reply updates the count; other types only decide whether the id is
            // kept.
            if (playerControls != null && eventType == SocialCommentsTimelineEvent.TYPE_LOADED) {
                playerControls.setCommentCount(event.getTotalCount());
            }
        }
    }

    /**
     * The result must carry extras, since they are read without a null check.
     */
    public void onEvent(SocialSendResourceResultEvent event) {
        if (composeRequestId != -1 && composeRequestId == event.getExtras().getInt("requestId", -1)) {
            int status = event.getEventType();
            HLog.debug(TAG, "SocialReactionEvent, status: " + status);
            switch (status) {
                case SocialSendResourceResultEvent.TYPE_LOADED: {
                    // The count goes up only when the timeline accepts the comment. The new value
                    // is one more than the controls' count and is copied to both widgets.
                    if (timelineFragment != null && timelineFragment.addComment(event.getExtras(), profile)) {
                        if (playerControls != null) {
                            int count = playerControls.getCommentCount() + 1;
                            timelineFragment.setCommentCount(count);
                            playerControls.setCommentCount(count);
                        }
                    }
                }
                // TYPE_LOADED has no break, so after adding the comment it falls through to clear
                // composeRequestId like TYPE_UNAUTHORIZED. TYPE_ERROR keeps the id so a resend
                // from the dialog can still be matched.
                case SocialSendResourceResultEvent.TYPE_UNAUTHORIZED:
                    composeRequestId = -1;
                    break;
                case SocialSendResourceResultEvent.TYPE_ERROR:
                    pendingComment = event.getExtras();
                    break;
            }
        }
    }

    /**
     * Counts only the reactions of this video, whose tags appear in REACTION_TAGS. For example,
     * known tags with 3 and 2 and an unknown tag with 7 give 5.
     */
    public void onEvent(SocialSummaryReactionsEvent event) {
        final Bundle extras = event.getExtras();
        String resourceId = extras == null ? null : extras.getString("resourceid", null);
        // Events for other resources, or without a resource id, are ignored.
        if (TextUtils.isEmpty(resourceId) || !resourceId.equals(getResourceId())) {
            return;
        }
        if (event.getEventType() == SocialSummaryReactionsEvent.TYPE_LOADED) {
            int reactionsCount = 0;
            if (event.getReactions() != null) {
                for (SummaryReactionItem item : event.getReactions()) {
                    String reaction = item.getTag();
                    for (String tag : SocialConstants.REACTION_TAGS) {
                        if (tag.equals(reaction)) {
                            reactionsCount += item.getCount();
                            break;
                        }
                    }
                }
            }

            HLog.debug(TAG, "setReactionsCount: " + reactionsCount);
            // playerControls is used unchecked here, so this needs initialize to have run.
            playerControls.setReactCount(reactionsCount);
        }
    }

    /**
     * Sets whether comments are shown from the configuration event; sticky registration applies
     * the last posted value when the scene starts.
     */
    public void onEvent(VideoConfigurationChangedEvent event) {
        HLog.debug(TAG, "onEvent: " + event.getClass().getSimpleName() + " commentShownByDefault: " + event.getChanged());
        commentsShown = event.getChanged();
        updateCommentsVisibility();
    }

    /**
     * Action 1 opens the comment composer for a user with level 1 and asks others to sign in;
     * action 2 opens the comment list.
     */
    public void onEvent(YoutubeCommentsActionEvent event) {
        switch (event.getAction()) {
            case 1:
                if (userLevel == 1) {
                    NewCommentScene commentScene = new NewCommentScene(getSceneManager(), getResourcesManager(), getSoundManager());
                    commentScene.setEmotionSprites(emotionSprites);
                    commentScene.setSpriteBucket(sprites);
                    commentScene.setKeyboardSprites(keyboardSprites);
                    commentScene.setOnCommentComposedListener(this);
                    showScene(commentScene, false);
                } else {
                    eventBus.post(new SocialAuthRequestEvent());
                }
                break;
            case 2:
                CommentsListScene nestedScene = new CommentsListScene(getSceneManager(), getResourcesManager(), getSoundManager());
                nestedScene.setResourceId(getResourceId());
                nestedScene.setEmojiBucket(emotionSprites);
                nestedScene.setSpriteBucket(sprites);
                showScene(nestedScene, false);
                break;
        }
        // Every action pauses playback, including values other than 1 and 2.
        if(playerControl != null) {
            playerControl.pausePlayback();
        }
    }

    /**
     * Answers the code 4 URL request made in playSelectedStream; it is matched against
     * streamRequestId, so it is dropped once a new list has been requested or the scene has
     * stopped.
     */
    public void onEvent(YoutubeStreamEvent event) {
        HLog.debug(TAG, "onEvent: " + event.getRequestId() + " mRequestId: " + streamRequestId);
        if (event.getRequestId() == streamRequestId) {
            try {
                int type = event.getType();
                if (type != 0) {
                    String url = event.getStreamUrl();
                    int index = event.getIndex();
                    // A reply without a URL, or with an index outside the current list, ends in
                    // the error state.
                    if (!TextUtils.isEmpty(url) && index >= 0 && index < streams.size()) {
                        YoutubeVideoItem stream = streams.get(index);
                        stream.setUrl(url);
                        stream.setFallbackUrl(event.getFallbackUrl());
                        // Only a URL for the stream still selected starts playback; the others are
                        // only stored on their items.
                        if(index == selectedStream) {
                            playSelectedStream();
                        }
                    } else {
                        playbackState = 2;
                    }
                } else {
                    // Type 0 sets playbackState to 0, which keeps the loading message up.
                    playbackState = type;
                }
                refreshStatus();
            } catch (Exception e) {
                e.printStackTrace();
                HLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Answers the code 3 stream-list request from requestStreams; exceptions are logged, and the
     * state is left as it was.
     */
    public void onEvent(YoutubeVideoEvent event) {
        HLog.debug(TAG, "onEvent: " + event.getRequestId() + " mRequestId: " + streamRequestId);
        if (event.getRequestId() == streamRequestId) {
            try {
                int type = event.getType();
                if (type != 0) {
                    streams = event.getVideos();
                    // The index pointed into the old list, so the new one is chosen afresh.
                    selectedStream = -1;
                    // A null or empty list ends in the error state, so pressing play requests the
                    // list again.
                    if (streams == null || streams.isEmpty()) {
                        playbackState = 2;
                    } else {
                        selectStream(-1);
                    }
                } else {
                    playbackState = type;
                }
                refreshStatus();
            } catch (Exception e) {
                e.printStackTrace();
                HLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Only a back action exists, with id 0, which onActionSelected handles.
     */
    @Override
    protected ArrayList<ActionItem> createActionItems() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.actionbar_back)));
        return actions;
    }

    /**
     * Shows the message for playbackState on the text box: hidden while playing, and the error or
     * buffering text otherwise. It also refreshes the quality level, and needs the text box from
     * initialize.
     */
    protected void refreshStatus() {
        HLog.debug(TAG, "update: " + playbackState);
        switch (playbackState) {
            case 1:
                textbox.setTargetAlpha(0.0f);
                break;
            case 2:
                textbox.setText(getString(R.string.error_loading_video));
                textbox.setTargetAlpha(1.0f);
                break;
            case 100:
                textbox.setText(getString(R.string.buffering));
                textbox.setTargetAlpha(1.0f);
                break;
            // State 0 and any unrecognised value show the loading text.
            default:
                textbox.setText(getString(R.string.loading));
                textbox.setTargetAlpha(1.0f);
                break;
        }
        if (playerControls != null) {
            playerControls.setQualityIndex(getQualityLevel());
        }
    }

    /**
     * Reports how long the video was on screen, as a "stop-watch" request that is sent even
     * without sign-in.
     */
    public void sendStopWatch() {
        String resourceId = getResourceId();
        long videoDuration = playerControl == null ? 0 : playerControl.getDuration();
        // Nothing is sent before onStart, without an item, or while the duration is still unknown
        // or zero.
        if (watchStartTime > 0 && !TextUtils.isEmpty(resourceId) && videoDuration > 0) {
            // Wall-clock time since onStart, pauses included; stopping 90 s after the start sends
            // 90000.
            long duration = System.currentTimeMillis() - watchStartTime;
            Bundle args = new Bundle(3);
            args.putString("resourceid", getResourceId());
            args.putString("type", "stop-watch");
            args.putBoolean("allowUnauthorized", true);
            Bundle extras = new Bundle();
            addPlaybackInfo(extras);
            extras.putLong("viewtime", duration);
            args.putBundle("payloads", extras);
            HLog.debug(TAG, "sendStopWatch: " + args);
            eventBus.post(new SocialRequestEvent(12, args));
        }
    }

    /**
     * Clears the skybox, subscribes to events, fades the scene in and restarts the watch timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        getSceneManager().setSkybox(null);
        try {
            eventBus.registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAlpha(0.0f);
        fadeTo(1.0f);
        watchStartTime = System.currentTimeMillis();
        // A scene that is already playing with a loaded list resumes as it is; in any other case
        // the streams are fetched again.
        if (playbackState != 1 || streams.isEmpty()) {
            requestStreams();
        }
        reactionsFragment.start();
    }

    @Override
    public void onStop() {
        // Clearing the id first makes stream or URL replies that arrive after stopping be ignored.
        streamRequestId = -1;
        if(playerControl != null) {
            playerControl.pausePlayback();
        }
        // Sent before unregistering, while item and player are still in place; the pause above has
        // already been applied to the playback snapshot.
        sendStopWatch();
        reactionsFragment.resetRequest();
        getSceneManager().setSkybox(null);
        try {
            eventBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
