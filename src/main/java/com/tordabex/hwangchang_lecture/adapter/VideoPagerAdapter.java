/*
 * Pages through a list of VideoItem objects, one page per item, each with a clickable thumbnail
 * and a green title. instantiateItem inflates viewpager_item, sizes the image to 24% of the screen
 * height, wires a click that opens a detail screen and adds the page to the container. destroyItem
 * removes that page, and isViewFromObject works because the page view itself is the key that
 * instantiateItem returns. The click handler and the thumbnail both branch on whether img_url
 * contains "youtube".
 */
package com.tordabex.hwangchang_lecture.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tordabex.hwangchang_lecture.R;
import com.tordabex.hwangchang_lecture.TouchImageView;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.ImageLoader;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {

    protected Activity activity;
    protected ArrayList<VideoItem> items;
    ImageLoader imageLoader;

    public VideoPagerAdapter(Activity activity , ArrayList<VideoItem> videoItems) {
        this.activity = activity;
        this.items = videoItems;
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.viewpager_item, container, false);

        final TouchImageView img = viewLayout.findViewById(R.id.touchImg);

        // The height is 24% of the screen height, truncated to int; a height of 2000 gives 480. It
        // is written into the layout params before the view is added, so the image is measured at
        // that size.
        int height = (int) (AppUtils.getScreenHeight(activity) * 0.24);
        img.getLayoutParams().height = height;

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when the tap happens, using the captured position. Only an
                // img_url containing "youtube" leads to openDetail; every other item goes to
                // openVimeoDetail, including those shown with the fallback drawable. The trailing
                // 0 is passed unchanged to both.
                String img_url = items.get(position).getImgUrl();
                if (img_url.contains("youtube")) {
                    AppUtils.openDetail(activity, items, position, 0);
                    System.out.println("youtube 영상이다!!");
                } else {
                    AppUtils.openVimeoDetail(activity, items, position, 0);
                    System.out.println("vimeo 영상이다!!");
                }

            }
        });

        TextView txt = viewLayout.findViewById(R.id.img_title);
        txt.setTextColor(Color.parseColor("#53FF4C"));
        txt.setTextSize(13);
        txt.setText("▶"+items.get(position).getTitle());

        String img_url = items.get(position).getImgUrl();
        String up_img = items.get(position).getUpImg();

        // This is the same thumbnail rule as the list adapters: img_url must be non-null, and so
        // must up_img for any item whose img_url lacks "youtube".
        if (img_url.contains("youtube")) {
            imageLoader.displayImage(img_url, img);
            System.out.println("youtube_up_img1 = "+img_url);
        } else if (up_img.contains("vimeo")) {
            System.out.println("vimeo_up_img1 = "+up_img);
            imageLoader.displayImage(up_img, img);
        } else {
            img.setImageResource(R.drawable.movie_play);
        }



        // PagerAdapter expects the returned page to be in the container already, and destroyItem
        // later removes this same view.
        container.addView(viewLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
