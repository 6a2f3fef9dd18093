/*
 * Keeps one cell control per adapter item and lays them out in a grid that scrolls sideways by
 * columns. notifyDataChanged and notifyItemChanged only record work under the object's lock;
 * onUpdate applies it, moves the fractional offset towards the integer target and repositions
 * every cell. Items fill a column of getRowsCount() cells before the next, and a column shows
 * while any part of it lies in the visible range.
 */
package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.framework.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of cells in columns, scrolled a column at a time; cells are placed by their centre and
 * fade in as they come into view. The offset is the first column shown;
 * it moves towards the target offset on each update.
 */
public class AbstractColumnsMenuControl<T extends Control> extends FrameLayout {
    /**
     * Columns scrolled per second.
     */
    private static final float SCROLL_SPEED = 4f;

    private AbstractMenuAdapter<T> adapter;
    private final List<T> cells = new ArrayList<>();
    private final List<Integer> changedItems = new ArrayList<>();
    private float spacing;
    private float offset;
    private int targetOffset;
    private boolean dataChanged;

    public AbstractColumnsMenuControl(ResourcesManager resourcesManager) {
        super(resourcesManager);
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setAdapter(AbstractMenuAdapter<T> adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public float getOffset() {
        return offset;
    }

    public float getTargetOffset() {
        return targetOffset;
    }

    public void scrollPrevious() {
        targetOffset = Math.max(0, targetOffset - 1);
    }

    public void scrollNext() {
        // The target stops where the last column still fills the view: 10 items in 3 rows make 4
        // columns, so with 2 shown it stops at 2.
        targetOffset = Math.max(0, Math.min(targetOffset + 1, getColumnCount() - adapter.getColumnsCount()));
    }

    /**
     * Binds every cell again on the next update; any thread may call it.
     */
    public synchronized void notifyDataChanged() {
        dataChanged = true;
    }

    /**
     * Binds the item's cell again on the next update; any thread may call it.
     */
    public synchronized void notifyItemChanged(int position) {
        changedItems.add(position);
    }

    private int getColumnCount() {
        int rows = Math.max(1, adapter.getRowsCount());
        // Rounds up: 7 items in 3 rows need (7 + 2) / 3 = 3 columns.
        return (adapter.getCount() + rows - 1) / rows;
    }

    @Override
    public void onUpdate(long deltaMs) {
        if (adapter != null) {
            applyChanges();
            // At 4 columns a second, a 16 ms frame moves the offset 0.064 columns, never past the
            // target.
            float step = SCROLL_SPEED * deltaMs / 1000f;
            offset = offset < targetOffset ? Math.min(targetOffset, offset + step) : Math.max(targetOffset, offset - step);
            layoutCells();
        }
        super.onUpdate(deltaMs);
    }

    private void applyChanges() {
        boolean all;
        List<Integer> changed;
        synchronized (this) {
            all = dataChanged;
            dataChanged = false;
            // Copies and clears the requests under the lock, so other threads can keep calling the
            // notify methods while cells are bound outside it.
            changed = new ArrayList<>(changedItems);
            changedItems.clear();
        }
        int count = adapter.getCount();
        // A full change rebinds every cell, so single-item requests taken with it are dropped.
        if (all) {
            // Surplus cells are cleared, released and removed from the end of the list.
            while (cells.size() > count) {
                T cell = cells.remove(cells.size() - 1);
                adapter.clearControl(cell);
                adapter.releaseControl(cell);
                removeControl(cell);
            }
            int rows = Math.max(1, adapter.getRowsCount());
            int columns = Math.max(1, adapter.getColumnsCount());
            // Cells split the menu size after spacing: width 10, spacing 0.5 and 4 columns give
            // 2.125 each. Only newly created cells get this size; kept cells keep theirs.
            float cellWidth = (width - spacing * (columns - 1)) / columns;
            float cellHeight = (height - spacing * (rows - 1)) / rows;
            for (int i = 0; i < count; i++) {
                // Cells are created only when the list runs short, so existing ones are reused and
                // rebound.
                if (i == cells.size()) {
                    T cell = adapter.createControl(cellWidth, cellHeight);
                    cell.setSize(cellWidth, cellHeight);
                    cells.add(cell);
                    addControl(cell);
                }
                adapter.bindControl(cells.get(i), i);
            }
            // Clamps the target after the count changes; with fewer columns than are shown it
            // becomes 0.
            targetOffset = Math.max(0, Math.min(targetOffset, getColumnCount() - columns));
        } else {
            for (int position : changed) {
                // Positions outside the current cells are ignored.
                if (position >= 0 && position < cells.size()) {
                    adapter.bindControl(cells.get(position), position);
                }
            }
        }
    }

    private void layoutCells() {
        int rows = Math.max(1, adapter.getRowsCount());
        int columns = Math.max(1, adapter.getColumnsCount());
        for (int i = 0; i < cells.size(); i++) {
            T cell = cells.get(i);
            // Integer division gives the item's column; subtracting the fractional offset slides
            // it, so item 5 in 2 rows at offset 0.5 sits at column 1.5.
            float column = i / rows - offset;
            float cellWidth = cell.getWidth();
            float cellHeight = cell.getHeight();
            cell.setPosition((cellWidth + spacing) * column + cellWidth / 2,
                    (cellHeight + spacing) * (i % rows) + cellHeight / 2, 0);
            // A column partly scrolled out still counts as shown: at offset 0.5, column 0 sits at
            // -0.5.
            boolean shown = column > -1 && column < columns;
            // Cells fade in as they come into view.
            if (shown) {
                cell.setTargetAlpha(1f);
            } else {
                // Hidden cells drop to alpha 0 so they fade from zero when shown again.
                cell.setAlpha(0f);
            }
            cell.setVisible(shown);
        }
    }
}
