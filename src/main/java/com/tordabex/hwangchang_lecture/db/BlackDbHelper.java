/*
 * Opens the version-1 SQLite database named blackDB and creates its single table, black_tbl, when
 * the database is first created.
 */
package com.tordabex.hwangchang_lecture.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlackDbHelper extends SQLiteOpenHelper {
    public BlackDbHelper(Context con) {
        super(con, "blackDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except date is NOT NULL, and date defaults to the local time of the insert.
        // No primary key or unique constraint is declared, so duplicate b_no or v_id values are
        // accepted.
        db.execSQL("CREATE TABLE `black_tbl` (`b_no` TEXT not null, `v_id` TEXT NOT NULL, `title` TEXT NOT NULL, `detail` TEXT NOT NULL, `img_url` TEXT NOT NULL, " +
                "`play_num` INT NOT NULL, `favor_num` INT NOT NULL, `date` DATE DEFAULT (datetime('now','localtime')) )");

        System.out.println("DBManager_onCreate 입니다!");

        System.out.println("create table ~~!!");
    }

    /**
     * This only logs, so raising the version number leaves the existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("DBHandler_onUpgrade 입니다.");
    }
}
