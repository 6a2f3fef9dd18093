package in.bravebex.common.events;

/**
 * Posted when the activity resumes (active) or pauses.
 */
public class ActivityStatusEvent {
    private final boolean active;

    /**
     * True when posted on resume, false on pause.
     */
    public ActivityStatusEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
