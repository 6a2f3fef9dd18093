package in.bravebex.common.framework;

/**
 * The scroll axis of an input device: -1..1, 0 at rest. The activity sets it from a game
 * controller's X axis.
 */
public class InputController {
    /**
     * Volatile, so a value written on one thread is seen by readers on another.
     */
    private volatile float axis;

    public float getAxis() {
        return axis;
    }

    public void setAxis(float axis) {
        this.axis = axis;
    }
}
