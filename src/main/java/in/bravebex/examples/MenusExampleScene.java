/*
 * Builds the example scene in initialize: a title, then a grid menu and a spiral menu that both
 * take their tiles from one shared MenuAdapter. The adapter creates tiles with createItem and
 * fills each one by index in bindItem, storing the index as the tile's uid. The shared click
 * listener reads that uid back to write the tile number into the title.
 */
package in.bravebex.examples;

import android.graphics.Color;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.menus.GridMenuControl;
import in.bravebex.common.controls.menus.MenuAdapter;
import in.bravebex.common.controls.menus.SpiralMenuControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;

/**
 * Example: a grid menu (left) and a spiral menu (right) of the same twelve numbered tiles, each
 * built with its Builder. Clicking a tile of either shows its number in the title.
 */
public class MenusExampleScene extends Scene {
    private static final int TILES = 12;
    /**
     * Shared with showNumber, which rewrites its text on every click.
     */
    private final TextboxControl title = new TextboxControl();

    public MenusExampleScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
        setSize(30, 16);
    }

    /**
     * Numbered tiles: a coloured rectangle with the number on it.
     */
    private final MenuAdapter tiles = new MenuAdapter() {
        @Override
        public int getCount() {
            return TILES;
        }

        @Override
        public Control createItem() {
            TextboxControl tile = new TextboxControl();
            tile.setTextColor(Color.WHITE);
            tile.alignCenter();
            // The showNumber field is read each time createItem runs, not when the adapter object
            // is created.
            tile.setOnClickListener(showNumber);
            return tile;
        }

        @Override
        public void bindItem(Control item, int index) {
            TextboxControl tile = (TextboxControl) item;
            // The hue steps by 30 degrees per index, so the twelve tiles run from 0 to 330 around
            // the colour wheel at the same saturation and brightness.
            tile.setBackgroundColor(Color.HSVToColor(new float[]{index * 30f, 0.7f, 0.8f}));
            tile.setText(String.valueOf(index + 1));
            // The uid lets showNumber map a clicked tile back to its index; for example, uid 4
            // shows "Tile 5".
            tile.setUid(index);
        }
    };

    private final OnControlClick showNumber = new OnControlClick() {
        @Override
        public void onClick(Control control) {
            title.setText("Tile " + (control.getUid() + 1));
        }
    };

    @Override
    public void initialize() {
        super.initialize();
        title.setSize(0, 1.2f);
        title.setAutoWidth(true);
        title.setPivot(0.5f, 0.5f);
        title.setPosition(0, -7, 0);
        title.setTextColor(Color.WHITE);
        title.setText("Menus");
        addControl(title);

        GridMenuControl grid = new GridMenuControl.Builder(getResourcesManager(), getSoundManager())
                .setAdapter(tiles).setGrid(3, 2).setItemSize(2, 2).setSpacing(0.5f, 0.5f).setRadius(20)
                .setButtonSize(1.5f).setPageButtons(new ButtonControl(), new ButtonControl())
                .build();
        grid.setSize(10, 10);
        grid.setPosition(-14, -5, 0);
        addControl(grid);

        // This orange frame at 0.6 alpha is handed to the spiral as its focus frame.
        RectangleControl frame = new RectangleControl();
        frame.setColor(1f, 0.55f, 0.1f);
        frame.setAlpha(0.6f);
        SpiralMenuControl spiral = new SpiralMenuControl.Builder(getSceneManager(), getResourcesManager())
                .setAdapter(tiles).setItemSize(2, 2).setRadius(4, 0).setItemSpacing(1)
                .setFocusFrame(frame, 0.4f).setSideButtons(new RectangleControl(), new RectangleControl())
                .build();
        spiral.setSize(10, 10);
        spiral.setPosition(4, -5, 0);
        // The spiral gets showNumber as its own click listener, in addition to the listener set on
        // each tile.
        spiral.setOnClickListener(showNumber);
        addControl(spiral);
    }
}
