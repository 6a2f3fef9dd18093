/*
 * Supplies a GroupMenu with its group count, each group's option count and the control for each
 * option.
 */
package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;

public interface GroupMenuAdapter {

    int getGroupCount();
    Control getControl(int groupIndex, int itemIndex);
    int getItemCount(int groupIndex);
}
