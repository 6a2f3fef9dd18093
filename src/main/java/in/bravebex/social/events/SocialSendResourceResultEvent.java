package in.bravebex.social.events;

import android.os.Bundle;

/**
 * The result of sending a resource, with the request's extras: 1 sent, 2 failed, 3 not sent
 * because nobody is signed in.
 */
public class SocialSendResourceResultEvent extends SocialBaseEvent {
    public static final int TYPE_UNAUTHORIZED = 3;

    public SocialSendResourceResultEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
    }
}
