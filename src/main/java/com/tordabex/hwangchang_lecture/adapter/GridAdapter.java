/*
 * Supplies grid cells for a list of VideoItem objects, each showing a thumbnail and a title. The
 * adapter keeps a reference to the caller's list, not a copy, and getCount and getItem read it
 * directly. getView reuses a recycled cell when the grid passes one and inflates grid_view_item
 * otherwise, then picks an image source from the item's URLs.
 */
package com.tordabex.hwangchang_lecture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.hwangchang_lecture.R;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.ImageLoader;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<VideoItem> items;
    /**
     * Because this field is static, every GridAdapter shares one loader, and each constructor call
     * replaces it with a new one.
     */
    static ImageLoader imageLoader;

    public GridAdapter(Context con, ArrayList<VideoItem> list) {
        inflater = (LayoutInflater) con.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
        items = list;
        imageLoader = new ImageLoader(con);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds the inflated layout, so only a null one needs inflating;
        // passing parent with false gives it the grid's layout params without attaching it.
        if(convertView == null) {
            convertView = inflater.inflate( R.layout.grid_view_item, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.gridImg);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(15, 15, 15, 15);
        TextView textView = convertView.findViewById(R.id.gridTxt);


        // Thumbnail choice: an img_url containing "youtube" is loaded itself, otherwise an up_img
        // containing "vimeo" is loaded, and any other item gets the bundled movie_play drawable.
        String img_url = items.get(position).getImgUrl();
        String title = items.get(position).getTitle();
        String up_img = items.get(position).getUpImg();

        // When img_url is null, neither image nor title is set, so a recycled cell keeps what it
        // showed before.
        if(img_url != null) {
            if(img_url.contains("youtube")) {
                imageLoader.displayImage(img_url, imageView);
            } else if (up_img != null && up_img.contains("vimeo")) {
                imageLoader.displayImage(up_img, imageView);
            } else {
                imageView.setImageResource(R.drawable.movie_play);
            }

            textView.setText(title);
        }

        return convertView;
    }
}
