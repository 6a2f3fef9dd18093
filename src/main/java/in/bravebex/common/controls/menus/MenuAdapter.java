package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;

/**
 * Supplies the items of GridMenuControl and SpiralMenuControl: one control per item, created
 * when it first shows and bound to its index.
 */
public interface MenuAdapter {
    int getCount();

    Control createItem();

    /**
     * Fills the item control with the data shown at this index.
     */
    void bindItem(Control item, int index);
}
