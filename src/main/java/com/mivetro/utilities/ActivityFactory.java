/*
 * A lazily created singleton that registers itself once for the application's activity lifecycle
 * callbacks and keeps two volatile facts from them: the last resumed activity and whether it is
 * still resumed. Resume listeners are told on every resume, and the copy-on-write list lets them
 * add or remove themselves while being notified.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the current one, which ads are shown over, and whether one is resumed.
 */
public class ActivityFactory implements Application.ActivityLifecycleCallbacks
{
    private static ActivityFactory instance;

    private volatile Activity currentActivity;
    private volatile boolean running;
    private Application application;
    private final List<ActivityResumeListener> resumeListeners = new CopyOnWriteArrayList<ActivityResumeListener>();

    public static synchronized ActivityFactory getInstance()
    {
        if (instance == null) instance = new ActivityFactory();
        return instance;
    }

    /**
     * The context that initialize was called with counts as the current, resumed activity when it
     * is one, until the lifecycle callbacks say otherwise.
     */
    public void initialize(Context context)
    {
        if (context instanceof Activity)
        {
            currentActivity = (Activity) context;
            running = true;
        }
        // Registration happens only once; later initialize calls only update the current activity.
        if (application == null)
        {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public void addResumeListener(ActivityResumeListener listener)
    {
        // Duplicates are ignored, so a listener is told only once per resume.
        if (!resumeListeners.contains(listener)) resumeListeners.add(listener);
    }

    public void removeResumeListener(ActivityResumeListener listener)
    {
        resumeListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        currentActivity = activity;
        running = true;
        for (ActivityResumeListener listener : resumeListeners)
        {
            listener.resume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Pausing clears running but keeps currentActivity, so ads can still find the activity
        // until it is destroyed.
        running = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Only the current activity clears the field; destroying an older activity in the back
        // stack leaves it set.
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
