/*
 * Lays out a grid of sprite keys, one per key item, centred on the fragment, and reports each
 * click as the matching key item. setItems must run before onCreate, because onCreate sizes the
 * key array from the items and places keys using the column and row counts setItems worked out.
 * Key size and spacing are read only in onCreate, so setters called later don't move keys already
 * built. Each key's uid is its index, and onClick uses it to find the item again; the enabled flag
 * gates both click reporting and the focus enlargement.
 */
package in.bravebex.youtube.fragments;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.SpriteControl;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;

public class KeyboardLayoutFragment extends FrameLayout implements OnControlClick {
    private KeyboardControl.KeyItem[] keyItems = null;
    private int columns = 0;
    private int rows = 0;
    private float keyWidth = 1.5f;
    private float keyHeight = 1.5f;
    private float spacingX = 0.5f;
    private float spacingY = 0.5f;
    private boolean enabled = true;
    private SpriteControl[] keyControls = null;
    private OnKeyboardKeyClickListener keyClickListener = null;

    public KeyboardLayoutFragment(ResourcesManager resourcesManager) {
        super(resourcesManager);
    }

    public void setKeyWidth(float keyWidth) {
        this.keyWidth = keyWidth;
    }

    @Override
    public void onClick(Control control) {
        if (keyClickListener != null && enabled) {
            // The uid of each key control is its index in keyItems
            keyClickListener.onKeyClicked(keyItems[(int) control.getUid()]);
        }
    }

    @Override
    public void setParentProvider(ParentProvider parentProvider) {
        super.setParentProvider(parentProvider);
    }

    public void setOnKeyClickListener(OnKeyboardKeyClickListener keyClickListener) {
        // Attaching a listener also makes the fragment clickable.
        setClickable(true);
        this.keyClickListener = keyClickListener;
    }

    public void setItems(KeyboardControl.KeyItem[] items, int columns) {
        this.keyItems = items;
        this.columns = columns;
        // Rows round up so a partial last row still gets a row, e.g. 10 items in 4 columns gives
        // 10/4 = 2 plus 1 bonus row = 3 rows; zero columns throws ArithmeticException here.
        final int bonusRow = items.length % columns == 0 ? 0 : 1;
        this.rows = items.length / columns + bonusRow;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These locals shadow the spacing fields and hold the pitch from one key centre to the
        // next: key size plus gap, 1.5 + 0.5 = 2.0 by default.
        float spacingX = this.keyWidth + this.spacingX;
        float spacingY = this.keyHeight + this.spacingY;

        // The key grid is centred on the fragment
        float startKeyX = -(columns - 1) * spacingX / 2;
        // Keys are placed by their centres (pivot 0.5), so with 4 columns at pitch 2.0 the start
        // is -3 and the keys sit at -3, -1, 1, 3.
        float startKeyY = -(rows - 1) * spacingY / 2;

        float currentX = startKeyX;
        float currentY = startKeyY;
        int currentColumn = 0;
        int index = 0;

        // keyItems is still null if setItems was never called, and this line then throws.
        keyControls = new SpriteControl[keyItems.length];

        final OnControlFocus focusListener = new OnControlFocus() {
            @Override
            public void onFocus(Control control) {
                // Focused keys grow to 1.4 only while the fragment is enabled.
                control.setTargetScale(enabled ? 1.4f : 1.0f);
            }

            @Override
            public void onUnfocus(Control control) {
                control.setTargetScale(1.0f);
            }
        };

        for (KeyboardControl.KeyItem item : keyItems) {
            final SpriteControl spriteControl = new SpriteControl();

            spriteControl.setOnFocusListener(focusListener);
            spriteControl.setSprite(item.sprite);
            // The index doubles as the uid that onClick maps back into keyItems.
            spriteControl.setUid(index);
            spriteControl.setOnClickListener(this);
            spriteControl.setFocusable(true);

            spriteControl.setPivot(0.5f, 0.5f);
            spriteControl.setPosition(currentX, currentY, 0);
            spriteControl.setSize(keyWidth, keyHeight);

            addControl(spriteControl);
            keyControls[index] = spriteControl;

            currentColumn++;
            index++;

            // After the last column the row wraps back to the left start. A partial last row
            // therefore starts at the left edge and is not centred.
            if (currentColumn >= columns) {
                currentColumn = 0;
                currentY += spacingY;
                currentX = startKeyX;
            } else {
                currentX += spacingX;
            }
        }
    }

    public void setKeyHeight(float keyHeight) {
        this.keyHeight = keyHeight;
    }

    public void setSpacingY(float spacingY) {
        this.spacingY = spacingY;
    }

    public interface OnKeyboardKeyClickListener {
        void onKeyClicked(KeyboardControl.KeyItem keyItem);
    }
}
