/*
 * Tracks the app's activities through the Application activity callbacks, and its foreground or
 * background state through a LifecycleOwner's start and stop events, then forwards both to
 * registered listeners. One eager singleton holds a list of weak references. An activity is added
 * to it on create or resume and removed on pause, stop or destroy, so getCurrentActivity usually
 * finds the resumed activity on top and otherwise falls back to the last activity seen. Listeners
 * sit in one static list and are called in registration order from the create, resume, pause,
 * destroy, start and stop callbacks.
 */
package com.hq.tutor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理app的Activity的生命周期
 */
public class ActivityContext implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private static final String TAG = "ActivityContext";
    private static ActivityContext sActivityContext = new ActivityContext();
    /**
     * A CopyOnWriteArrayList lets a listener register or unregister from inside a callback,
     * because the loop already running keeps iterating its own snapshot.
     */
    private static final List<LifecycleListener> mLifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last activity passed to create or resume, and keeps it after that activity pauses,
     * so getCurrentActivity can use it when the stack has no live entry.
     */
    private WeakReference<Activity> mCurrentActivityReference;

    /**
     * Starts as true, so isAppOnForeground reports false until the first onStart arrives.
     */
    private boolean mIsInBackground = true;
    /**
     * Changed only inside the synchronized methods, and holds each activity at most once, compared
     * by identity.
     */
    private List<WeakReference<Activity>> mActivityStack = new ArrayList<>();
    /**
     * SystemClock.elapsedRealtime keeps counting through deep sleep and ignores wall-clock
     * changes.
     */
    private long mLastBackgroundTimeStamp;

    private ActivityContext() {

    }

    public static void registerLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.add(listener);
    }

    public static void unRegisterLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.remove(listener);
    }

    public static ActivityContext getInstance() {
        return sActivityContext;
    }

    /**
     * Scans from the newest entry down and skips references that have been cleared. Example: with
     * stack [A, B] and B collected, it returns A; with both collected, it returns the fallback
     * reference's activity, which may itself be null.
     */
    public synchronized Activity getCurrentActivity() {
        // 找最上层的有效activity
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            WeakReference<Activity> weakReference = mActivityStack.get(i);
            if (weakReference.get() != null) {
                return weakReference.get();
            }
        }
        // 没找到存活的则return当前保存的
        if (mCurrentActivityReference == null) {
            return null;
        } else {
            return mCurrentActivityReference.get();
        }
    }

    public List<WeakReference<Activity>> getActivityStack() {
        return mActivityStack;
    }

    public boolean isAppOnForeground() {
        return !mIsInBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Adding on both create and resume brings back an activity that paused and returned, since
        // pause removed it from the stack.
        checkAndCreateActivityReference(activity);
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onActivityCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        checkAndCreateActivityReference(activity);
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Removing on pause takes an activity off the stack as soon as another covers it, while
        // the fallback reference still points at it.
        removeActivityReference(activity);
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stop removes again without notifying listeners; if pause already removed the activity,
        // this only prunes cleared references.
        removeActivityReference(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivityReference(activity);
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onActivityDestroy(activity);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        mIsInBackground = false;
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onForeground();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // The flag and timestamp are set before onBackground runs, so listeners already see the
        // background state.
        mIsInBackground = true;
        mLastBackgroundTimeStamp = SystemClock.elapsedRealtime();
        for (LifecycleListener listener : mLifecycleListeners) {
            listener.onBackground();
        }
    }

    /**
     * Replaces the fallback only when it was cleared or points at another activity, then appends
     * only if the activity is absent, so a re-resumed activity keeps its stack position.
     */
    private synchronized void checkAndCreateActivityReference(Activity activity) {
        if (mCurrentActivityReference == null || mCurrentActivityReference.get() != activity) {
            mCurrentActivityReference = new WeakReference<>(activity);
        }
        for (WeakReference<Activity> reference : mActivityStack) {
            if (reference.get() == activity) {
                return;
            }
        }
        mActivityStack.add(new WeakReference<>(activity));
    }

    /**
     * Removes through the iterator so the list can shrink during the loop, and also drops every
     * reference whose activity has been collected.
     */
    private synchronized void removeActivityReference(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference != null) {
                Activity ref = reference.get();
                if (ref != null) {
                    if (ref == activity) {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Every method is a default no-op, so a listener overrides only the events it needs.
     */
    public interface LifecycleListener {
        default void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        }

        default void onActivityResume(Activity activity) {
        }

        default void onActivityPause(Activity activity) {
        }

        default void onActivityDestroy(Activity activity) {
        }

        default void onForeground() {
        }

        default void onBackground() {
        }
    }
}
