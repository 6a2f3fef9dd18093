/*
 * Shows a menu scene listing stream variants, each labelled with its quality, in a paged grid of 3
 * columns by 4 rows, with the preselected entry drawn on a different background. Clicking an entry
 * passes its index to the optional listener and then dismisses the scene. setItems must run before
 * the menu first asks the adapter for its count, because getCount and bindItem read items directly
 * and items starts as null. createItem attaches the single shared focusListener to every grid
 * control. animateItemIn and animateItemOut slide and fade slots, and clearHolder blanks a slot
 * once it has left.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.Entity;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls.menus.AbstractPageMenuControl;
import in.bravebex.common.framework.MessageScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.youtube.R;
import in.bravebex.youtube.service.data.YoutubeVideoItem;

import java.util.List;

public class StreamsMenuScene extends MessageScene {
    final LayoutInflater inflater;
    /**
     * Stays null until setItems runs; the adapter indexes this list by the same position it passes
     * to bindItem.
     */
    List<YoutubeVideoItem> items = null;
    /**
     * Index into items whose entry bindItem draws with the selected background; it is compared
     * with the adapter position, so it must use the same indexing.
     */
    int selectedIndex;

    /**
     * Receives the index into the list given to setItems of the entry the user clicked.
     */
    public interface OnStreamMenuListener {
        public void onItemSelected(int index);
    }

    private OnStreamMenuListener listener = null;

    public StreamsMenuScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);

        // Created once from the resources manager's context and reused by createItem to inflate
        // every grid slot.
        inflater = LayoutInflater.from(resourcesManager.getContext());
    }

    @Override
    public void onCreateView(FrameLayout layout) {
        super.onCreateView(layout);

        final float w = layout.getWidth();
        final float h = layout.getHeight();
        final float hw = w / 2;
        final float hh = h / 2;

        TextboxControl title = new TextboxControl();
        title.setSize(30, 1.5f);
        title.alignCenter();
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setPivotX(0.5f);
        // A pivot of 0.5 at x = hw centres the title horizontally, half a unit from the top.
        title.setPosition(hw, 0.5f, 0.f);
        title.setText(getString(R.string.title_streams_menu));
        layout.addControl(title);

        AbstractPageMenuControl<ViewControl> menu = new AbstractPageMenuControl<ViewControl>(getResourcesManager());
        // Three items fill the scene width minus 2 units; for a scene width of 20, each item is
        // (20 - 2) / 3 = 6 wide, the menu is 18 wide, and 4 rows of 2.4 make it 9.6 tall.
        final float menuItemWidth = (getWidth() - 2.f) / 3.f;
        final float menuItemHeight = 2.4f;
        menu.setItemSize(menuItemWidth, menuItemHeight);
        menu.setSize(menuItemWidth * 3.f, menuItemHeight * 4.0f);
        menu.setSpacing(0.5f);
        menu.setY(2);
        menu.setAdapter(createAdapter());

        layout.addControl(menu);
    }

    /**
     * The adapter has 3 columns and 4 rows, so a page holds 12 slots, while the total count comes
     * from items; its column count also drives the stagger of the animations.
     */
    private AbstractPageMenuControl.AbstractPageMenuAdapter<ViewControl> createAdapter() {
        return new AbstractPageMenuControl.AbstractPageMenuAdapter<ViewControl>() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public int getRowCount() {
                return 4;
            }

            @Override
            public ViewControl createItem(float x, float y) {
                // Each slot starts fully transparent so that animateItemIn can fade it in, and its
                // pivot sits at the top centre; the two arguments are passed straight through as
                // the view size.
                ViewControl control = new ViewControl(getResourcesManager());
                control.setAlpha(0.f);
                control.setPivot(0.5f, 0.0f);
                control.setViewSize(x, y);

                // The slot's view is inflated from the format item layout with no parent; bindItem
                // and clearHolder later look up its title view by id.
                View view = StreamsMenuScene.this.inflater.inflate(R.layout.format_item, null);

                control.setView(view);

                control.setOnFocusListener(focusListener);

                return control;
            }

            // Blanks the title and turns off clicking, so that an emptied slot cannot fire the
            // click listener bound for an earlier position; the exit animation calls this when it
            // finishes, or at once if no animation starts.
            @Override
            public void clearHolder(ViewControl control) {
                final TextView title = (TextView) control.findViewById(R.id.title);
                title.setText("");
                control.invalidate();
                control.setClickable(false);
            }

            @Override
            public void onHolderBound(ViewControl item) {

            }

            @Override
            public void bindItem(ViewControl control, final int position, int page) {
                // position indexes items directly, so it must be below items.size(); the
                // background shows whether this position equals selectedIndex.
                final YoutubeVideoItem item = items.get(position);
                final TextView title = (TextView) control.findViewById(R.id.title);
                title.setText(item.getQuality());
                title.setBackgroundResource(selectedIndex == position ? R.drawable.format_item_background_selected
                        : R.drawable.format_item_background);
                // The new listener captures this call's position, so a reused slot reports the
                // entry it now shows.
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void onClick(Control clicked) {
                        notifySelected(position);
                    }
                });
                control.invalidate();
                control.setClickable(true);
            }

            @Override
            public void animateItemIn(final ViewControl item, final int position, final float x, final float y) {
                // Row and column set the stagger; for example, position 7 gives row 2 and column
                // 1, so the delay is 250 + 2 * 50 + 1 * 25 = 375 ms.
                final int maxColumns = getColumnCount();
                final int row = position / maxColumns;
                final int column = position % maxColumns;

                // The slot starts 3 units right of its target and slides left to x while its alpha
                // rises from 0 to 1 over 200 ms.
                final float hiddenX = x + 3.f;

                item.setAlpha(0.f);
                item.setPosition(hiddenX, y, 0.f);

                // The animation key combines position and this adapter's hash; a new animation on
                // the same key cancels and replaces an exiting one for that slot.
                if (getAnimationManager().startAnimation(new Animation() {
                    @Override
                    public long getStartDelay() {
                        final long rowDuration = 50;
                        final long colDuration = 25;
                        final long baseDelay = 250;
                        final long delay = row * rowDuration + column * colDuration;

                        return baseDelay + delay;
                    }

                    @Override
                    public void onStart(Entity entity) {
                        entity.setX(hiddenX);
                    }

                    @Override
                    public void onUpdate(Entity entity, float factor) {
                        entity.setAlpha(Utilities.interpolateFloat(factor, 0.f, 1.f, 0.f, 1.f));
                        entity.setX(Utilities.interpolateFloat(factor, 0.f, 1.f, hiddenX, x));
                    }

                    @Override
                    public int getRepeatCount() {
                        return 1;
                    }

                    @Override
                    public void onFinish(Entity control) {

                    }

                    @Override
                    public long getDuration() {
                        return 200;
                    }

                    @Override
                    public void onCancel(Entity control) {

                    }

                }, item, "appitem_" + position + "_" + hashCode(), null) == null) {
                    // Cannot animate, just setup control
                    item.setAlpha(1.f);
                    item.setX(x);
                }
            }

            @Override
            public void animateItemOut(final ViewControl item, final int position, final float x, final float y) {
                final int maxColumns = getColumnCount();
                final int row = position / maxColumns;
                final int column = position % maxColumns;

                // The exit mirrors the entry: the slot slides 3 units left to x - 3 while fading
                // out, with no base delay; position 5 gives row 1 and column 2, so it starts after
                // 50 + 50 = 100 ms.
                final float nextX = x + (-1.f) * 3.f;

                if (getAnimationManager().startAnimation(new Animation() {
                    @Override
                    public long getStartDelay() {
                        final long rowDuration = 50;
                        final long colDuration = 25;
                        return row * rowDuration + column * colDuration;
                    }

                    @Override
                    public void onStart(Entity entity) {
                        entity.setX(x);
                        entity.setAlpha(1.f);
                    }

                    @Override
                    public void onUpdate(Entity entity, float factor) {
                        entity.setAlpha(Utilities.interpolateFloat(factor, 0.f, 1.f, 1.f, 0.f));
                        entity.setX(Utilities.interpolateFloat(factor, 0.f, 1.f, x, nextX));
                    }

                    @Override
                    public int getRepeatCount() {
                        return 1;
                    }

                    @Override
                    public void onFinish(Entity control) {
                        // The slot is blanked only when the exit completes; onCancel is empty, so
                        // an exit replaced by a new animation on the same key leaves the slot's
                        // content alone.
                        clearHolder((ViewControl) control);
                    }

                    @Override
                    public long getDuration() {
                        return 200;
                    }

                    @Override
                    public void onCancel(Entity control) {

                    }
                }, item, "appitem_" + position + "_" + hashCode(), null) == null) {
                    // Cannot animate, just setup control
                    item.setAlpha(0.f);
                    item.setX(nextX);
                    clearHolder(item);
                }
            }
        };
    }

    /**
     * Shared by every grid control: gaining focus sets the highlight and losing it clears it, with
     * a redraw only when the state actually changes; controls that are not ViewControl are
     * ignored.
     */
    final OnControlFocus focusListener = new OnControlFocus() {
        @Override
        public void onFocus(Control control) {
            if(control instanceof ViewControl) {
                final ViewControl viewControl = (ViewControl) control;
                if(!viewControl.isHighlighted()) {
                    viewControl.setHighlighted(true);
                    viewControl.invalidate();
                }
            }
        }

        @Override
        public void onUnfocus(Control control) {
            if(control instanceof ViewControl) {
                final ViewControl viewControl = (ViewControl) control;
                if(viewControl.isHighlighted()) {
                    viewControl.setHighlighted(false);
                    viewControl.invalidate();
                }
            }
        }

    };

    /**
     * The listener is optional, but the scene is dismissed in either case, after the callback has
     * run.
     */
    private void notifySelected(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
        dismiss();
    }

    public void setListener(OnStreamMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list and selected index; call this before the scene's view is created,
     * because the menu adapter reads both when it binds items.
     */
    public void setItems(List<YoutubeVideoItem> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.items = items;
    }
}
