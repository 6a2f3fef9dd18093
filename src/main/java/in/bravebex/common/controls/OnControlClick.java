/*
 * Callback for a click on a control; KeyboardControl implements it.
 */
package in.bravebex.common.controls;

public interface OnControlClick {
    void onClick(Control control);
}
