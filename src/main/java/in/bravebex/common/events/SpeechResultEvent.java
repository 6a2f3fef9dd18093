package in.bravebex.common.events;

/**
 * Recognised speech: partial while listening, finished at the end.
 */
public class SpeechResultEvent {
    public final String text;
    /**
     * False for text heard so far; true once recognition ends.
     */
    public final boolean finished;

    public SpeechResultEvent(String text, boolean finished) {
        this.text = text;
        this.finished = finished;
    }
}
