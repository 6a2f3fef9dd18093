/*
 * Staggered exit for one comment row: after 50 ms per row and 25 ms per column, it fades the row
 * from opaque to transparent over 200 ms, once, while moving x from startX to endX. On finish it
 * asks the adapter to clear the holder, which blanks the texts and hides the row. Cancel does
 * nothing, so a cancelled row keeps its partly faded state.
 */
package in.bravebex.youtube.scenes;

import in.bravebex.common.controls.Entity;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;

class FadeOutAnimation implements Animation {

    final CommentsListAdapter adapter;
    final int rowIndex;
    final int columnIndex;
    final float startX;
    final float endX;

    FadeOutAnimation(CommentsListAdapter adapter, int rowIndex, int columnIndex, float startX, float endX) {
        this.adapter = adapter;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public long getStartDelay() {
        // There is no base delay, so row 0 leaves at once and row 4 waits 200 ms.
        return rowIndex * 50L + columnIndex * 25L;
    }

    @Override
    public void onStart(Entity entity) {
        entity.setX(startX);
        entity.setAlpha(1.0f);
    }

    @Override
    public void onUpdate(Entity entity, float time) {
        entity.setAlpha(Utilities.interpolateFloat(time, 0, 1, 1, 0));
        entity.setX(Utilities.interpolateFloat(time, 0, 1, startX, endX));
    }

    @Override
    public int getRepeatCount() {
        return 1;
    }

    @Override
    public void onFinish(Entity entity) {
        // The entity is cast to ResourceItemHolder, so this animation must only run on holders, as
        // in animateItemOut.
        adapter.clearHolder((CommentsListScene.ResourceItemHolder) entity);
    }

    @Override
    public long getDuration() {
        return 200;
    }

    @Override
    public void onCancel(Entity entity) {

    }
}
