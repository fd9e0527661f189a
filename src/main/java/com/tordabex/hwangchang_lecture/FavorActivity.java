/*
 * Reads every row of the local black_tbl table into favorites, newest date first, shows them in a
 * grid and opens the matching player for a tapped cell. loadFavorites rebuilds both the list and a
 * new GridAdapter each time, and onResume and the clear menu item both call it. The grid and the
 * click listener therefore always index the same, current list. The player is chosen per tap, and
 * 1 is passed as the last argument, which FavoritesTest reads back as the "favor" extra of the
 * started player.
 */
package com.tordabex.hwangchang_lecture;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordabex.hwangchang_lecture.adapter.GridAdapter;
import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.AppUtils;

import java.util.ArrayList;

/**
 * 즐겨찾기 화면: the lectures saved in black_tbl, in a grid. A tap opens the player as a favorite.
 */
public class FavorActivity extends AppCompatActivity {

    private BlackDbHelper dbHelper;
    /**
     * Replaced rather than cleared on each load; the click listener reads the field at tap time,
     * so it sees the list the current adapter shows.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<VideoItem>();
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);
        setTitle("즐겨찾기");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new BlackDbHelper(this);
        gridView = findViewById(R.id.favorGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player is picked from the thumbnail url alone: a url containing "youtube"
                // opens the WebView player, any other url opens the Vimeo one.
                if (favorites.get(position).getImgUrl().contains("youtube")) {
                    AppUtils.openDetail(FavorActivity.this, favorites, position, 1);
                } else {
                    AppUtils.openVimeoDetail(FavorActivity.this, favorites, position, 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again each time, so a favorite removed in the player is gone from the grid.
        loadFavorites();
    }

    private void loadFavorites() {
        favorites = new ArrayList<VideoItem>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The column order here fixes the indexes 0 to 7 read below, so adding or moving a column
        // means changing both places.
        Cursor cursor = db.query("black_tbl", new String[]{"b_no", "v_id", "title", "detail", "img_url",
                "play_num", "favor_num", "date"}, null, null, null, null, "date DESC");
        while (cursor.moveToNext()) {
            VideoItem item = new VideoItem();
            item.setBNo(cursor.getString(0));
            item.setVideoId(cursor.getString(1));
            item.setTitle(cursor.getString(2));
            item.setDetail(cursor.getString(3));
            item.setImgUrl(cursor.getString(4));
            item.setPlayNum(cursor.getString(5));
            item.setFavorNum(cursor.getString(6));
            item.setDate(cursor.getString(7));
            favorites.add(item);
        }
        cursor.close();
        // Closed after each load; getReadableDatabase opens it again on the next call.
        db.close();
        // A new adapter rather than a refresh, because favorites now points at a new list object.
        gridView.setAdapter(new GridAdapter(this, favorites));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled by AppUtils.goToMain instead of the default finish.
                AppUtils.goToMain(this);
                return true;
            case R.id.clear_favorites:
                AppUtils.clearBlackList(dbHelper, this);
                // Reloaded after clearing, so the grid shows the emptied table at once.
                loadFavorites();
                return true;
            default:
                return false;
        }
    }
}
