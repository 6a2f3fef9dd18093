/*
 * An event carrying the summary of reactions for a resource; ReactionsListFragment.onEvent matches
 * its extras' requestId against its own and reads the list only when the type is TYPE_LOADED.
 */
package in.bravebex.social.events;

import android.os.Bundle;

import in.bravebex.social.model.SummaryReactionItem;

import java.util.ArrayList;

public class SocialSummaryReactionsEvent extends SocialBaseEvent {
    /**
     * Null when built through the two-argument constructor.
     */
    protected final ArrayList<SummaryReactionItem> reactions;

    public SocialSummaryReactionsEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
        this.reactions = null;
    }

    public SocialSummaryReactionsEvent(final int eventType,
                                       final Bundle extras,
                                       final ArrayList<SummaryReactionItem> reactions) {
        this.eventType = eventType;
        this.extras = extras;
        this.reactions = reactions;
    }

    public ArrayList<SummaryReactionItem> getReactions() {
        return reactions;
    }
}
