/*
 * A Robolectric shadow of ActivityManager whose getRunningTasks returns a new ArrayList copied
 * from the list kept by ShadowActivityManager.
 */
package com.samsung.sdm;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host: the platform gives each caller of getRunningTasks a list of its own. Robolectric's shadow
 * hands out the one it keeps, which the app's tasks.remove(0) would empty for every later check.
 */
@Implements(ActivityManager.class)
public class ShadowRunningTasks extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        // Because a copy is returned, a caller's removals leave the list stored through setTasks
        // unchanged.
        return new ArrayList<>(super.getRunningTasks(maxNum));
    }
}
