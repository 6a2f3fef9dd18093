/*
 * Drives the menu controls inside a live scene, checking how they lay out cells, which cells are
 * visible, and in what order they call their adapters. Adapters append their calls to the shared
 * calls list, which a test clears before the step it checks. run() advances frames so that layout
 * and scroll animations take effect before positions are read.
 */
package in.bravebex.common.controls.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.framework.EngineTest;
import in.bravebex.common.framework.Scene;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenusTest extends EngineTest {
    private final List<String> calls = new ArrayList<>();
    private Scene scene;

    @Before
    public void showScene() {
        scene = new Scene(sceneManager, resourcesManager, soundManager);
        sceneManager.showScene(scene);
    }

    /**
     * Centred pivot, so the x and y values asserted below are cell centres.
     */
    private static RectangleControl cell() {
        RectangleControl control = new RectangleControl();
        control.setPivot(0.5f, 0.5f);
        return control;
    }

    @Test
    public void groupMenuShowsTheSelectedOptionOfEachGroupAndReportsClicks() {
        final RectangleControl[][] options = {{cell(), cell()}, {cell()}};
        GroupMenu menu = new GroupMenu.Builder(resourcesManager).build();
        menu.setAdapter(new GroupMenuAdapter() {
            @Override
            public int getGroupCount() {
                return options.length;
            }

            @Override
            public Control getControl(int groupIndex, int itemIndex) {
                return options[groupIndex][itemIndex];
            }

            @Override
            public int getItemCount(int groupIndex) {
                return options[groupIndex].length;
            }
        });
        List<Long> selected = new ArrayList<>();
        menu.setOnSelectListener(control -> selected.add(control.getUid()));
        scene.addControl(menu);
        run(20);
        // Each group shows only its selected option, which is the first one by default.
        assertTrue(options[0][0].isVisible());
        assertFalse(options[0][1].isVisible());
        assertEquals("a group stride is the item, the gap and two frames", 3 + 0.5f + 6 * 0.2835821f, options[1][0].getX(), 1e-4);

        // Selecting item 1 of group 0 swaps which option is shown, and the shown option takes the
        // group's slot at x 0.
        menu.selectItem(0, 1);
        run(20);
        assertTrue(options[0][1].isVisible());
        assertFalse(options[0][0].isVisible());
        assertEquals(0f, options[0][1].getX(), 1e-4);

        // The select listener records the clicked option's uid, which is expected to be 100 here.
        scene.handleClick(options[1][0]);
        assertEquals(List.of(100L), selected);
    }

    @Test
    public void columnsMenuBindsCellsAndScrollsWithinItsColumns() {
        final int[] count = {12};
        AbstractColumnsMenuControl<RectangleControl> menu = new AbstractColumnsMenuControl<>(resourcesManager);
        menu.setSize(20, 14);
        menu.setSpacing(1);
        menu.setAdapter(new AbstractMenuAdapter<RectangleControl>() {
            public int getCount() {
                return count[0];
            }

            public RectangleControl createControl(float width, float height) {
                calls.add("create " + width + "x" + height);
                return cell();
            }

            public void bindControl(RectangleControl control, int position) {
                calls.add("bind " + position);
            }

            public void releaseControl(RectangleControl control) {
                calls.add("release");
            }

            public void clearControl(RectangleControl control) {
                calls.add("clear");
            }

            public int getRowsCount() {
                return 5;
            }

            public int getColumnsCount() {
                return 2;
            }
        });
        scene.addControl(menu);
        run(20);
        // Cell size from 20x14 with spacing 1, two columns and five rows: width (20 - 1) / 2 = 9.5
        // and height (14 - 4 * 1) / 5 = 2.
        assertEquals("create 9.5x2.0", calls.get(0));
        // Twelve items in rows of five give three columns, and each item costs one create and one
        // bind, so there are 24 calls.
        assertEquals(24, calls.size());
        List<Control> cells = menu.getControls();
        // Cells fill columns of five, so cell 5 opens the second column: its left edge is at 9.5 +
        // 1 = 10.5, and its centre is half of 9.5 further on.
        assertEquals(10.5f + 4.75f, cells.get(5).getX(), 1e-4);
        assertFalse("the third column is out of view", cells.get(10).isVisible());

        // Two scrolls would go past the end, but the target is clamped to three columns minus the
        // two in view, which is 1.
        menu.scrollNext();
        menu.scrollNext();
        assertEquals("three columns, two in view", 1f, menu.getTargetOffset(), 0);
        // The offset animates toward the target, so frames must run before visibility moves to the
        // second and third columns.
        run(1000);
        assertEquals(1f, menu.getOffset(), 0);
        assertTrue(cells.get(10).isVisible());
        assertFalse(cells.get(0).isVisible());

        calls.clear();
        // Shrinking to six items removes cells down to six and resets the target to 0, since two
        // columns now fit; a removed cell is cleared before it is released.
        count[0] = 6;
        menu.notifyDataChanged();
        run(20);
        assertEquals(6, menu.getControls().size());
        assertEquals("the offset falls back to fit", 0f, menu.getTargetOffset(), 0);
        assertEquals(List.of("clear", "release"), calls.subList(0, 2));
    }

    @Test
    public void pageMenuTurnsPagesAnimatingCellsOutAndIn() {
        AbstractPageMenuControl<RectangleControl> menu = new AbstractPageMenuControl<>(resourcesManager);
        menu.setItemSize(10, 2);
        menu.setSpacing(0.5f);
        scene.addControl(menu);
        // The adapter is set after the menu joins the scene, and binding happens at once, without
        // running frames.
        menu.setAdapter(new AbstractPageMenuControl.AbstractPageMenuAdapter<RectangleControl>() {
            public int getCount() {
                return 7;
            }

            public RectangleControl createItem(float width, float height) {
                return cell();
            }

            public void bindItem(RectangleControl item, int position, int page) {
                calls.add("bind " + position + "/" + page);
                item.setVisible(true);
            }

            public void onHolderBound(RectangleControl item) {
            }

            public void clearHolder(RectangleControl item) {
                calls.add("clear");
                item.setVisible(false);
            }

            public void animateItemIn(RectangleControl item, int index, float x, float y) {
                calls.add("in " + index + " " + y);
            }

            public void animateItemOut(RectangleControl item, int index, float x, float y) {
                calls.add("out " + index);
            }

            public int getColumnCount() {
                return 1;
            }

            public int getRowCount() {
                return 5;
            }
        });
        // Seven items at five per page make two pages.
        assertEquals(2, menu.getPageCount());
        assertEquals("bind 0/0", calls.get(0));
        // Calls alternate bind and in for each slot; the y of row r is r * (2 + 0.5) + 2 / 2, so
        // row 0 is at 1.0 and row 1 at 3.5.
        assertEquals("in 1 3.5", calls.get(3));
        calls.clear();

        // Moving the offset by one page size turns to page 1: all five shown items animate out,
        // the two remaining items are bound and animate in at rows 0 and 1, and the three empty
        // slots are cleared.
        menu.setOffset(menu.getOffset() + menu.getPageSize());
        assertEquals(1, menu.getCurrentPage());
        assertEquals(List.of("out 0", "out 1", "out 2", "out 3", "out 4", "bind 5/1", "in 0 1.0", "bind 6/1", "in 1 3.5",
                "clear", "clear", "clear"), calls);
    }

    @Test
    public void gridMenuCentresItsRowsAboveThePageButtons() {
        final List<Control> items = new ArrayList<>();
        ButtonControl prev = new ButtonControl();
        ButtonControl next = new ButtonControl();
        GridMenuControl grid = new GridMenuControl.Builder(resourcesManager, soundManager)
                .setAdapter(new MenuAdapter() {
                    public int getCount() {
                        return 6;
                    }

                    public Control createItem() {
                        RectangleControl item = cell();
                        items.add(item);
                        return item;
                    }

                    public void bindItem(Control item, int index) {
                        item.setUid(index);
                    }
                })
                .setGrid(2, 2).setItemSize(2, 2).setSpacing(0.5f, 0.5f).setRadius(20).setButtonSize(1)
                .setPageButtons(prev, next)
                .build();
        grid.setSize(10, 10);
        scene.addControl(grid);
        run(20);
        // Six items in a 2x2 grid, but only the four items of the first page are created at first.
        assertEquals(4, items.size());
        // Items 0 and 2 sit on rows 2.5 apart (item size 2 plus spacing 0.5), around a midpoint of
        // 5, which is half the grid's height.
        assertEquals(3.75f, items.get(0).getY(), 1e-4);
        assertEquals(6.25f, items.get(2).getY(), 1e-4);
        assertTrue(next.isVisible());
        assertFalse(prev.isVisible());

        // The second page creates two more items, bound to indices 4 and 5, while the first page's
        // items hide; on the last page only prev shows.
        scene.handleClick(next);
        assertEquals(6, items.size());
        assertFalse(items.get(0).isVisible());
        assertEquals(4, items.get(4).getUid());
        assertTrue(prev.isVisible());
        assertFalse(next.isVisible());
    }
}
