/*
 * Checks the list thumbnails that ImageLoader shows. The first row's image is fetched from
 * StubServer, saved to a cache file named after the URL's hash and decoded from that file, and
 * building the row again needs no new request. A URL that cannot load leaves the movie_play
 * drawable in place. Robolectric's bitmap description tells which file or resource each bitmap was
 * decoded from.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.settle;
import static com.tordabex.hwangchang_lecture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {

    @Before
    public void startServers() throws Exception {
        StubServer.start();
    }

    // What the view shows was decoded from a file (the cache), or from a resource (the placeholder).
    private static String source(ImageView view) {
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void thumbnails_comeFromTheServerAndAreKept() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        VideoItem item = main.contents.get(0);
        // A YouTube row's thumbnail is its image URL and any other row's is upImg; for example, a
        // URL whose hashCode is 12345 is expected at a path ending in /cache/12345.
        String url = item.getImgUrl().contains("youtube") ? item.getImgUrl() : item.getUpImg();
        // downloaded into the cache file of that url, then decoded from it
        final String fromCache = "/cache/" + url.hashCode();
        ListView list = (ListView) main.findViewById(R.id.searchlist);
        final ImageView first = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.u_img);
        // Loading is asynchronous, so waitFor idles the looper until the view shows the cached
        // bitmap, giving up after 10 s.
        assertTrue(waitFor(() -> source(first).endsWith(fromCache)));
        // imageRequests is StubServer's count of image fetches, and it must not change when the
        // row is built again.
        int served = StubServer.imageRequests.get();
        ImageView again = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.u_img);
        settle();
        assertTrue(source(again).endsWith(fromCache));
        assertEquals(served, StubServer.imageRequests.get());
    }

    @Test
    public void aFailingUrl_leavesThePlaceholder() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(RuntimeEnvironment.getApplication()).displayImage("http://nohost.example/nothing.png", view);
        // The unknown host fails on a background thread; the sleep gives it time to fail before
        // settling, and the placeholder must remain.
        Thread.sleep(300);
        settle();
        assertTrue(source(view).endsWith("drawable/movie_play"));
    }
}
