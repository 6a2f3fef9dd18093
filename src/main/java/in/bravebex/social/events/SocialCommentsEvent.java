/*
 * An event carrying a list of comment items and a total count beside the base type and extras; the
 * two-argument constructor leaves the list null and the total 0, so readers must check the list
 * for null.
 */
package in.bravebex.social.events;

import android.os.Bundle;

import in.bravebex.social.model.ResourceItem;

import java.util.ArrayList;

public class SocialCommentsEvent extends SocialBaseEvent {
    protected final ArrayList<ResourceItem> comments;
    /**
     * Stored as given; nothing ties it to the list's size.
     */
    protected final int totalComments;

    public SocialCommentsEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
        this.comments = null;
        this.totalComments = 0;
    }

    public SocialCommentsEvent(final int eventType, final Bundle extras, final ArrayList<ResourceItem> comments,
                               final int totalComments) {
        this.eventType = eventType;
        this.extras = extras;
        this.comments = comments;
        this.totalComments = totalComments;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public ArrayList<ResourceItem> getComments() {
        return comments;
    }
}
