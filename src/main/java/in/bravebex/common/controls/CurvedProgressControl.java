package in.bravebex.common.controls;

import in.bravebex.common.framework.ResourcesManager;

/**
 * The progress bar under a curved screen; the plain renderer draws it flat.
 */
public class CurvedProgressControl extends ProgressControl {
    public CurvedProgressControl(ResourcesManager resourcesManager) {
        // Adds nothing of its own; all behaviour comes from ProgressControl.
        super(resourcesManager);
    }
}
