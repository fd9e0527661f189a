/*
 * Turns JSON array text into lists of AdItem or VideoItem objects, one object per array element,
 * copying named fields through setters. Both methods are all-or-nothing: any parse error or
 * missing key returns null instead of a partial list. Callers therefore must handle null as well
 * as an empty list, which an input of "[]" produces. The Context passed to the constructor is not
 * kept.
 */
package com.tordabex.hwangchang_lecture.parser;

import android.content.Context;

import com.tordabex.hwangchang_lecture.model.AdItem;
import com.tordabex.hwangchang_lecture.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    public JsonParser(Context con) {

    }

    /**
     * Each element needs no and category, read as strings, and ad_show, ad_m_bindo and ad_d_bindo,
     * read as integers. getInt also accepts a numeric string such as "3", while a non-numeric
     * value throws and the method returns null.
     */
    public ArrayList<AdItem> parseAdList(String s) {
        AdItem item;
        try {
            JSONArray jsonArray = new JSONArray(s);
            ArrayList<AdItem> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonM = jsonArray.getJSONObject(i);
                item = new AdItem();
                item.setCategoryNo(jsonM.getString("no"));
                item.setCategoryName(jsonM.getString("category"));
                item.setAdShow(jsonM.getInt("ad_show"));
                item.setAdMBindo(jsonM.getInt("ad_m_bindo"));
                item.setAdDBindo(jsonM.getInt("ad_d_bindo"));
                arrayList.add(item);
            }
            return arrayList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All twelve keys are required: getString throws on a missing key, which makes the whole call
     * return null. Numeric values such as favor_num are converted to their string form rather than
     * rejected.
     */
    public ArrayList<VideoItem> parseVideoList(String s) {
        VideoItem item;
        try {
            JSONArray jsonArray = new JSONArray(s);
            ArrayList<VideoItem> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonM = jsonArray.getJSONObject(i);
                System.out.println("parseListData for문");
                item = new VideoItem();
                item.setBNo(jsonM.getString("b_no"));
                item.setBOrder(jsonM.getString("b_order"));
                item.setVideoId(jsonM.getString("v_id"));
                item.setTitle(jsonM.getString("title"));
                item.setImgUrl(jsonM.getString("img_url"));
                item.setUpImg(jsonM.getString("up_img"));
                item.setDetail(jsonM.getString("detail"));
                item.setFavorNum(jsonM.getString("favor_num"));
                item.setPlayNum(jsonM.getString("play_num"));
                item.setCategoryNo(jsonM.getString("cate_no"));
                item.setCategories(jsonM.getString("category"));
                item.setDate(jsonM.getString("date"));
                arrayList.add(item);
            }

            return arrayList;
        } catch (Exception e) {
            // The raw input is logged before null is returned.
            System.out.println("s 값 파싱중 문제 발생! == " + s);
            return null;
        }
    }
}
