package in.bravebex.common.events;

import android.os.Bundle;

/**
 * A command for the speech recogniser: a speech screen was built or destroyed, start or stop
 * listening, with optional parameters.
 */
public class SpeechCommandEvent {
    /**
     * The values getCommand returns; the constructor does not check them.
     */
    public static final int SCREEN_CREATED = 0;
    public static final int SCREEN_DESTROYED = 1;
    public static final int START_LISTENING = 2;
    public static final int STOP_LISTENING = 3;

    private final int command;
    /**
     * Null when built without parameters.
     */
    private final Bundle params;

    public SpeechCommandEvent(int command) {
        this(command, null);
    }

    public SpeechCommandEvent(int command, Bundle params) {
        this.command = command;
        this.params = params;
    }

    public int getCommand() {
        return command;
    }

    public Bundle getParams() {
        return params;
    }
}
