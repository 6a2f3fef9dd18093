/*
 * Staggered slide-and-fade entry for one comment row. It runs once for 200 ms after a delay of 250
 * ms plus 50 ms per row and 25 ms per column. Each update moves alpha from 0 to 1 and x from
 * startX to endX by the normalized time. Finish and cancel leave the entity as it is.
 */
package in.bravebex.youtube.scenes;

import in.bravebex.common.controls.Entity;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.framework.animation.Animation;

class FadeInAnimation implements Animation {

    final CommentsListAdapter adapter;
    final int rowIndex;
    final int columnIndex;
    final float startX;
    final float endX;

    FadeInAnimation(CommentsListAdapter adapter, int rowIndex, int columnIndex, float startX, float endX) {

        this.adapter = adapter;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public long getStartDelay() {
        // Row 2, column 0 starts after 250 + 100 = 350 ms.
        return 250L + rowIndex * 50L + columnIndex * 25L;
    }

    @Override
    public void onStart(Entity entity) {
        entity.setX(startX);
    }

    @Override
    public void onUpdate(Entity entity, float time) {
        entity.setAlpha(Utilities.interpolateFloat(time, 0, 1, 0, 1));
        entity.setX(Utilities.interpolateFloat(time, 0, 1, startX, endX));
    }

    @Override
    public int getRepeatCount() {
        return 1;
    }

    @Override
    public void onFinish(Entity entity) {

    }

    @Override
    public long getDuration() {
        return 200;
    }

    @Override
    public void onCancel(Entity entity) {

    }
}
