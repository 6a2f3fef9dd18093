/*
 * Wraps one Context and hands out what scenes and controls need from it. Strings, resources and
 * preferences are looked up again on each call. The memory cache and the skybox are single
 * instances held for the manager's whole life, while each interpolator getter builds a new object.
 */
package in.bravebex.common.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import in.bravebex.common.components.SkyboxItem;
import in.bravebex.common.utils.MemoryCache;

/**
 * The app's context, resources, settings (the default SharedPreferences), interpolators and
 * image cache, shared by every scene and control.
 */
public class ResourcesManager {
    private final Context context;
    /**
     * Created with 16 * 1024 * 1024 = 16,777,216 as its size argument, and shared by all callers
     * through getMemoryCache.
     */
    private final MemoryCache memoryCache = new MemoryCache(16 * 1024 * 1024);
    private final SkyboxItem skybox = new SkyboxItem(0.05f, 0.06f, 0.1f);

    public ResourcesManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Fetches the default preferences for this context on each call; getBoolean goes through this
     * method.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public SkyboxItem getSkybox() {
        return skybox;
    }

    /**
     * Returns a fresh interpolator on each call, so no two animations share one.
     */
    public Interpolator getShowInterpolator() {
        return new DecelerateInterpolator();
    }

    public Interpolator getHideInterpolator() {
        return new AccelerateInterpolator();
    }

    /**
     * For an animation that starts from where an interrupted one left off.
     */
    public Interpolator getInterruptedInterpolator() {
        return new LinearInterpolator();
    }

    public BaseInterpolator getGrowInterpolator() {
        return new OvershootInterpolator();
    }

    public BaseInterpolator getShrinkInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }
}
