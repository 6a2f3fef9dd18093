package in.bravebex.common.framework;

/**
 * The scroll axis of an input device: -1..1, 0 at rest. No such device is read in this build, so
 * the axis stays at rest.
 */
public class InputController {
    public float getAxis() {
        return 0f;
    }
}
