package in.bravebex.common.components;

/**
 * The surroundings drawn behind every scene: here a plain colour that fills the view.
 */
public class SkyboxItem {
    private final float red, green, blue;

    public SkyboxItem(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public float[] getColor() {
        // A new array on each call, so changing it leaves the item unchanged.
        return new float[]{red, green, blue};
    }
}
