package in.bravebex.common.controls;

import in.bravebex.common.framework.ParentProvider;

/**
 * Something placed in a scene: position, alpha and scale, the last two with target values that
 * each update moves towards.
 */
public class Entity {
    /**
     * Alpha and scale change by this much per second while moving towards their targets.
     */
    private static final float TARGET_SPEED = 4f;

    protected float x, y, z;
    protected float alpha = 1f;
    protected float targetAlpha = 1f;
    protected float scale = 1f;
    protected float targetScale = 1f;
    protected boolean visible = true;
    /**
     * Null until the entity is attached to a container.
     */
    protected ParentProvider parent;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha at once; the target follows, so nothing animates afterwards.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        this.targetAlpha = alpha;
    }

    /**
     * Alpha moves towards this value on the following updates.
     */
    public void setTargetAlpha(float alpha) {
        this.targetAlpha = alpha;
    }

    public float getTargetAlpha() {
        return targetAlpha;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        this.targetScale = scale;
    }

    public void setTargetScale(float scale) {
        this.targetScale = scale;
    }

    public float getTargetScale() {
        return targetScale;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets a property by name, as animations do: "visible" (0 hides), "alpha", "scale", "x", "y"
     * or "z". Other names are ignored.
     */
    public void setProperty(String name, float value) {
        switch (name) {
            case "visible":
                // Any non-zero value shows the entity.
                setVisible(value != 0);
                break;
            case "alpha":
                // setAlpha and setScale also move the target, so onUpdate does not pull an
                // animated value back.
                setAlpha(value);
                break;
            case "scale":
                setScale(value);
                break;
            case "x":
                setX(value);
                break;
            case "y":
                setY(value);
                break;
            case "z":
                setZ(value);
                break;
        }
    }

    public void setParentProvider(ParentProvider parent) {
        this.parent = parent;
    }

    public ParentProvider getParentProvider() {
        return parent;
    }

    public void onUpdate(long deltaMs) {
        // Example: 16 ms gives a step of 0.064, so alpha goes from 0 to 1 in 250 ms.
        float step = TARGET_SPEED * deltaMs / 1000f;
        alpha = approach(alpha, targetAlpha, step);
        scale = approach(scale, targetScale, step);
    }

    /**
     * Steps towards the target without passing it; at the target the value stays put.
     */
    private static float approach(float value, float target, float step) {
        if (value < target) {
            return Math.min(target, value + step);
        }
        return Math.max(target, value - step);
    }
}
