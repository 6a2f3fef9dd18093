/*
 * Draws a row of small comment markers along the bottom edge of a playback timeline and keeps a
 * SingleCommentFragment above it on the comment for the current playback interval. Timeline data
 * arrives as a sticky SocialCommentsTimelineEvent, is indexed by interval number in
 * intervalsByIndex, and is applied in the next onUpdate. The player reports position and duration
 * through setProgress, which turns the position into an interval index of width intervalMillis and
 * highlights the marker under the playhead. Markers never outnumber what fits at markerWidth
 * across the width, so intervals share markers when needed. addComment inserts a local comment
 * into the current interval and sets a flag so onUpdate redraws markers and panel.
 */
package in.bravebex.youtube.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.Sprite;
import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.utils.HLog;
import in.bravebex.social.events.SocialCommentsTimelineEvent;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.social.model.TimelineIntervalItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineFragment extends FrameLayout {
    private static final String TAG = TimelineFragment.class.getSimpleName();

    private SpriteBucket spriteBucket;
    private SpriteBucket commentBucket;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Starts at 1 so dividing by duration is possible before any progress; setProgress only
     * accepts positive durations.
     */
    private long duration = 1;
    /**
     * -1 until the first progress, so a first report at position 0 still selects interval 0.
     */
    private long position = -1;
    /**
     * Interval holding the playback position; -1 until the first progress.
     */
    private int currentInterval = -1;
    /**
     * Marker last highlighted; -1 makes the first computed marker count as a change.
     */
    private int shownMarker = -1;
    private int markerCount = 0;
    private float markerWidth = 0;

    private Sprite markerSprite = null;
    private Sprite activeMarkerSprite = null;

    /**
     * One slot per marker; slots stay null where no mapped interval has comments.
     */
    private SpriteControl[] markerControls = null;

    private ArrayList<TimelineIntervalItem> intervals = null;
    /**
     * Keyed by interval index, so currentInterval looks up its interval directly; a missing key
     * means no comments there.
     */
    private SparseArray<TimelineIntervalItem> intervalsByIndex = null;

    private int commentCount = 0;

    /**
     * Both flags defer work to onUpdate: this one is set by addComment, needsMarkerRebuild by a
     * loaded timeline.
     */
    private boolean pendingCommentUpdate = false;
    private boolean needsMarkerRebuild = false;

    /**
     * Width of one interval in the same units as position; changed through setIntervalMillis.
     */
    private long intervalMillis = 5000;

    private SingleCommentFragment commentFragment = null;

    public TimelineFragment(SceneManager pSceneManager, ResourcesManager pResourcesManager, SoundManager pSoundManager) {
        super(pSceneManager, pResourcesManager, pSoundManager);
    }

    private void clearMarkers() {
        if (markerControls != null) {
            for (SpriteControl markerControl : markerControls) {
                if (markerControl != null)
                    removeControl(markerControl);
            }
        }
        // rebuildMarkers allocates a new array after this when markers are needed.
        markerControls = null;
    }

    private void updateCommentView() {
        if (commentFragment != null) {
            // The panel gets the first comment of the current interval (addComment puts the newest
            // there), that interval's count and the timeline total; a missing interval or a count
            // of 0 shows the empty state.
            TimelineIntervalItem intervalItem = (intervalsByIndex == null || currentInterval < 0) ? null : intervalsByIndex.get(currentInterval);
            int commentsCount = intervalItem == null ? 0 : intervalItem.getCount();
            commentFragment.setComment(
                    commentsCount > 0 ? intervalItem.getResources().get(0) : null,
                    commentsCount,
                    commentCount
            );
        }
    }

    /**
     * Integer linear mapping with truncation: interpolate(3, 0, 10, 0, 4) is 4 * 3 / 10 = 1. An
     * empty output range or a non-increasing input range returns minOutput and never divides by
     * zero.
     */
    private static int interpolate(int value, int minInput, int maxInput, int minOutput, int maxOutput) {
        if (maxOutput == minOutput || minInput >= maxInput) {
            return minOutput;
        }
        return minOutput + ((maxOutput - minOutput) * (value - minInput) / (maxInput - minInput));
    }

    private void updateMarkers(boolean force) {
        // Skipped until markers exist, a progress has arrived and at least one marker fits.
        if (markerControls == null || duration <= 0 || position < 0 || markerCount < 1)
            return;
        // The marker under the playhead in proportion to the duration: position 6000 of 12500 with
        // 3 markers gives 18000 / 12500 = 1. Without force nothing is redrawn while it stays the
        // same.
        int currentMarker = (int) (position * markerCount / duration);
        if (currentMarker == shownMarker && !force)
            return;
        shownMarker = currentMarker;
        // The highlight appears only when the current interval has comments.
        final boolean visibleMarker = intervalsByIndex != null && currentInterval >= 0 && intervalsByIndex.get(currentInterval) != null;
        for (int i = 0, size = markerControls.length; i < size; ++i) {
            final SpriteControl markerControl = markerControls[i];
            if (markerControl == null)
                continue;
            // Every existing marker gets the plain sprite except the one under the playhead, which
            // is active only when its interval has comments.
            markerControl.setSprite(
                    (!visibleMarker || i != shownMarker) ? markerSprite : activeMarkerSprite
            );
            markerControl.updateLayout();
            markerControl.setTargetAlpha(1.0f);
        }
    }

    private void rebuildMarkers() {
        float w = getWidth();
        float h = getHeight();

        // How many markers fit: width 10 and markerWidth 0.5 give 20; a markerWidth of 0 or below
        // gives none.
        int wishedCount = markerWidth > 0 ? Math.max(0, (int) (w / markerWidth)) : 0;
        // A partial last interval gets its own marker: 12500 / 5000 gives 3.
        int intervalCount = (int) Math.ceil((double) duration / intervalMillis);

        // Markers never outnumber intervals or the fit count.
        markerCount = Math.min(wishedCount, intervalCount);

        HLog.debug(TAG, String.format(Locale.ENGLISH, "timeline_markers: %d count_markers: %d", wishedCount, intervalCount));

        // A changed count throws every marker away; with the same count the array and its controls
        // are reused.
        if (markerControls == null || markerControls.length != markerCount) {
            clearMarkers();
            if (markerCount > 0)
                markerControls = new SpriteControl[markerCount];
        }
        // Without timeline data the new array stays empty.
        if (markerCount <= 0 || markerControls == null || intervals == null || intervalsByIndex == null)
            return;
        float startX = 0;
        float endX = startX + w;

        float size = markerWidth;
        float vsize = size / 2;
        // Half a slot, so each marker is centred in its share of the width: w 10 with 4 markers
        // gives 1.25.
        float marginOffset = w / (markerCount * 2);
        int lastIndex = -1;
        for (int index = 0; index < intervalCount; ++index) {
            // With more intervals than fit, intervals share markers: 10 intervals on 4 markers
            // send intervals 0 to 2 to marker 0 and 3 to 4 to marker 1; otherwise each interval
            // has its own marker.
            int markerIndex = (intervalCount > wishedCount) ? interpolate(index, 0, intervalCount, 0, markerCount)
                    : index;
            // lastIndex moves only when a marker is placed, so in a shared group the first
            // interval with comments keeps the marker; empty intervals before it remove it, later
            // ones are skipped.
            if (markerIndex <= lastIndex) {
                continue;
            }
            SpriteControl control = markerControls[markerIndex];
            if (intervalsByIndex.get(index) == null) {
                if (control != null) {
                    removeControl(control);
                    markerControls[markerIndex] = null;
                }
                continue;
            }
            boolean newControl = control == null;
            if (newControl)
                control = new SpriteControl();
            control.setSize(size, size);
            control.setPivot(0.5f, 0.5f);
            // With a centred pivot and height size, y h - vsize puts the marker's lower edge on
            // the fragment's bottom.
            control.setPosition((float) Utilities.interpolateDouble(markerIndex, 0, markerCount, startX, endX) + marginOffset, h - vsize, 0);
            markerControls[markerIndex] = control;
            if (newControl)
                addControl(control);
            lastIndex = markerIndex;
        }
        // Forced so newly made controls receive their sprite and alpha.
        updateMarkers(true);
    }

    public void setMarkerWidth(float pWidth) {
        markerWidth = pWidth;
    }

    @Override
    public void onUpdate(long pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        // A loaded timeline is rebuilt here in the update loop rather than inside the event
        // handler.
        if (needsMarkerRebuild) {
            rebuildMarkers();
            // The new timeline may hold comments for the interval already being played.
            updateCommentView();
            needsMarkerRebuild = false;
        }
        if (pendingCommentUpdate) {
            // After addComment the interval may be new and need a marker, so a rebuild follows the
            // marker update.
            pendingCommentUpdate = false;
            updateMarkers(true);
            rebuildMarkers();
            updateCommentView();
        }
    }

    public void setProgress(long pPosition, long pDuration) {
        // Interval count depends on duration, so a new positive duration rebuilds the markers; 0
        // or negative values are ignored.
        if (duration != pDuration && pDuration > 0) {
            duration = pDuration;
            rebuildMarkers();
        }
        if (position != ((int) pPosition)) {
            position = (int) pPosition;
            // Both operands are long, so the division truncates before Math.ceil: 12500 / 5000
            // gives 2, and interval i starts at i * intervalMillis.
            int currentInterval = (int) Math.ceil(position / intervalMillis);
            boolean markerChanged = false;
            if (currentInterval != this.currentInterval) {
                this.currentInterval = currentInterval;
                updateCommentView();
                markerChanged = true;
            }
            // Forced only when the interval changed, since the highlight depends on that
            // interval's comments.
            updateMarkers(markerChanged);
        }
    }

    public void setSpriteBucket(SpriteBucket pSpriteBucket) {
        spriteBucket = pSpriteBucket;
        // A null bucket leaves both marker sprites null.
        markerSprite = spriteBucket == null ? null : spriteBucket.getSprite("tiny_comment_icon");
        activeMarkerSprite = spriteBucket == null ? null : spriteBucket.getSprite("tiny_comment_icon_active");
        updateMarkers(true);

        if (commentFragment != null)
            commentFragment.setSpriteBucket(spriteBucket);
    }

    public boolean addComment(Bundle pData, ProfileItem pProfileItem) {
        // Accepts only data with a "payloads" bundle holding a non-empty message, a profile, a
        // reported progress and a loaded timeline; otherwise returns false and changes nothing.
        if (pData == null || !pData.containsKey("payloads") || pProfileItem == null || position < 0 || intervalsByIndex == null)
            return false;
        Bundle payloads = pData.getBundle("payloads");
        if (payloads == null || TextUtils.isEmpty(payloads.getString("message", "")))
            return false;
        TimelineIntervalItem interval = intervalsByIndex.get(currentInterval);
        if (interval == null) {
            interval = new TimelineIntervalItem();
            interval.setIndex(currentInterval);
            interval.setResources(new ArrayList<>());
            intervalsByIndex.put(currentInterval, interval);
        }
        // A new interval starts at 0, so it counts 1 with this comment.
        interval.setCount(interval.getCount() + 1);
        final List<ResourceItem> comments = interval.getResources();

        ResourceItem item = new ResourceItem();
        item.setTimestamp(System.currentTimeMillis());
        item.setOwnerName(pProfileItem.getDisplayName());
        item.setOwnerId(pProfileItem.getUserId());
        item.setType("comment");

        Bundle data = new Bundle();
        // Stored under "payload", the key from which SingleCommentFragment reads the message and
        // emoji.
        data.putBundle("payload", payloads);

        item.setExtras(data);

        // The newest comment goes to index 0, the one the panel shows.
        if (comments.isEmpty())
            comments.add(item);
        else
            comments.add(0, item);

        // Markers and panel follow on the next onUpdate.
        pendingCommentUpdate = true;
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // registerSticky delivers the latest timeline event at once, which may be before
            // commentFragment exists.
            if (!eventBus.isRegistered(this))
                eventBus.registerSticky(this);
        } catch (Exception e) {
            HLog.error(TAG, e);
        }

        updateLayout();
        rebuildMarkers();

        // The panel is 2.4 high and offset by -2.4 in y and -0.4 in z; buckets already set are
        // passed on before it is added.
        commentFragment = new SingleCommentFragment(getSceneManager(), getResourcesManager(), getSoundManager());
        commentFragment.setSize(getWidth(), 2.4f);
        commentFragment.setPosition(0, -2.4f, -0.4f);
        commentFragment.setSpriteBucket(spriteBucket);
        commentFragment.setEmojiBucket(commentBucket);
        addControl(commentFragment);
        updateCommentView();
        rebuildMarkers();
    }

    public void setEmojiBucket(SpriteBucket pSpriteBucket) {
        commentBucket = pSpriteBucket;
        if (commentFragment != null)
            commentFragment.setEmojiBucket(commentBucket);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (eventBus.isRegistered(this))
                eventBus.unregister(this);
        } catch (Exception ignored) {
        }
    }

    public void setCommentCount(int pCommentCount) {
        commentCount = pCommentCount;
        // commentFragment is null before onCreate, when a sticky event delivered during
        // registerSticky reaches this line; onCreate hands it the count.
        if (commentFragment != null)
            commentFragment.setCommentCount(commentCount);
    }

    public void setIntervalMillis(int pIntervalMillis) {
        // At least 10, so divisions by intervalMillis never divide by zero.
        intervalMillis = Math.max(10, pIntervalMillis);
    }

    public void onEvent(SocialCommentsTimelineEvent pSocialCommentsTimelineEvent) {
        // Only a loaded timeline updates the timeline. Other types keep the current intervals.
        if (pSocialCommentsTimelineEvent.getEventType() == SocialCommentsTimelineEvent.TYPE_LOADED) {
            intervals = pSocialCommentsTimelineEvent.getIntervals();
            // A fresh map each load; a null interval list leaves it empty but non-null, so
            // addComment still works.
            intervalsByIndex = new SparseArray<>();
            if (intervals != null)
                for (TimelineIntervalItem item : intervals)
                    intervalsByIndex.put(item.getIndex(), item);
            setCommentCount(pSocialCommentsTimelineEvent.getTotalCount());
            // The rebuild waits for the next onUpdate.
            needsMarkerRebuild = true;
        }
    }
}
