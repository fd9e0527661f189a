/*
 * Holds state shared by the screens for as long as the process lives, as plain fields with getters
 * and setters. Nothing is saved, so a new process starts with loadMode 0, searching false and
 * categories null.
 */
package com.tordabex.hwangchang_lecture.conf;

import android.app.Application;

import com.tordabex.hwangchang_lecture.model.AdItem;

import java.util.ArrayList;

/**
 * The application object. loadMode is MainActivity's load mode (0 the first, random list, 1 a
 * category or a search), searching marks a pending search, categories holds the fetched categories.
 */
public class GlobalObject extends Application {

    private int loadMode;
    private boolean searching;
    private ArrayList<AdItem> categories;

    public int getLoadMode() { return loadMode; }
    public void setLoadMode(int loadMode) { this.loadMode = loadMode; }

    public boolean isSearching() { return searching; }
    public void setSearching(boolean searching) { this.searching = searching; }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen by every other reader.
     */
    public ArrayList<AdItem> getCategories() { return categories; }
    public void setCategories(ArrayList<AdItem> categories) { this.categories = categories; }
}
