/*
 * Robolectric tests of the favorites flow. Lectures are added from the player that a tap on the
 * main list opens, and the grid then lists them and opens the right player. The clear item must
 * empty both the grid and the table, and a removal made in the player must be gone from the grid
 * after a resume. Each test starts the stub server and launches the main screen. favorites(...)
 * takes one boolean per lecture to add, true for a YouTube row and false for another, and returns
 * the controller of the favorites screen.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.menu;
import static com.tordabex.hwangchang_lecture.TestSupport.next;
import static com.tordabex.hwangchang_lecture.TestSupport.openRow;
import static com.tordabex.hwangchang_lecture.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.widget.GridView;

import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.model.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private MainActivity main;

    @Before
    public void startServers() throws Exception {
        StubServer.start();
        // Each test works from a freshly launched main screen.
        main = (MainActivity) launch().get();
    }

    // Adds the lecture of the player a tap on the main list opens, then opens the favorites screen.
    private ActivityController<? extends Activity> favorites(boolean... youtube) throws Exception {
        for (boolean kind : youtube) {
            // Each tap opens a player from the main list and adds its lecture through that
            // player's menu.
            tapMenu(openRow(main, kind).get(), R.id.add_favorites);
        }
        tapMenu(main, R.id.go_favorites);
        // The favorites screen is the activity the menu tap started.
        return next(main);
    }

    private static GridView grid(Activity favor) {
        return (GridView) favor.findViewById(R.id.favorGrid);
    }

    @Test
    public void favorites_showOpenTheRightPlayerAndClear() throws Exception {
        Activity favor = favorites(true, false).get();
        // One YouTube lecture and one other lecture give two cells.
        assertEquals(2, grid(favor).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            VideoItem item = (VideoItem) grid(favor).getAdapter().getItem(i);
            // The expected player is worked out with the same thumbnail rule FavorActivity uses,
            // so the test holds whatever order the rows come back in.
            grid(favor).performItemClick(null, i, 0);
            Intent open = shadowOf(favor).getNextStartedActivity();
            Class<?> player = item.getImgUrl().contains("youtube") ? WebViewPlayActivity.class : VimeoVideoActivity.class;
            assertEquals(player.getName(), open.getComponent().getClassName());
            assertEquals(item.getBNo(), open.getStringExtra("b_no"));
            // 1 marks a player opened from the favorites screen.
            assertEquals(1, open.getIntExtra("favor", 0));
        }
        tapMenu(favor, R.id.clear_favorites);
        assertEquals(0, grid(favor).getAdapter().getCount());
        // The table itself is empty, not only the grid.
        assertEquals(0, DatabaseUtils.queryNumEntries(new BlackDbHelper(favor).getReadableDatabase(), "black_tbl"));
    }

    @Test
    public void removeAFavorite_fromThePlayerOpenedFromFavorites() throws Exception {
        ActivityController<? extends Activity> favor = favorites(true);
        grid(favor.get()).performItemClick(null, 0, 0);
        Activity player = next(favor.get()).get();
        Menu menu = menu(player);
        // A player opened from favorites offers removal in place of adding.
        assertNull(menu.findItem(R.id.add_favorites));
        assertTrue(menu.findItem(R.id.remove_favorites).isVisible());
        tapMenu(player, R.id.remove_favorites);
        // Removing the favorite also closes the player.
        assertTrue(player.isFinishing());
        // Pause and then resume runs FavorActivity.onResume, which reads the table again.
        favor.pause().resume();
        assertEquals(0, grid(favor.get()).getAdapter().getCount());
    }
}
