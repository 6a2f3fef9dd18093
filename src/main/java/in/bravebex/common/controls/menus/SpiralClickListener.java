/*
 * Forwards a click on any control to its SpiralMenuControl's performClick, which decides whether
 * to pass on the focused item.
 */
package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;

class SpiralClickListener implements OnControlClick {
    SpiralMenuControl menu;

    SpiralClickListener(SpiralMenuControl menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(Control control) {
        menu.performClick();
    }
}
