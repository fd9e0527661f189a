/*
 * Checks that the main screen's floating button opens a play-all screen whose playlist holds
 * exactly the listed lectures with a YouTube image URL. The first lecture plays when the screen
 * opens, a tapped row plays next, and each play adds one to the "playCnt" preference. The test
 * scrolls to the end first so that main.contents holds whatever that scroll loads before it is
 * filtered.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.next;
import static com.tordabex.hwangchang_lecture.TestSupport.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayAllTest {

    @Test
    public void theFloatingButton_playsTheYoutubeLecturesOfTheList() throws Exception {
        StubServer.start();
        MainActivity main = (MainActivity) launch().get();
        scrollToEnd(main);
        ArrayList<VideoItem> youtube = new ArrayList<VideoItem>();
        // The expected playlist is rebuilt from main.contents with the same substring test on the
        // image URL that openRow uses to tell a YouTube lecture. It keeps list order, since entry
        // i is compared with playlist row i below.
        for (VideoItem item : main.contents) {
            if (item.getImgUrl().contains("youtube")) {
                youtube.add(item);
            }
        }
        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Activity playAll = next(main).get();
        ListView list = (ListView) playAll.findViewById(R.id.playlist);
        WebView web = (WebView) playAll.findViewById(R.id.webView);
        assertEquals(youtube.size(), list.getAdapter().getCount());
        // Index 0 is checked as it opened and index 1 after a row tap, so playCnt must read 1 and
        // then 2, one for each lecture loaded.
        for (int i : new int[]{0, 1}) {
            if (i > 0) {
                list.performItemClick(null, i, 0);
            }
            assertEquals("https://m.youtube.com/watch?v=" + youtube.get(i).getVideoId(), shadowOf(web).getLastLoadedUrl());
            assertEquals(youtube.get(i).getTitle(), playAll.getTitle().toString());
            assertEquals(i + 1, FavorPrefs.getIntPref(playAll, "playCnt", 0));
        }
    }
}
