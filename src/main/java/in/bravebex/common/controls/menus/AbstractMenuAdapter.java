package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;

/**
 * Supplies the cells of AbstractColumnsMenuControl: items fill columns of getRowsCount() cells,
 * and getColumnsCount() columns show at a time.
 */
public abstract class AbstractMenuAdapter<T extends Control> {
    public abstract int getCount();

    /**
     * The width and height are the cell size the menu computed; the menu also applies it to the
     * returned cell.
     */
    public abstract T createControl(float width, float height);

    public abstract void bindControl(T control, int position);

    /**
     * The cell is dropped from the menu.
     */
    public abstract void releaseControl(T control);

    /**
     * The cell no longer shows an item.
     */
    public abstract void clearControl(T control);

    /**
     * The menu treats values below 1 as 1 when laying out cells.
     */
    public abstract int getRowsCount();

    public abstract int getColumnsCount();
}
