package in.bravebex.common.framework;

import android.view.animation.Interpolator;

import in.bravebex.common.controls.Entity;
import in.bravebex.common.framework.animation.Animation;

/**
 * What a control asks of whatever holds it: to run its animations, the alpha it is seen through
 * and the resources. A scene and each FrameLayout hand one to their children.
 */
public abstract class ParentProvider {
    protected float viewX, viewY, viewZ;

    /**
     * Returns null when the animation does not start.
     */
    public Animation animate(Animation animation, Entity entity, String key, Interpolator interpolator) {
        return null;
    }

    /**
     * The base shows children at full alpha. A scene multiplies its own alpha by its parent's.
     */
    public float getParentAlpha() {
        return 1f;
    }

    /**
     * The base has none; a scene returns its own.
     */
    public ResourcesManager provideResourcesManager() {
        return null;
    }

    public void setViewX(float viewX) {
        this.viewX = viewX;
    }

    public void setViewY(float viewY) {
        this.viewY = viewY;
    }

    public void setViewZ(float viewZ) {
        this.viewZ = viewZ;
    }
}
