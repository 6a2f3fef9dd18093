/*
 * Shows an adapter's items along a spiral running into depth, with one item at the front and later
 * ones further back, each turned, shrunk and faded by its depth, and scrolls through them. The
 * Builder copies settings into the fields. init adds the focus frame and side targets and sets
 * needsRebuild, so the first onUpdate builds the items. refreshItems places each item at a depth
 * derived from currentIndex and angleOffset, creating items lazily through the adapter. While
 * touching is set, onUpdate turns hold gestures, side-target focus or the input axis into a speed,
 * moves scrollOffset, steps currentIndex and eases angleOffset toward scrollOffset, laying the
 * items out again each frame it moves.
 */
package in.bravebex.common.controls.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.OnControlTouch;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.TouchInfo;

public class SpiralMenuControl extends FrameLayout implements OnControlFocus, OnControlTouch {
    public static class Builder {
        private final SceneManager sceneManager;
        private final ResourcesManager resourcesManager;
        private MenuAdapter adapter;
        private float itemWidth = 2f;
        private float itemHeight = 2f;
        private float radius = 4f;
        private float centerYOffset;
        private float minVisibleZ = -2f;
        private float maxVisibleZ = 8f;
        private float startAngle = (float) Math.PI / 2f;
        private float angleRange = (float) Math.PI;
        private float minScale = 0.5f;
        private float itemSpacing = 1f;
        private float maxSpeed = 4f;
        private float speedFactor = 4f;
        private float touchThreshold = 0.1f;
        private float scrollDamping = 6f;
        private TextboxControl titleText;
        private Control focusFrame;
        private float focusPadding;
        private Control leftButton;
        private Control rightButton;
        private OnControlSelect selectListener;

        public Builder(SceneManager sceneManager, ResourcesManager resourcesManager) {
            this.sceneManager = sceneManager;
            this.resourcesManager = resourcesManager;
        }

        public Builder setAdapter(MenuAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setItemSize(float itemWidth, float itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            return this;
        }

        /**
         * The spiral's radius and how far its centre sits below the menu's centre.
         */
        public Builder setRadius(float radius, float centerYOffset) {
            this.radius = radius;
            this.centerYOffset = centerYOffset;
            return this;
        }

        /**
         * Items show while their depth is within minVisibleZ..maxVisibleZ; maxVisibleZ must not be 0.
         */
        public Builder setVisibleDepth(float minVisibleZ, float maxVisibleZ) {
            this.minVisibleZ = minVisibleZ;
            this.maxVisibleZ = maxVisibleZ;
            return this;
        }

        /**
         * The angle of the front item, the turn down to the deepest visible one, and the scale there.
         */
        public Builder setArc(float startAngle, float angleRange, float minScale) {
            this.startAngle = startAngle;
            this.angleRange = angleRange;
            this.minScale = minScale;
            return this;
        }

        /**
         * The depth between neighbouring items; must be above 0.
         */
        public Builder setItemSpacing(float itemSpacing) {
            this.itemSpacing = itemSpacing;
            return this;
        }

        public Builder setScrolling(float maxSpeed, float speedFactor, float touchThreshold, float scrollDamping) {
            this.maxSpeed = maxSpeed;
            this.speedFactor = speedFactor;
            this.touchThreshold = touchThreshold;
            this.scrollDamping = scrollDamping;
            return this;
        }

        /**
         * Shown while the adapter has no items.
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

        /**
         * Invisible gaze targets at either side that scroll the menu.
         */
        public Builder setSideButtons(Control leftButton, Control rightButton) {
            this.leftButton = leftButton;
            this.rightButton = rightButton;
            return this;
        }

        public Builder setOnSelectListener(OnControlSelect selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public SpiralMenuControl build() {
            final SpiralMenuControl menu = new SpiralMenuControl();
            menu.resourcesManager = resourcesManager;
            menu.inputController = sceneManager.getInputController();
            menu.adapter = adapter;
            menu.itemWidth = itemWidth;
            menu.itemHeight = itemHeight;
            menu.radius = radius;
            menu.centerYOffset = centerYOffset;
            menu.minVisibleZ = minVisibleZ;
            menu.maxVisibleZ = maxVisibleZ;
            menu.startAngle = startAngle;
            menu.angleRange = angleRange;
            menu.minScale = minScale;
            menu.itemSpacing = itemSpacing;
            menu.maxSpeed = maxSpeed;
            menu.speedFactor = speedFactor;
            menu.touchThreshold = touchThreshold;
            menu.scrollDamping = scrollDamping;
            menu.titleText = titleText;
            menu.focusFrame = focusFrame;
            menu.focusPadding = focusPadding;
            menu.leftButton = leftButton;
            menu.rightButton = rightButton;
            menu.selectListener = selectListener;
            menu.clickListener = new SpiralClickListener(menu);
            return menu;
        }
    }

    private TextboxControl titleText;
    private float itemWidth;
    private float itemHeight;
    private Control[] controls;
    private float radius ;
    private float minVisibleZ;
    private float maxVisibleZ;
    private float startAngle;
    private float angleRange;
    private float minScale;
    private float itemSpacing;

    private Control focusFrame;
    private Control rightButton;
    private Control leftButton;
    private Control focusedControl;

    /**
     * Depth of the current item. Item i sits at (i - currentIndex) * itemSpacing + angleOffset.
     */
    private float angleOffset;
    /**
     * Target that angleOffset eases toward; onUpdate's index stepping keeps it within itemSpacing
     * / 2 of 0.
     */
    private float scrollOffset;
    private float maxSpeed;
    private float speedFactor;
    private float touchThreshold;

    /**
     * Set when any item gains focus. onUpdate scrolls and moves the focus frame only while it is
     * set.
     */
    private boolean touching;
    private float scrollDamping;
    private int currentIndex;
    private float focusPadding;
    private float centerYOffset;
    private OnControlSelect selectListener;
    private OnControlClick clickListener;

    private MenuAdapter adapter;
    private boolean needsRebuild;
    /**
     * One-frame scroll request from a hold gesture or a side target: 1 moves toward index 0 and -1
     * toward the last item. onUpdate clears it after use.
     */
    private int swipeDirection;
    private float swipeVelocity;

    @Override
    public void performClick() {
        // Passes the focused item, not the clicked control, to the menu's click listener, and only
        // once touching is set; clicks on the focus frame arrive here through SpiralClickListener.
        if (touching && onClickListener != null) {
            if (focusedControl != null) {
                onClickListener.onClick(focusedControl);
            }
        }
    }

    @Override
    public boolean onTouch(@NonNull TouchInfo touchInfo, @Nullable Control control) {
        if (touchInfo.getType() == TouchInfo.TYPE_HOLD) {
            // a gesture held longer than 300 ms steers the menu by its position, anything else resets it
            if (touchInfo.getState() == TouchInfo.STATE_HELD && touchInfo.getTime() - touchInfo.getStartTime() > 300L) {
                // Offset of the touch's x from 0.5. Below -0.2 onUpdate scrolls toward the first
                // item, above 0.2 toward the last; for example, x 0.8 gives 0.3.
                swipeVelocity = touchInfo.getX() - .5f;
            } else {
                swipeVelocity = 0;
            }
            // Hold gestures are consumed here in every state; other touch types go to the
            // superclass.
            return true;
        }
        return super.onTouch(touchInfo, control);
    }

    /**
     * Sizes and scales the focus frame to the focused item plus padding, tells the select listener
     * and invalidates. onUpdate calls it after a rebuild and whenever scrolling changes
     * focusedControl.
     */
    private void updateFocus() {
        if (focusedControl != null) {
            if (focusFrame != null) {
                focusFrame.setSize(focusedControl.getWidth() + focusPadding, focusedControl.getHeight() + focusPadding);
                focusFrame.setScale(focusedControl.getScale());
            }
            if (selectListener != null) {
                selectListener.onSelect(focusedControl);
            }
        }

        invalidate();
    }

    /**
     * Lays out all items for the current index and offset. resetItems=true drops every item so it
     * is rebuilt from the adapter. false only moves existing items, and does nothing before the
     * first build.
     */
    private void refreshItems(boolean resetItems) {
        if (resetItems) {
            releaseItems();
        } else if (controls == null) {
            return;
        }

        final int itemsCount = adapter.getCount();
        final float w = getWidth();
        final float h = getHeight();

        final float cx = w / 2;
        final float cy = h / 2;

        if (itemsCount == 0) {
            // empty
            if (titleText != null) {
                titleText.setVisible(true);
                // With nothing to scroll, the side targets fade out, but only when a title is set.
                if (rightButton != null) {
                    rightButton.setAlpha(0.0f);
                }
                if (leftButton != null) {
                    leftButton.setAlpha(0.0f);
                }
            }
        } else {
            if (titleText != null) {
                titleText.setVisible(false);
            }
            if (rightButton != null) {
                rightButton.setAlpha(1.0f);
            }
            if (leftButton != null) {
                leftButton.setAlpha(1.0f);
            }

            // Nothing is placed while the menu is hidden.
            if (isVisible()) {

                // Sized to the adapter count at allocation, so a change in count needs a reset.
                if (controls == null) {
                    controls = new Control[itemsCount];
                }

                float angle;

                // offset starts at item 0's depth, so the current item lands at angleOffset. With
                // spacing 1, index 3 and angleOffset 0, items 0..4 get depths -3, -2, -1, 0, 1.
                float z = -currentIndex * itemSpacing;
                float offset = z + angleOffset;

                for (int i = 0; i < itemsCount; i++) {
                    Control icon = controls[i];

                    // With the defaults (-2..8, spacing 1, angleOffset 0), this covers the two
                    // items before the current one and up to eight after it.
                    if ((offset >= minVisibleZ) && (offset <= maxVisibleZ)) {
                        if (icon != null) {
                            icon.setVisible(true);
                        } else {
                            // The first time an item comes into view it is created, bound to its
                            // index, registered for focus and touch, and kept in the array.
                            icon = adapter.createItem();
                            adapter.bindItem(icon, i);
                            icon.setVisible(true);
                            icon.setSize(itemWidth, itemHeight);
                            icon.setPivot(.5f, .5f);
                            icon.setOnFocusListener(this);
                            icon.setOnTouchListener(this);
                            controls[i] = icon;
                            addControl(icon);
                        }

                        // t is 0 at the front and 1 at maxVisibleZ. With the defaults, offset 4
                        // gives t 0.5, angle pi/2 - pi/2 = 0, scale 0.75 and alpha 0.5.
                        float t = (offset / maxVisibleZ);
                        angle = startAngle - angleRange * t;
                        // Scale and alpha are clamped, so items in front of the current one
                        // (negative t) stay at full size and opacity while their angle keeps
                        // growing past startAngle.
                        float s = minScale + (1 - minScale) * Math.max(0, Math.min(1, (1 - t)));

                        // Offset 0 gives angle startAngle, by default pi/2, so x = cx and y = cy +
                        // radius + centerYOffset.
                        float x = cx + radius * (float) Math.cos(angle);
                        float y = cy + radius * (float) Math.sin(angle) + centerYOffset;

                        icon.setPosition(x, y, offset);
                        float alpha = 1 - Math.max(0, Math.min(1, t));
                        icon.setAlpha(alpha);
                        icon.setScale(s);
                    } else {
                        if (icon != null) {
                            icon.setVisible(false);
                        }
                    }

                    offset += itemSpacing;
                }
            }
        }
    }

    @Override
    public void onUpdate(long time) {
        super.onUpdate(time);

        // Deferred rebuild requested by init. Before any items exist it starts from index 0; if
        // the adapter has shrunk, the index is clamped to the last item and both offsets are
        // reset.
        if (needsRebuild) {
            if ((controls == null) || (controls.length <= 0)) {
                currentIndex = 0;
                angleOffset = 0;
                scrollOffset = 0;
            } else {
                int itemsCount = adapter.getCount();
                if (currentIndex >= itemsCount) {
                    currentIndex = itemsCount - 1;
                    angleOffset = 0;
                    scrollOffset = 0;
                }

            }

            refreshItems(true);
            // Focuses the current item right after the rebuild; this is skipped while the adapter
            // is empty, because refreshItems then leaves controls null.
            if ((controls != null) && (controls.length > 0)) {
                focusedControl = controls[currentIndex];
                updateFocus();
            }
            needsRebuild = false;
        }

        if (touching) {
            // A hold gesture renews the direction every frame it stays outside ±0.2; a side target
            // sets it once per focus.
            if (swipeVelocity <= -.2f) {
                swipeDirection = 1;
            } else if (swipeVelocity >= .2f) {
                swipeDirection = -1;
            }
            float speed;
            if (swipeDirection != 0) {
                if (swipeDirection > 0) {
                    speed = +maxSpeed;
                } else {
                    speed = -maxSpeed;
                }
                // The request is consumed, so it lasts one frame unless renewed.
                swipeDirection = 0;
            } else {
                // touchThreshold is a dead zone; beyond it the speed grows from 0. Axis 0.5 with
                // threshold 0.1 and factor 4 gives 1.6.
                float axis = inputController.getAxis();
                if (Math.abs(axis) > touchThreshold) {
                    if (axis >= 0) {
                        speed = (axis - touchThreshold) * speedFactor;
                    } else {
                        speed = (axis + touchThreshold) * speedFactor;
                    }
                } else {
                    speed = 0;
                }
            }
            if (speed != 0) {
                float tolerance = itemSpacing / 2;
                // time is taken as milliseconds and capped at 500. At 16 ms with maxSpeed 4,
                // scrollOffset moves 0.064.
                float delta = Math.min(500, time) / 1000.0f;
                scrollOffset += speed * delta;

                int itemsCount = adapter.getCount();

                // Negative scroll advances. At the last item it is pinned to 0. Otherwise, each
                // time it passes -itemSpacing/2 it wraps up by one spacing while currentIndex and
                // angleOffset both step up, which leaves every item's depth unchanged; only the
                // easing below moves the items. With spacing 1, -0.6 becomes 0.4 and the index
                // goes up by one.
                if (scrollOffset < 0) {
                    if ((currentIndex + 1 >= itemsCount)) {
                        scrollOffset = 0;
                    } else {
                        while (scrollOffset < -tolerance) {
                            scrollOffset += itemSpacing;
                            if ((currentIndex < itemsCount - 1)) {
                                angleOffset += itemSpacing;
                                currentIndex += 1;
                            }
                        }
                    }
                }
                // The mirror case steps back toward index 0 and is pinned at the first item.
                if (scrollOffset > 0) {
                    if ((currentIndex - 1 < 0)) {
                        scrollOffset = 0;
                    } else {
                        while (scrollOffset > tolerance) {
                            scrollOffset -= itemSpacing;
                            if (currentIndex > 0) {
                                angleOffset -= itemSpacing;
                                currentIndex -= 1;
                            }
                        }
                    }
                }

                // The newly current item may differ from the focused one only after an index step;
                // focus follows it.
                if (controls != null) {
                    if (focusedControl != controls[currentIndex]) {
                        focusedControl = controls[currentIndex];
                        updateFocus();
                    }
                }
            }
            // Eases angleOffset toward scrollOffset at scrollDamping units per second without
            // overshooting (6 at 16 ms is 0.096 per frame), then lays the items out again without
            // rebuilding them.
            if (scrollOffset != angleOffset) {
                float distance = Math.abs(angleOffset - scrollOffset);
                float step = Math.min(scrollDamping * Math.min(500, time) / 1000.0f,
                        distance);
                if (angleOffset < scrollOffset) {
                    angleOffset += step;
                } else {
                    angleOffset -= step;
                }

                refreshItems(false);
            }

            if (focusFrame != null) {
                if (focusedControl != null) {
                    focusFrame.setPosition(focusedControl.getX(), focusedControl.getY(),
                            focusedControl.getZ() - 0.5f);
                    focusFrame.setVisible(true);
                } else {
                    focusFrame.setVisible(false);
                }
            }
        }
    }

    /**
     * Created only through the Builder, which sets the resources manager directly instead of
     * passing it to the super constructor.
     */
    protected SpiralMenuControl() {
        super(null);
    }

    @Override
    public void init() {

        super.init();

        // The centre is read now, so the side targets are placed from the size at init.
        final float cx = getWidth() / 2;
        final float cy = getHeight() / 2;

        if (focusFrame != null) {
            focusFrame.setPosition(0, 0, 0);
            focusFrame.setPivot(.5f, .5f);
            focusFrame.setSortIndex(10);
            focusFrame.setVisible(false);
            addControl(focusFrame);
            // Clicks on the frame reach performClick through SpiralClickListener, and its touches
            // reach onTouch.
            focusFrame.setOnClickListener(clickListener);
            focusFrame.setOnTouchListener(this);
        }

        if (rightButton != null) {
            // Right target: not clickable, and drawn under the focus frame by sort index 9.
            // Focusing it requests a step toward the last item.
            rightButton.setClickable(false);
            rightButton.setPivot(.5f, .5f);
            rightButton.setSize(3, 3);
            rightButton.setAlpha(0.0f);
            rightButton.setSortIndex(9);
            rightButton.setPosition(cx + 2, cy - 2, 2);
            rightButton.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onFocus(Control control) {
                    swipeDirection = -1;
                }

                @Override
                public void onUnfocus(Control control) {
                }
            });
            addControl(rightButton);
        }

        if (leftButton != null) {

            // Left target, the mirror of the right one; focusing it requests a step toward index
            // 0.
            leftButton.setClickable(false);
            leftButton.setPivot(.5f, .5f);
            leftButton.setSize(3, 3);
            leftButton.setAlpha(0.0f);
            leftButton.setSortIndex(9);
            leftButton.setPosition(cx - 2, cy - 2, 2);
            leftButton.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onFocus(Control control) {
                    swipeDirection = 1;
                }

                @Override
                public void onUnfocus(Control control) {
                }
            });
            addControl(leftButton);
        }

        // Items are built in the first onUpdate.
        needsRebuild = true;
    }


    @Override
    public void onFocus(Control control) {
        // Any item gaining focus turns on scrolling and the focus frame in onUpdate.
        touching = true;
    }


    @Override
    public void onUnfocus(Control control) {
    }


    /**
     * Removes every created item from the children and drops the array, so the next refresh
     * reallocates it for the current count; it does nothing without an adapter.
     */
    public void releaseItems() {
        if ((adapter != null) && (controls != null)) {
            for (Control icon : controls) {
                if (icon != null) {
                    removeControl(icon);
                }
            }
            controls = null;
        }
    }

}
