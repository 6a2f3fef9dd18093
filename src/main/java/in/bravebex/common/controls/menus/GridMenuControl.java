/*
 * Lays out an adapter's items as pages of a column-by-row grid bent around a vertical arc, with a
 * row of page buttons beneath it. The Builder copies its settings straight into the control's
 * fields. init adds the focus frame and page buttons and sets refreshPending, so the first full
 * layout runs in the next onUpdate. refreshPage places the current page's items, creating each one
 * lazily through the adapter and caching it in pooledControls by its adapter index, then calls
 * layoutButtons to put the buttons at rowY. Focus callbacks from items and buttons set
 * focusedControl, which onUpdate uses each frame to move the focus frame.
 */
package in.bravebex.common.controls.menus;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SoundManager;

import java.util.ArrayList;

/**
 * A Control that displays the items of a MenuAdapter as a paged grid laid out on an arc,
 * with previous and next buttons to switch between pages.
 */
@Deprecated
public class GridMenuControl extends FrameLayout implements OnControlFocus {
    /**
     * A Builder for GridMenuControl.
     */
    public static class Builder {
        private final ResourcesManager resourcesManager;
        private final SoundManager soundManager;
        private MenuAdapter adapter;
        private int columns = 3;
        private int rows = 2;
        private float radius = 20f;
        private float itemWidth = 2f;
        private float itemHeight = 2f;
        private float spacingX = 0.5f;
        private float spacingY = 0.5f;
        private float itemGap = 0.5f;
        private float buttonSize = 1.5f;
        private TextboxControl titleText;
        private Control focusFrame;
        private float focusPadding;
        private ButtonControl prevButton;
        private ButtonControl nextButton;

        public Builder(ResourcesManager resourcesManager, SoundManager soundManager) {
            this.resourcesManager = resourcesManager;
            this.soundManager = soundManager;
        }

        public Builder setAdapter(MenuAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setGrid(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
            return this;
        }

        /**
         * The radius of the arc the columns stand on.
         */
        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setItemSize(float itemWidth, float itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setSpacing(float spacingX, float spacingY) {
            this.spacingX = spacingX;
            this.spacingY = spacingY;
            return this;
        }

        /**
         * The gap between the buttons of the button row, and below the title.
         */
        public Builder setItemGap(float itemGap) {
            this.itemGap = itemGap;
            return this;
        }

        public Builder setButtonSize(float buttonSize) {
            this.buttonSize = buttonSize;
            return this;
        }

        /**
         * Shown instead of the grid while the adapter has no items.
         */
        public Builder setTitleText(TextboxControl titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setFocusFrame(Control focusFrame, float focusPadding) {
            this.focusFrame = focusFrame;
            this.focusPadding = focusPadding;
            return this;
        }

        public Builder setPageButtons(ButtonControl prevButton, ButtonControl nextButton) {
            this.prevButton = prevButton;
            this.nextButton = nextButton;
            return this;
        }

        public GridMenuControl build() {
            final GridMenuControl menu = new GridMenuControl();
            menu.resourcesManager = resourcesManager;
            menu.soundManager = soundManager;
            menu.adapter = adapter;
            menu.columns = columns;
            menu.rows = rows;
            menu.radius = radius;
            menu.itemWidth = itemWidth;
            menu.itemHeight = itemHeight;
            menu.spacingX = spacingX;
            menu.spacingY = spacingY;
            menu.itemGap = itemGap;
            menu.buttonSize = buttonSize;
            menu.titleText = titleText;
            menu.focusFrame = focusFrame;
            menu.focusPadding = focusPadding;
            menu.prevButton = prevButton;
            menu.nextButton = nextButton;
            // layoutButtons places the controls in this list between the previous and next
            // buttons.
            menu.buttons = new ArrayList<>();
            return menu;
        }
    }

    private float spacingX;
    private float spacingY;
    private float itemWidth;
    private float itemHeight;
    private float itemGap;
    private float radius;
    private MenuAdapter adapter;
    private TextboxControl titleText;
    private int columns;
    private int rows;
    /**
     * Zero-based page on show; the page buttons' click handlers keep it within 0..pageCount-1.
     */
    private int pageIndex;
    /**
     * Number of pages for the adapter's items. It is computed only when the pool is allocated and
     * set to 0 by a reset, and 0 hides both page buttons.
     */
    private int pageCount;
    /**
     * Y of the button row: below the title while the adapter is empty, otherwise one row step
     * below the grid.
     */
    private float rowY;
    private ButtonControl prevButton;
    private ButtonControl nextButton;
    private float buttonSize;
    private Control focusFrame;
    private float focusPadding;
    private Control focusedControl;
    /**
     * Set by init so that the first full refresh happens inside onUpdate.
     */
    private boolean refreshPending;
    /**
     * Item controls indexed by adapter position and sized to the count at allocation; null until
     * the first visible refresh and again after releaseControls.
     */
    private Control[] pooledControls;
    private ArrayList<ButtonControl> buttons;

    protected GridMenuControl() {
        super(null);
    }

    private void layoutButtons() {
        // Counts the extra buttons plus the previous and next buttons, so the row is centred
        // across all of them.
        final int itemsCount = buttons.size() + 2; //+prev, next

        float w = getWidth();

        float cx = w / 2;

        // Angle step between neighbours. toAngle turns arc length into radians, and the length is
        // capped just under the arc's diameter. With the defaults (1.5 + 0.5 = 2, radius 20) the
        // step is 0.1 rad.
        double dAngle = toAngle( Math.min(2 * radius - 0.001f,  buttonSize + itemGap));
        // Centres the row on angle 0. With no extra buttons (itemsCount 2), prev sits at -0.05 rad
        // and next at +0.05 rad.
        double beginAngle = -dAngle*(itemsCount - 1)/2;

        prevButton.setY(rowY);
        prevButton.setRotationY(beginAngle);
        double angle = beginAngle + dAngle;
        for (ButtonControl button: buttons) {
            // The point lies on a circle of this radius whose front touches z = 0. Angle 0 gives
            // (cx, 0), and angle 0.1 with radius 20 gives about (cx + 2.0, -0.1), so the row
            // curves toward negative z.
            float x = (float)(radius * Math.sin(angle)) + cx;
            float z = (float)(radius * Math.cos(angle)) - radius;
            button.setVisible(true);
            button.setPosition(x, rowY, z);
            button.setRotationY(angle);
            angle += dAngle;
        }
        nextButton.setY(rowY);
        nextButton.setRotationY(angle);
        // Each button shows only when there is a page in its direction; with pageCount 0 both are
        // hidden.
        prevButton.setVisible(pageIndex > 0);
        nextButton.setVisible(pageIndex < pageCount - 1);

        // A hidden button must not keep the focus frame, so focus is dropped here and onUpdate
        // hides the frame.
        if((nextButton == focusedControl) && !nextButton.isVisible() || (prevButton == focusedControl) && !prevButton.isVisible()) {
            focusedControl = null;
        }
    }

    /**
     * Converts an arc length to radians on the menu's arc; radius must not be zero.
     */
    private double toAngle(float s) {
        return s/radius;
    }

    /**
     * Lays out the current page. resetPageIndex=true returns to page 0 and drops every pooled item
     * so it is rebuilt from the adapter. false, used by the page buttons, reuses the pool and only
     * moves and shows items.
     */
    private void refreshPage(boolean resetPageIndex) {
        if (resetPageIndex) {
            pageIndex = 0;
            pageCount = 0;
            rowY = 0.0f;
            releaseControls();
        }

        int count = adapter.getCount();
        if (count == 0) {
            if (titleText != null) {
                titleText.setVisible(true);
                // Puts the button row half a button below the title's bottom, plus the gap.
                rowY = titleText.getBottom() + buttonSize / 2 + itemGap;
            }
            layoutButtons();

        } else {
            if (titleText != null) {
                titleText.setVisible(false);
            }
            // Nothing is laid out while the menu is hidden; the pool is left as it is until a
            // later refresh.
            if (isVisible()) {
                if (pooledControls == null) {
                    pooledControls = new Control[count];
                    pageIndex = 0;
                    // Ceiling of count divided by page size: 14 items on a 3x2 grid give 2 + 1 = 3
                    // pages.
                    pageCount = (count / (columns * rows)) + (count % (columns * rows) == 0 ? 0 : 1);
                }

                int startIndex = columns * rows * pageIndex;
                // Items from the page start to the end of the adapter; this can be more than one
                // page.
                int currentCount = count - startIndex;

                int itemColumns = Math.min(currentCount, columns);
                // Rows actually used, capped at rows. Page 0 of 14 items on a 3x2 grid gives 3
                // columns, min(5, 2) = 2 rows and 6 controls. The last page (start 12, 2 items
                // left) gives 2 columns and 2 controls.
                final int itemRows = Math.min((currentCount / itemColumns) + 1, rows);
                // The grid steps are capped the same way as the button step in layoutButtons.
                float maxSpacing = 2 * radius - 0.001f;
                float dx = Math.min(maxSpacing, itemWidth + spacingX);
                float dy = Math.min(maxSpacing, itemHeight + spacingY);
                double dAngle = toAngle(dx);
                double beginAngle = -dAngle*(itemColumns - 1)/2;
                // The vertical start centres a grid that is a full rows high, even when the page
                // fills fewer rows.
                float y =  (getHeight() - dy*(rows - 1))/2;
                float cx = (getWidth() / 2);
                int index = startIndex;
                double angle = beginAngle;
                int controlCount = Math.min(currentCount, itemRows * itemColumns);
                for (int row = 0, column = 0, counter = 0; counter < controlCount; counter++, index++) {
                    Control icon = pooledControls[index];
                    float x = (float)(radius * Math.sin(angle)) + cx;
                    float z = (float)(radius * Math.cos(angle)) - radius;

                    if (icon != null) {
                        icon.setVisible(true);
                    } else {
                        // This adapter index is being shown for the first time: the adapter
                        // creates and binds its item, and the item is added as a child once and
                        // kept in the pool.
                        icon = adapter.createItem();
                        adapter.bindItem(icon, index);
                        icon.setVisible(true);
                        icon.setSize(itemWidth, itemHeight);
                        icon.setPivot(.5f, .5f);
                        icon.setOnFocusListener(this);
                        pooledControls[index] = icon;
                        addControl(icon);
                    }

                    icon.setPosition(x, y, z);
                    icon.setRotationY(angle);

                    // Moves to the next column, or wraps to the start angle of the next row and
                    // stops after itemRows rows.
                    column++;
                    if (column >= itemColumns) {
                        row++;
                        column = 0;
                        angle = beginAngle;
                        y += dy;
                        if (row >= itemRows) {
                            break;
                        }
                    } else {
                        angle += dAngle;
                    }
                }
                // One row step below the last possible grid row, however many rows this page
                // fills.
                rowY = (getHeight() - (rows - 1)*dy)/2 + dy*rows;
                // Hides every pooled item outside this page's window; for example, while page 1 of
                // a 3x2 grid shows items 6..11, items 0..5 are hidden.
                for(int i = 0; i < count; i++) {
                    if ((i < startIndex) || (i >= (startIndex + controlCount))) {
                        Control icon = pooledControls[i];
                        if (icon != null) {
                            icon.setVisible(false);
                        }
                    }
                }
                layoutButtons();
            }
        }

    }

    @Override
    public void onUpdate(long time) {
        super.onUpdate(time);
        // Runs the deferred full refresh requested by init, which resets the menu to page 0.
        if (refreshPending) {
            refreshPending = false;
            refreshPage(true);
        }
        if (focusFrame != null) {
            if (focusedControl != null) {
                // The frame takes the focused control's x, y and rotation and sits at a z 0.5
                // lower.
                focusFrame.setPosition(focusedControl.getX(), focusedControl.getY(),
                        focusedControl.getZ() - 0.5f);
                focusFrame.setRotation(focusedControl.getRotationX(), focusedControl.getRotationY());
                focusFrame.setVisible(true);
            } else {
                focusFrame.setVisible(false);
            }
        }
    }

    @Override
    public void init() {

        super.init();

        // The frame is drawn above the items by sort index 10 and stays hidden until something
        // gains focus.
        if (focusFrame != null) {
            focusFrame.setPosition(0, 0, 0);
            focusFrame.setPivot(.5f, .5f);
            focusFrame.setSortIndex(10);
            focusFrame.setVisible(false);
            addControl(focusFrame);
        }

        if (prevButton != null) {
            // Without a focus frame, hovering is shown by enlarging the button to 1.2.
            prevButton.setHoverScale((focusFrame != null)?1.0f:1.2f);
            prevButton.setSize(buttonSize, buttonSize);
            prevButton.setPivot(0.5f, 0.5f);

            prevButton.setOnClickListener(new OnControlClick() {
                @Override
                public void onClick(Control control) {
                    // The bounds check keeps repeated clicks inside the page range;
                    // refreshPage(false) keeps the pool.
                    if (pageIndex > 0) {
                        pageIndex--;
                        refreshPage(false);
                    }
                }
            });
            prevButton.setOnFocusListener(this);
            prevButton.setVisible(false);
            addControl(prevButton);
        }

        if (nextButton != null) {
            nextButton.setHoverScale((focusFrame != null)?1.0f:1.2f);
            nextButton.setOnFocusListener(this);
            nextButton.setSize(buttonSize, buttonSize);
            nextButton.setPivot(0.5f, 0.5f);
            nextButton.setVisible(false);
            nextButton.setOnClickListener(new OnControlClick() {
                @Override
                public void onClick(Control control) {
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        refreshPage(false);
                    }
                }
            });
            addControl(nextButton);
        }
        // Layout waits for the first onUpdate.
        refreshPending = true;
    }

    @Override
    public void onFocus(Control control) {
        // Only a change of focus resizes the frame and plays sound 0, so repeated focus events on
        // the same control stay silent.
        if (focusedControl != control) {
            focusedControl = control;
            if (focusFrame != null) {
                focusFrame.setSize(focusedControl.getWidth() + focusPadding,
                        focusedControl.getHeight() + focusPadding);
            }
            getSoundManager().playSound(0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        prevButton = null;
        nextButton = null;
        pooledControls = null;
    }


    @Override
    public void onUnfocus(Control control) {
        // Clears focus only if this control still holds it, so a late unfocus from an older
        // control can't drop a newer focus.
        if (focusedControl == control) {
            focusedControl = null;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }


    /**
     * Removes every pooled item from the children and drops the pool, so the next visible refresh
     * reallocates it and recomputes pageCount.
     */
    public void releaseControls() {
        if (pooledControls != null) {
            for (Control item : pooledControls) {
                if (item != null) {
                    removeControl(item);
                }
            }
            pooledControls = null;
        }
    }
}
