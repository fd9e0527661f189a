/*
 * Prints a quick look at the launcher screen: its title, each row of its search list (title,
 * detail, play count and favourite count), the titles of the pager's pages and the visible menu
 * items. It has no assertions, so it fails only when a view is missing or a cast does not hold.
 */
package com.tordabex.hwangchang_lecture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start here: the stand-in servers, then the launcher activity of the manifest, then
 * what its screen shows. Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // StubServer starts before launch because the launcher screen reads its data as it starts;
        // it is stopped at the end.
        StubServer.start();
        Activity activity = TestSupport.launch().get();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.searchlist);
        ListAdapter adapter = list.getAdapter();
        // With a null adapter no rows are printed and the loop does not fail.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.u_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.u_detail)).getText()
                    + " | plays " + ((TextView) row.findViewById(R.id.num_play)).getText()
                    + " | favorites " + ((TextView) row.findViewById(R.id.num_favor)).getText());
        }
        // Prints only the pages the pager holds as children at this moment.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            System.out.println("pager page: " + ((TextView) pager.getChildAt(i).findViewById(R.id.img_title)).getText());
        }
        System.out.println("menu: " + TestSupport.visibleItems(TestSupport.menu(activity)));
        StubServer.stop();
    }
}
