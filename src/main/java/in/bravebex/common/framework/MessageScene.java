package in.bravebex.common.framework;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.RectangleControl;

/**
 * A panel scene: a dark plate of the menu size, centred, whose content subclasses build in
 * onCreateView.
 */
public class MessageScene extends Scene {
    public MessageScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
        // The default menu size is 16 by 9.
        setSize(16f, 9f);
    }

    /**
     * Takes effect only before initialize, which sizes the layout and plate from it.
     */
    public void setMenuSize(float width, float height) {
        setSize(width, height);
    }

    @Override
    public void initialize() {
        super.initialize();
        FrameLayout layout = new FrameLayout(sceneManager, resourcesManager, soundManager);
        layout.setSize(getWidth(), getHeight());
        // The centre pivot centres the panel on the scene origin.
        layout.setPivot(0.5f, 0.5f);
        layout.setFocusable(false);
        addControl(layout);
        onCreateView(layout);
    }

    /**
     * Builds the panel's content into the layout, whose local origin is its top-left corner.
     */
    public void onCreateView(FrameLayout layout) {
        RectangleControl plate = new RectangleControl();
        plate.setSize(layout.getWidth(), layout.getHeight());
        // Depth 0.2 keeps the plate behind the content added after it.
        plate.setDepth(0.2f);
        plate.setColor(0.12f, 0.12f, 0.12f);
        plate.setAlpha(0.9f);
        plate.setFocusable(false);
        layout.addControl(plate);
    }
}
