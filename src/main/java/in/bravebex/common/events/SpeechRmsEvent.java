package in.bravebex.common.events;

/**
 * The loudness of the speech being heard, in dB as the recogniser reports it.
 */
public class SpeechRmsEvent {
    /**
     * Passed on as reported, with no scaling or range check.
     */
    private final float level;

    public SpeechRmsEvent(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
