/*
 * Shows a row of option groups, each drawn as its selected option between a left and a right frame
 * image. init asks the GroupMenuAdapter for every group's controls, gives each a uid of group *
 * 100 + option, and registers the menu for their focus and click events. layoutItems then puts
 * each group's selected option first and shows only that one. The two frame controls are not
 * children: init, onUpdate, draw and destroy drive them directly, and draw reuses them for every
 * visible item. setAdapter must be called before init, and layout and drawing need init to have
 * run.
 */
package in.bravebex.common.controls.menus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.R;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.framework.ResourcesManager;

import java.util.Arrays;

public class GroupMenu extends FrameLayout implements OnControlClick, OnControlFocus {
    public static class Builder {
        final ResourcesManager resourcesManager;

        public Builder(final ResourcesManager pResourcesManager) {
            resourcesManager = pResourcesManager;
        }

        /**
         * Decodes the inactive and active frame bitmaps for each side. They are recycled right
         * after setImages, so that call must be finished with them.
         */
        public GroupMenu build() {
            final GroupMenu groupMenu = new GroupMenu(resourcesManager);
            final Resources resources = resourcesManager.getResources();

            final DoubleImageControl leftFrame = new DoubleImageControl();
            final Bitmap leftFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_inactive);
            final Bitmap leftFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_active);
            leftFrame.setImages(leftFrameInactive, leftFrameActive);
            leftFrameInactive.recycle();
            leftFrameActive.recycle();

            final DoubleImageControl rightFrame = new DoubleImageControl();
            final Bitmap rightFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_inactive);
            final Bitmap rightFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_active);
            rightFrame.setImages(rightFrameInactive, rightFrameActive);
            rightFrameInactive.recycle();
            rightFrameActive.recycle();

            groupMenu.setFrames(leftFrame, rightFrame);

            return groupMenu;
        }
    }

    protected OnControlSelect selectListener = null;

    private float itemSpacing = 3;
    /**
     * Field initializers run in order, so the item height follows itemSpacing and the frame width
     * follows the height.
     */
    private float itemHeight = itemSpacing;
    private float frameWidth = itemHeight * 0.2835821f;
    private float groupGap = 0.5f;
    private float padding = 0.3f;

    /**
     * uid of the focused item (group * 100 + option), or -1 when nothing has focus.
     */
    private int selectedIndex = -1;
    private GroupMenuAdapter adapter = null;
    private DoubleImageControl rightFrame = null;
    private DoubleImageControl leftFrame = null;
    private GroupItem[] groupItems = null;
    /**
     * Selected option per group; every entry is 0 after init.
     */
    private int[] selectedPerGroup = null;
    /**
     * Set when the selection changes, so that onUpdate lays the items out again once.
     */
    private boolean layoutDirty = false;

    public GroupMenu(ResourcesManager resourcesManager) {
        super(resourcesManager);
    }

    private void setFrames(DoubleImageControl leftFrame, DoubleImageControl rightFrame) {
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
    }

    private class MenuItem {
        public Control control;
        public float posX, posY;
    }

    private class GroupItem {
        public MenuItem[] items = null;
    }

    private void layoutItems() {
        final int count = adapter.getGroupCount();
        float x = 0;
        for (int i = 0; i < count; i++) {
            GroupItem groupItem = groupItems[i];
            int subCount = groupItem.items.length;
            int selected = selectedPerGroup[i];
            // the selected option goes first, the others follow in their original order
            for (int j = 0, k = 0; j < subCount; j++) {
                MenuItem menuItem;
                // With 3 options and option 1 selected, j runs 0, 1, 2 and picks items 1, 0, 2; k
                // skips the selected index once.
                if (j == 0) {
                    menuItem = groupItem.items[selected];
                } else {
                    if(k == selected) {
                        k++;
                    }
                    menuItem = groupItem.items[k];
                    k++;
                }
                Control itemControl = menuItem.control;
                float y = 0;
                menuItem.posX = x;
                menuItem.posY = y;
                // All options of a group share the group's x. Only the first one, the selected
                // option, is shown, and only while the menu is visible.
                itemControl.setPosition(x, y, 0);
                itemControl.setVisible(visible && (j == 0));
            }
            // The group stride uses groupGap, as the width that init computes does.
            x += this.itemSpacing + (this.groupGap + this.frameWidth*2);
        }
    }

    /**
     * option must be a valid index in the group. The new order appears at the next onUpdate.
     */
    public void selectItem(int group, int option) {
        if (selectedPerGroup[group] != option) {
            selectedPerGroup[group] = option;
            this.layoutDirty = true;
        }
    }

    @Override
    public void onUpdate(long t) {
        super.onUpdate(t);
        if (this.layoutDirty) {
            this.layoutDirty = false;
            layoutItems();
        }
        // The frames are not children, so they are updated here by hand.
        leftFrame.onUpdate(t);
        rightFrame.onUpdate(t);
    }

    @Override
    public void onClick(Control control) {
        if (selectListener != null) {
            selectListener.onSelect(control);
        }
    }

    public void setOnSelectListener(OnControlSelect listener) {
        selectListener = listener;
    }

    public void setAdapter(GroupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void draw(float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        super.draw(projMatrix, viewMatrix, modelMatrix);

        int count = adapter.getGroupCount();
        // the focused item's uid is group * 100 + option
        int selectedGroup = selectedIndex / 100;
        // With no focus, selectedIndex -1 gives group 0 and option -1 (Java's remainder keeps the
        // sign), which matches no item. The decoding round-trips only while a group has fewer than
        // 100 options.
        int selectedItem = selectedIndex % 100;

        for (int i = 0; i < count; i++) {
            GroupItem groupItem = groupItems[i];
            int subCount = groupItem.items.length;

            for (int j = 0; j < subCount; j++) {
                MenuItem menuItem = groupItem.items[j];
                Control itemControl = menuItem.control;
                if (itemControl.isVisible()) {
                    boolean selected = ((i == selectedGroup) && (j == selectedItem));
                    // The same two frames are moved and drawn for each visible item, and they are
                    // lit only for the focused one.
                    leftFrame.setActiveFactor(selected?1.0f:0.0f);
                    rightFrame.setActiveFactor(selected?1.0f:0.0f);
                    float x = itemControl.getX();
                    float y = itemControl.getY();
                    float z = itemControl.getZ() - 0.1f;
                    leftFrame.setPosition(x, y, z);
                    // The right frame is placed one item width along; the left frame stays at the
                    // item's x, using the pivot set in init.
                    rightFrame.setPosition(x+itemSpacing, y, z);

                    leftFrame.draw(projMatrix, viewMatrix, modelMatrix);
                    rightFrame.draw(projMatrix, viewMatrix, modelMatrix);
                }
            }
        }
    }


    @Override
    public void init() {
        int count = adapter.getGroupCount();
        groupItems = new GroupItem[count];
        selectedPerGroup = new int[count];
        Arrays.fill(selectedPerGroup, 0);

        // Groups itemSpacing wide, with a gap and two frame widths between neighbours. The max
        // keeps the width at 0 when there are no groups, and padding adds nothing. For example, 3
        // groups give 9 + 2 * (0.5 + 2 * frameWidth).
        float sumWidth = padding * 0 + count*itemSpacing + Math.max((count -1)*(groupGap + frameWidth*2), 0);
        setSize(sumWidth, itemHeight);

        for (int i = 0; i < count; i++) {
            int subCount = adapter.getItemCount(i);

            GroupItem groupItem = new GroupItem();
            groupItems[i] = groupItem;
            groupItem.items = new MenuItem[subCount];
            for (int j = 0; j < subCount; j++) {
                MenuItem menuItem = new MenuItem();
                groupItem.items[j] = menuItem;
                Control itemControl = adapter.getControl(i, j);
                // This uid is how draw and onFocus map a control back to its group and option.
                itemControl.setUid(i*100 + j);
                itemControl.setOnFocusListener(this);
                itemControl.setOnClickListener(this);
                menuItem.control = itemControl;
                itemControl.setSize(itemSpacing, itemHeight);
                addControl(itemControl);
            }
        }

        leftFrame.setSize(frameWidth, itemHeight);
        leftFrame.setPivot(1, 0);
        rightFrame.setSize(frameWidth, itemHeight);

        leftFrame.setResourcesManager(getResourcesManager());
        rightFrame.setResourcesManager(getResourcesManager());

        // The frames get their resources manager and init here because they are never added with
        // addControl.
        leftFrame.init();
        rightFrame.init();

        // The first layout happens in onUpdate.
        this.layoutDirty = true;
    }

    @Override
    public void onFocus(Control control) {
        this.selectedIndex = (int) control.getUid();
    }

    @Override
    public void setVisible(boolean visible) {
        // Lays the items out at once so the shown options follow the new visibility; init must
        // have run first.
        super.setVisible(visible);

        layoutItems();
    }

    @Override
    public void destroy() {
        // The frames are destroyed here because the superclass doesn't hold them as children.
        if (leftFrame != null) {
            leftFrame.destroy();
        }
        if (rightFrame != null) {
            rightFrame.destroy();
        }
        super.destroy();
    }

    @Override
    public void onUnfocus(Control control) {
        // Clears only if this control still holds focus, so a late unfocus can't drop a newer
        // focus.
        if (this.selectedIndex == control.getUid()) {
            this.selectedIndex = -1;
        }
    }
}
