/*
 * Callbacks as a control gains and loses focus, given that control.
 */
package in.bravebex.common.controls;

public interface OnControlFocus {
    void onFocus(Control control);

    void onUnfocus(Control control);
}
