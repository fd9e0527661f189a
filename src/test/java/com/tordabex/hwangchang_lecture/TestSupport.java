/*
 * Drives the app's screens under Robolectric the way a user and the system would. launch and start
 * build activities from their Intents, next follows the Intent an activity last started, and
 * openRow and scrollToEnd act on the main list. Almost every step ends in settle, which alternates
 * idling the main looper with waiting on the AsyncTask pool. That is needed because background
 * work runs on real threads and posts its results back to the main looper.
 */
package com.tordabex.hwangchang_lecture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts screens the way the app does and lets their tasks run. */
public class TestSupport {

    /** Runs the main looper until it and the AsyncTask threads are idle. */
    public static void settle() throws Exception {
        // The pool's active count and queue show whether background work is still running or
        // waiting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Stops after three idle rounds in a row or after 1000 rounds, about 10 s of sleeps. A
        // round that is not idle resets the quiet count to zero, and the method never reports
        // whether idle was reached.
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            // The sleep gives background threads time to run and post to the looper between
            // checks.
            Thread.sleep(10);
        }
    }

    /** Waits (idling the main looper) until the condition holds, at most 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give the 10 s limit; false means the condition never held.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The launcher activity of the manifest, started and settled. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so no activity
        // class is named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity an Intent names, as the system would, and settles. */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The Intent must name a component; its class is loaded by name and must be an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** The activity the given one started last, started and settled. */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        // getNextStartedActivity takes the Intent off the shadow's record, so each started
        // activity is followed only once. With none recorded, start fails on the null Intent.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Scrolls the screen's list to its end, as the list tells its scroll listener, and settles. */
    public static void scrollToEnd(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.searchlist);
        // The list's private listener is read by reflection and called as if the last five rows
        // were on screen, then as if the scroll came to rest. For example, a count of 20 reports
        // first visible 15, 5 visible and 20 in total.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        listener.onScroll(list, count - 5, 5, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Taps the first row of a YouTube (or another) lecture on the main list, paging on until one shows. */
    public static ActivityController<? extends Activity> openRow(MainActivity main, boolean youtube) throws Exception {
        // Makes up to three passes: search the loaded rows, and if none matches, scroll to the end
        // so that more rows can load. After the third pass it fails with an AssertionError.
        for (int page = 0; page < 3; page++) {
            for (int i = 0; i < main.contents.size(); i++) {
                if (main.contents.get(i).getImgUrl().contains("youtube") == youtube) {
                    ListView list = (ListView) main.findViewById(R.id.searchlist);
                    // Position i in contents is taken to be row i of the list; the item click
                    // starts the player, which next then builds.
                    list.performItemClick(null, i, 0);
                    return next(main);
                }
            }
            scrollToEnd(main);
        }
        throw new AssertionError("no such lecture listed");
    }

    /** The action bar's menu, as the screen shows it. */
    public static Menu menu(Activity activity) throws Exception {
        // The toolbar serving as the action bar is found by its appcompat id; settling before
        // getMenu lets the menu be built first.
        Toolbar bar = (Toolbar) activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        settle();
        return bar.getMenu();
    }

    /** Taps a menu item of the action bar. */
    public static void tapMenu(Activity activity, int id) throws Exception {
        // Flags 0 run the item's handler as a tap would, and the work it starts is then settled.
        menu(activity).performIdentifierAction(id, 0);
        settle();
    }

    /**
     * Joins the titles of the visible items with ", " in menu order, giving an empty string when
     * none is visible.
     */
    public static String visibleItems(Menu menu) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(item.getTitle());
            }
        }
        return sb.toString();
    }
}
