/*
 * Routes each tab activity that Android's LocalActivityManager starts through a Robolectric
 * ActivityController, kept in a map keyed by the activity's token. startActivityNow builds and
 * creates the controller and records it. The start, restart, resume, pause and stop methods look
 * the same token up and drive its controller. performDestroyActivity destroys it and drops the
 * entry. A token must therefore pass through startActivityNow before any of those calls. After
 * destruction only getActivityClient still answers for it, from the real thread's own records.
 */
package com.torriza.sighthd;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.servertransaction.PendingTransactionActions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Android's own TabHost and LocalActivityManager code run under Robolectric, whose TabHost
 * shadows keep a list of tabs and start no tab's activity. A class that shows tabs takes these as
 * its shadows: {@code @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Thread.class})}.
 * The activity thread starts a tab's activity as Robolectric starts any (an ActivityController),
 * the child of its group, and moves it through the states the LocalActivityManager asks for.
 */
public final class RealTabs {
    /**
     * Only holds the nested shadow classes, so it is never instantiated.
     */
    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * Empty for the same reason as Host, so TabSpec's real indicator and content code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(value = ActivityThread.class, isInAndroidSdk = false)
    public static class Thread extends ShadowActivityThread {
        /**
         * Filled by startActivityNow and emptied entry by entry in performDestroyActivity; every
         * lifecycle method below finds its activity here by token and expects the entry to exist.
         */
        private final Map<IBinder, ActivityController<? extends Activity>> children = new HashMap<>();

        @Implementation
        protected Activity startActivityNow(Activity parent, String id, Intent intent, ActivityInfo info, IBinder token, Bundle state,
                @ClassName("android.app.Activity$NonConfigurationInstances") Object last, IBinder assistToken, IBinder shareableToken)
                throws ClassNotFoundException {
            // info.name is loaded as a class and narrowed to Activity; a missing class surfaces as
            // the declared ClassNotFoundException, and a non-activity class as a
            // ClassCastException from asSubclass.
            ActivityController<? extends Activity> child = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
            // create(state) runs onCreate with the saved bundle the manager passed in; the
            // controller is stored at once so later calls for this token can find it.
            children.put(token, child.create(state));
            // Activity's own fields are set as well as the shadow's, so framework code that reads
            // mParent and mEmbeddedID directly sees the activity as a child of the tab host's
            // activity.
            ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
            ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
            // Robolectric's activity shadow keeps its own parent value, so it is set too for code
            // that asks the shadow.
            Shadows.shadowOf(child.get()).setParent(parent);
            return child.get();
        }

        @Implementation
        protected ActivityThread.ActivityClientRecord getActivityClient(IBinder token) {
            // Records of activities the real thread started itself, used for any token this shadow
            // did not start.
            Map<IBinder, ActivityThread.ActivityClientRecord> records = ReflectionHelpers.getField(realActivityThread, "mActivities");
            if (!children.containsKey(token)) return records.get(token);
            // A fresh record is built on each call, carrying only the token and the child
            // activity, rather than one kept in mActivities.
            ActivityThread.ActivityClientRecord record = new ActivityThread.ActivityClientRecord();
            record.token = token;
            ReflectionHelpers.setField(record, "activity", children.get(token).get());
            return record;
        }

        @Implementation
        protected void handleStartActivity(ActivityThread.ActivityClientRecord r, PendingTransactionActions actions,
                @ClassName("android.app.ActivityOptions$SceneTransitionInfo") Object info) {
            // onStart is followed by onPostCreate with no saved state, the same order a first
            // launch takes.
            children.get(r.token).start().postCreate(null);
        }

        @Implementation
        protected void performRestartActivity(ActivityThread.ActivityClientRecord r, boolean start) {
            children.get(r.token).restart();
        }

        @Implementation
        protected boolean performResumeActivity(ActivityThread.ActivityClientRecord r, boolean finalState, String reason) {
            children.get(r.token).resume();
            // Always reports the resume as done.
            return true;
        }

        @Implementation
        protected Bundle performPauseActivity(IBinder token, boolean finished, String reason, PendingTransactionActions actions) {
            children.get(token).pause();
            // No saved-state bundle is returned to the caller.
            return null;
        }

        @Implementation
        protected void performStopActivity(IBinder token, boolean saveState, String reason) {
            children.get(token).stop();
        }

        @Implementation
        protected void performDestroyActivity(ActivityThread.ActivityClientRecord r, boolean finishing, boolean getNonConfig, String reason) {
            // The entry is removed before destroy runs, so getActivityClient falls back to the
            // real records for this token afterwards.
            children.remove(r.token).destroy();
        }
    }
}
