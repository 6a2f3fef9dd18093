/*
 * An event carrying a list of timeline interval items and a total count beside the base type and
 * extras; the two-argument constructor leaves the list null and the count 0, so readers must check
 * the list for null before walking it.
 */
package in.bravebex.social.events;

import android.os.Bundle;

import in.bravebex.social.model.TimelineIntervalItem;

import java.util.ArrayList;

public class SocialCommentsTimelineEvent extends SocialBaseEvent {
    protected final ArrayList<TimelineIntervalItem> intervals;
    /**
     * Stored as passed, apart from the list's own size.
     */
    protected final int totalCount;

    public SocialCommentsTimelineEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
        this.intervals = null;
        this.totalCount = 0;
    }

    public SocialCommentsTimelineEvent(final int eventType, final Bundle extras,
                                       final ArrayList<TimelineIntervalItem> intervals,
                                       final int totalCount) {
        this.eventType = eventType;
        this.extras = extras;
        this.intervals = intervals;
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<TimelineIntervalItem> getIntervals() {
        return intervals;
    }
}
