package in.bravebex.social.events;

import android.os.Bundle;

/**
 * A request to the social back end, by type: 3 summary of reactions, 4 react, 5 take a reaction
 * back, 10 comments timeline, 11 a page of comments, 12 send a resource (a comment or the watch
 * time). The extras carry the request's values and come back on the reply.
 */
public class SocialRequestEvent extends SocialBaseEvent {
    public SocialRequestEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
    }
}
