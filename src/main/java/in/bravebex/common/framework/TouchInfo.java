package in.bravebex.common.framework;

/**
 * One input from the headset: a tap of the trigger, a held touch, or a key action.
 */
public class TouchInfo {
    /**
     * Types, states and actions are separate sets whose values overlap (TYPE_TAP, STATE_DOWN and
     * ACTION_NONE are all 0), so compare each value only with constants of its own set, through
     * its own getter.
     */
    public static final int TYPE_TAP = 0;
    public static final int TYPE_HOLD = 6;
    public static final int STATE_DOWN = 0;
    public static final int STATE_UP = 1;
    public static final int STATE_HELD = 2;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_VOLUME_UP = 4;
    public static final int ACTION_VOLUME_DOWN = 5;

    private final int type;
    private final int state;
    private final int action;
    private final float x;
    private final long startTime;
    private final long time;

    /**
     * x is the touch position across the screen, 0..1; times are in milliseconds.
     */
    public TouchInfo(int type, int state, int action, float x, long startTime, long time) {
        this.type = type;
        this.state = state;
        this.action = action;
        this.x = x;
        this.startTime = startTime;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime() {
        return time;
    }
}
