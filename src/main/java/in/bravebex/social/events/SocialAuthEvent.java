/*
 * An authentication event carrying an int type, an optional Bundle of extras and an optional
 * profile; each shorter constructor sets the parts it does not take to null.
 */
package in.bravebex.social.events;

import android.os.Bundle;

import in.bravebex.social.model.ProfileItem;

public class SocialAuthEvent extends SocialBaseEvent {
    /**
     * Non-null only when built through the three-argument constructor.
     */
    protected final ProfileItem profile;

    public SocialAuthEvent(final int eventType) {
        this.eventType = eventType;
        this.extras = null;
        this.profile = null;
    }

    public SocialAuthEvent(final int eventType, final Bundle extras) {
        this.eventType = eventType;
        this.extras = extras;
        this.profile = null;
    }

    public SocialAuthEvent(final int eventType, final Bundle extras, final ProfileItem profile) {
        this.eventType = eventType;
        this.extras = extras;
        this.profile = profile;
    }

    public ProfileItem getProfile() {
        return profile;
    }
}
