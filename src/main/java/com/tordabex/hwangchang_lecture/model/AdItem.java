/*
 * A plain holder with no logic; getCategoryNo and getCategoryName read the fields no and category.
 */
package com.tordabex.hwangchang_lecture.model;

/**
 * One category as the server lists it, with the ad settings that come with it.
 */
public class AdItem {

    private String no, category;
    /**
     * Ad settings stored as the parser sets them; this class only writes them.
     */
    private int adShow, adMBindo, adDBindo;

    public String getCategoryNo() { return no; }
    public void setCategoryNo(String no) { this.no = no; }

    public String getCategoryName() { return category; }
    public void setCategoryName(String category) { this.category = category; }

    public void setAdShow(int adShow) { this.adShow = adShow; }
    public void setAdMBindo(int adMBindo) { this.adMBindo = adMBindo; }
    public void setAdDBindo(int adDBindo) { this.adDBindo = adDBindo; }
}
