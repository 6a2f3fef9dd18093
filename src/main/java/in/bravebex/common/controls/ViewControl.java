/*
 * Renders an Android View into a bitmap and draws it as a textured quad. setLayout or setView
 * attach the view, layoutView measures and lays it out at the control's size in TextboxControl
 * pixels, and onDraw redraws the bitmap whenever the volatile dirty flag is up. The inflate
 * listener is told of each inflated view, and highlighting tints the quad rather than changing the
 * view.
 */
package in.bravebex.common.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.framework.ResourcesManager;

/**
 * Shows an Android View: the view is laid out at the control's size and drawn into a bitmap again
 * after each invalidate(), which any thread may call.
 */
public class ViewControl extends Control {
    public interface OnViewInflateListener {
        void onViewInflated(@NonNull View view);
    }

    private final ResourcesManager resourcesManager;
    private final SharedTexture texture = new SharedTexture();
    private OnViewInflateListener inflateListener;
    private View view;
    private boolean highlighted;
    /**
     * Volatile so an invalidate() from another thread is seen by the next draw.
     */
    private volatile boolean dirty = true;

    public ViewControl(ResourcesManager resourcesManager) {
        this.resourcesManager = resourcesManager;
    }

    /**
     * Called when the layout is inflated; at once when it already is.
     */
    public void setOnViewInflateListener(OnViewInflateListener listener) {
        inflateListener = listener;
        // A listener set after inflation is given the existing view at once.
        if (view != null && listener != null) {
            listener.onViewInflated(view);
        }
    }

    /**
     * Inflates the layout now and hands the view to the inflate listener.
     */
    public void setLayout(@LayoutRes int layoutId) {
        // Inflating with no parent leaves the root without layout params, which setView then
        // supplies.
        setView(LayoutInflater.from(resourcesManager.getContext()).inflate(layoutId, null));
        if (inflateListener != null) {
            inflateListener.onViewInflated(view);
        }
    }

    public void setView(View view) {
        this.view = view;
        if (view.getLayoutParams() == null) {
            // Views without params get MATCH_PARENT on both sides before being measured.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layoutView();
    }

    /**
     * The size in scene units; a width of 0 takes the width the view wants.
     */
    public void setViewSize(float width, float height) {
        setSize(width, height);
        layoutView();
    }

    public View findViewById(int id) {
        return view != null ? view.findViewById(id) : null;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        dirty = true;
    }

    @Override
    public void invalidate() {
        dirty = true;
    }

    private void layoutView() {
        if (view == null) {
            return;
        }
        // Height is always exact: 1.5 units give 96 pixels.
        int h = Math.max(1, Math.round(height * TextboxControl.PIXELS_PER_UNIT));
        // A positive width is exact; zero or less lets the view measure its own width.
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(Math.round(width * TextboxControl.PIXELS_PER_UNIT), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        if (width <= 0) {
            // Adopts the measured width: a view wanting 320 pixels makes the control 5 units wide.
            width = view.getMeasuredWidth() / (float) TextboxControl.PIXELS_PER_UNIT;
        }
        view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), h);
        dirty = true;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix, float drawAlpha) {
        if (view == null) {
            return;
        }
        if (dirty) {
            dirty = false;
            layoutView();
            // layoutView raises the flag again, so it is cleared once more after it.
            dirty = false;
            // The bitmap takes the laid-out size, at least one pixel each way.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            texture.setBitmap(bitmap);
        }
        // Unhighlighted views are tinted to 85% brightness; highlighted ones show at full colour.
        float light = highlighted ? 1f : 0.85f;
        drawQuad(viewMatrix, projectionMatrix, width, height, texture.getTextureId(), null, light, light, light, drawAlpha);
    }

    @Override
    public void destroy() {
        texture.release();
        dirty = true;
        super.destroy();
    }
}
