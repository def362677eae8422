/*
 * Keeps one process-wide list of live activities, filled and emptied by the lifecycle callbacks,
 * so that any of them can be finished by class. Only creation adds and destruction removes, and
 * the other callbacks do nothing. An activity created before this object is registered as
 * callbacks never enters the list.
 */
package zzw.library.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Tracks the live activities (registered by App) so any of them can be finished by class. */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /** Finishes every live activity of exactly that class. */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy, so a removal from the list during the loop cannot disturb the
        // iteration. The class check is exact, so subclasses of cls keep running.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls && !activity.isFinishing()) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
