/*
 * Callback given a control when it is selected.
 */
package in.bravebex.common.controls;

public interface OnControlSelect {
    void onSelect(Control control);
}
