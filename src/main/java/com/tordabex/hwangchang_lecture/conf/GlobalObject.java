package com.tordabex.hwangchang_lecture.conf;

import android.app.Application;

import com.tordabex.hwangchang_lecture.model.AdItem;

import java.util.ArrayList;

/**
 * The application object. index is MainActivity's load mode (0 the first, random list, 1 a
 * category or a search), flag marks a pending search, lectures holds the fetched categories.
 */
public class GlobalObject extends Application {

    private int index;
    private boolean flag;
    private ArrayList<AdItem> lectures;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }

    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }

    public ArrayList<AdItem> getLectures() { return lectures; }
    public void setLectures(ArrayList<AdItem> lectures) { this.lectures = lectures; }
}
