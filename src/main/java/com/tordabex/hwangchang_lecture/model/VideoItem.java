/*
 * Carries one lecture between the parser, the list adapters, black_tbl rows and the players, with
 * nothing beyond field access. FavorActivity fills eight fields from a black_tbl row, so bOrder,
 * upImg, categoryNo and categories stay null on favorites.
 */
package com.tordabex.hwangchang_lecture.model;

import java.io.Serializable;

/**
 * One lecture as the server lists it. Serializable, because AppUtils.openMultiDetail puts a list
 * of them in an Intent. Counts are kept as strings, as the parser reads them.
 */
public class VideoItem implements Serializable {

    /**
     * Every field is a String, which keeps the whole object serializable; a field of a type that
     * is not Serializable would make putting a list of these into an Intent fail.
     */
    private String bNo, bOrder, videoId, title, imgUrl, upImg, detail, favorNum, playNum, categoryNo, categories, date;

    public String getBNo() { return bNo; }
    public void setBNo(String bNo) { this.bNo = bNo; }

    public void setBOrder(String bOrder) { this.bOrder = bOrder; }

    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

    public String getUpImg() { return upImg; }
    public void setUpImg(String upImg) { this.upImg = upImg; }

    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }

    public String getFavorNum() { return favorNum; }
    public void setFavorNum(String favorNum) { this.favorNum = favorNum; }

    public String getPlayNum() { return playNum; }
    public void setPlayNum(String playNum) { this.playNum = playNum; }

    public String getCategoryNo() { return categoryNo; }
    public void setCategoryNo(String categoryNo) { this.categoryNo = categoryNo; }

    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = categories; }

    /**
     * FavorActivity orders black_tbl rows by this column descending.
     */
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
