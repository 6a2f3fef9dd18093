/*
 * Groups child controls under one transform: computeModel passes this layout's matrix to each
 * child, and draw paints the layout's own content first, then the children by ascending sort
 * index. Start, stop, update and destroy are forwarded to every child. Children reach the layout's
 * draw alpha, resources manager and animation runner through one shared ParentProvider that
 * addControl sets. onCreate runs from init on the first attach, so children added there are
 * attached at once.
 */
package in.bravebex.common.controls;

import android.view.animation.Interpolator;

import in.bravebex.common.framework.InputController;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.animation.Animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A control holding child controls, laid out in its local coordinates, updated with it and drawn
 * after it in sort order.
 */
public class FrameLayout extends Control {
    private static final Comparator<Control> BY_SORT_INDEX = new Comparator<Control>() {
        @Override
        public int compare(Control a, Control b) {
            return Integer.compare(a.getSortIndex(), b.getSortIndex());
        }
    };

    private final SceneManager sceneManager;
    protected ResourcesManager resourcesManager;
    protected SoundManager soundManager;
    /**
     * A copy-on-write list, so a child's update or destroy may add or remove controls without
     * breaking the loops that walk the list.
     */
    private final List<Control> children = new CopyOnWriteArrayList<>();
    protected InputController inputController;

    /**
     * Hands the layout's alpha, resources and animations down to its children.
     */
    private final ParentProvider childParentProvider = new ParentProvider() {
        @Override
        public Animation animate(Animation animation, Entity entity, String key, Interpolator interpolator) {
            // Without a parent, no animation is started and null is returned.
            return parent != null ? parent.animate(animation, entity, key, interpolator) : null;
        }

        @Override
        public float getParentAlpha() {
            // Children multiply their own alpha by this. A layout at alpha 0.5 inside a parent at
            // 0.5 draws a child of alpha 1 at 0.25.
            return getDrawAlpha();
        }

        @Override
        public ResourcesManager provideResourcesManager() {
            return getResourcesManager();
        }
    };

    public FrameLayout(ResourcesManager resourcesManager) {
        this(null, resourcesManager, null);
    }

    public FrameLayout(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        this.sceneManager = sceneManager;
        this.resourcesManager = resourcesManager;
        this.soundManager = soundManager;
        this.inputController = sceneManager != null ? sceneManager.getInputController() : null;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    /**
     * The manager given to the constructor, else the one the parent provides.
     */
    public ResourcesManager getResourcesManager() {
        if (resourcesManager == null && parent != null) {
            return parent.provideResourcesManager();
        }
        return resourcesManager;
    }

    public SoundManager getSoundManager() {
        return soundManager != null ? soundManager : sceneManager != null ? sceneManager.getSoundManager() : null;
    }

    public ParentProvider getChildParentProvider() {
        return childParentProvider;
    }

    public void addControl(Control control) {
        children.add(control);
        // attach sets the provider every time but runs init only while the control is not created.
        // destroy clears that flag, so a control that is removed and added again is built again.
        control.attach(childParentProvider);
    }

    public void removeControl(Control control) {
        // Only a control that was in the list is destroyed; removing an unknown one does nothing.
        if (children.remove(control)) {
            control.destroy();
        }
    }

    /**
     * The children in sort order.
     */
    public List<Control> getControls() {
        List<Control> sorted = new ArrayList<>(children);
        // Collections.sort is stable, so children with equal sort indexes draw in the order they
        // were added.
        Collections.sort(sorted, BY_SORT_INDEX);
        return sorted;
    }

    @Override
    public void init() {
        super.init();
        onCreate();
    }

    /**
     * Builds the layout's children; called once, when the layout is added.
     */
    public void onCreate() {
    }

    @Override
    public void onStart() {
        for (Control child : children) {
            child.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Control child : children) {
            child.onStop();
        }
    }

    @Override
    public void destroy() {
        // Children are destroyed before the layout's onDestroy and focus cleanup, but they stay in
        // the list.
        for (Control child : children) {
            child.destroy();
        }
        onDestroy();
        super.destroy();
    }

    public void onDestroy() {
    }

    @Override
    public void onUpdate(long deltaMs) {
        super.onUpdate(deltaMs);
        for (Control child : children) {
            child.onUpdate(deltaMs);
        }
    }

    @Override
    public void computeModel(float[] parentModel) {
        super.computeModel(parentModel);
        for (Control child : children) {
            child.computeModel(modelMatrix);
        }
    }

    @Override
    public void draw(float[] viewMatrix, float[] projectionMatrix, float[] parentModel) {
        if (!visible) {
            return;
        }
        // When the layout's draw alpha is 0, its own content is skipped. Each child then gets 0
        // from getParentAlpha and skips itself too.
        super.draw(viewMatrix, projectionMatrix, parentModel);
        for (Control child : getControls()) {
            child.draw(viewMatrix, projectionMatrix, modelMatrix);
        }
    }

    /**
     * The nearest focusable child on the ray; the layout itself only where no child is met.
     */
    @Override
    public Control pick(float[] origin, float[] direction, float[] distance) {
        if (!visible || !isInteractive() || !isEnabled()) {
            return null;
        }
        Control best = null;
        for (Control child : children) {
            // distance is shared, so a child answers only when it is nearer than every earlier
            // hit. Starting from 10, children at 3 then 2 give the second; children at 2 then 3
            // give the first.
            Control hit = child.pick(origin, direction, distance);
            if (hit != null) {
                best = hit;
            }
        }
        // The layout itself is tested only when no child was met, and then with canFocus like any
        // other control.
        return best != null ? best : super.pick(origin, direction, distance);
    }
}
