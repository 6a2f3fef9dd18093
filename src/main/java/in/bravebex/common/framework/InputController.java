package in.bravebex.common.framework;

/**
 * The scroll axis of the input device: -1..1, 0 at rest.
 */
public class InputController {
    private volatile float axis;

    public float getAxis() {
        return axis;
    }

    public void setAxis(float axis) {
        this.axis = axis;
    }
}
