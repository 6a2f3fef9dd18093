package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.framework.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that shows its items a page at a time, in a grid of getColumnCount() by getRowCount()
 * cells placed by their centre. The offset is the index of the first item shown. Turning the page
 * animates the old cells out and binds and animates new ones in.
 */
public class AbstractPageMenuControl<T extends Control> extends FrameLayout {
    public interface AbstractPageMenuAdapter<T> {
        int getCount();

        T createItem(float width, float height);

        /**
         * Fills the cell with the item at position, which is on the given page.
         */
        void bindItem(T item, int position, int page);

        void onHolderBound(T item);

        /**
         * The cell shows no item; it should hide.
         */
        void clearHolder(T item);

        /**
         * The cell in slot index of the page enters at (x, y).
         */
        void animateItemIn(T item, int index, float x, float y);

        /**
         * The cell in slot index of the page leaves from (x, y).
         */
        void animateItemOut(T item, int index, float x, float y);

        int getColumnCount();

        int getRowCount();
    }

    private AbstractPageMenuAdapter<T> adapter;
    /**
     * Two sets of cells swap on each page turn, so the old set can animate out while the other
     * shows the new page.
     */
    private List<T> shown = new ArrayList<>();
    private List<T> spare = new ArrayList<>();
    private float itemWidth;
    private float itemHeight;
    private float spacing;
    private int offset;

    public AbstractPageMenuControl(ResourcesManager resourcesManager) {
        super(resourcesManager);
    }

    public void setItemSize(float itemWidth, float itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setAdapter(AbstractPageMenuAdapter<T> adapter) {
        this.adapter = adapter;
        offset = 0;
        // A new adapter starts at the first item without animating anything out.
        showPage(false);
    }

    public int getPageSize() {
        // The page size divides page and offset sums, so the adapter must give at least one column
        // and one row.
        return adapter.getColumnCount() * adapter.getRowCount();
    }

    public int getPageCount() {
        // Rounds up: 25 items on 3 by 4 pages make 3 pages.
        return (adapter.getCount() + getPageSize() - 1) / getPageSize();
    }

    public int getCurrentPage() {
        // The offset need not be a page start: offset 14 with 12 per page is page 1.
        return offset / getPageSize();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // Setting the same offset does nothing and starts no animation.
        if (this.offset != offset) {
            this.offset = offset;
            showPage(true);
        }
    }

    /**
     * Shows the items again from the adapter, on the same page while it still has items.
     */
    public void notifyDataChanged() {
        int count = adapter.getCount();
        if (offset >= count) {
            // Moves to the start of the last page: 25 items at 12 per page give 24, and 0 items
            // give 0.
            offset = Math.max(0, (count - 1) / getPageSize() * getPageSize());
        }
        showPage(false);
    }

    private void showPage(boolean animateOut) {
        int columns = adapter.getColumnCount();
        if (animateOut) {
            for (int i = 0; i < shown.size(); i++) {
                T item = shown.get(i);
                // Cleared cells are hidden, so only cells showing an item animate out.
                if (item.isVisible()) {
                    adapter.animateItemOut(item, i, slotX(i, columns), slotY(i, columns));
                }
            }
            // The new page binds into the spare set while the old cells finish animating.
            List<T> swap = shown;
            shown = spare;
            spare = swap;
        }
        int pageSize = getPageSize();
        // The spare set starts empty and is filled here. The sets only grow, never shrink.
        while (shown.size() < pageSize) {
            T item = adapter.createItem(itemWidth, itemHeight);
            shown.add(item);
            addControl(item);
        }
        int count = adapter.getCount();
        for (int i = 0; i < pageSize; i++) {
            T item = shown.get(i);
            int position = offset + i;
            if (position < count) {
                // For example, position 14 at 12 per page is on page 1.
                adapter.bindItem(item, position, position / pageSize);
                adapter.onHolderBound(item);
                adapter.animateItemIn(item, i, slotX(i, columns), slotY(i, columns));
            } else {
                // Slots past the last item are cleared rather than removed.
                adapter.clearHolder(item);
            }
        }
    }

    private float slotX(int index, int columns) {
        // The slot centre: index 5 with 3 columns, width 2 and spacing 0.5 is in column 2, at 2 *
        // 2.5 + 1 = 6.
        return (index % columns) * (itemWidth + spacing) + itemWidth / 2;
    }

    private float slotY(int index, int columns) {
        // Slots fill rows left to right, so the row is the index divided by the column count.
        return (index / columns) * (itemHeight + spacing) + itemHeight / 2;
    }
}
