/*
 * Base for the social events: an int type that starts as TYPE_DEFAULT and a Bundle of extras that
 * starts null, both set by subclasses.
 */
package in.bravebex.social.events;

import android.os.Bundle;

public class SocialBaseEvent {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_LOADED = 1;
    public static final int TYPE_ERROR = 2;

    protected int eventType = TYPE_DEFAULT;
    protected Bundle extras = null;

    public int getEventType() {
        return eventType;
    }

    public Bundle getExtras() {
        return extras;
    }
}
