/*
 * Builds list rows for a list of VideoItem objects, showing title, detail, favourite count, play
 * count and a thumbnail. Each getView call inflates a new listview_u_item row from the stored
 * context and reads the item at that position. It then fills the four text views and picks an
 * image source from the item's URLs. getCount reads the caller's list directly, so the row count
 * follows that list.
 */
package com.tordabex.hwangchang_lecture.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class UserVideoAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<VideoItem> items;
    Context context;
    ImageLoader imageLoader;

    public UserVideoAdapter(Context context, ArrayList<VideoItem> item_arrayList) {
        this.context = context;
        this.items = item_arrayList;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listitem = inflater.inflate(R.layout.listview_u_item, parent, false);

        final VideoItem item = items.get(position);

        TextView txt_title = listitem.findViewById(R.id.u_title);
        TextView txt_detail = listitem.findViewById(R.id.u_detail);
        TextView txt_favor_num = listitem.findViewById(R.id.num_favor);
        TextView txt_play_num = listitem.findViewById(R.id.num_play);

        ImageView img = listitem.findViewById(R.id.u_img);

        txt_title.setText(item.getTitle());
        txt_detail.setText(item.getDetail());
        // JsonParser fills both counts from the favor_num and play_num JSON values read as
        // strings.
        txt_favor_num.setText(item.getFavorNum());
        txt_play_num.setText(item.getPlayNum());

        txt_title.setTextColor(Color.WHITE);
        txt_detail.setTextColor(Color.WHITE);

        String img_url = item.getImgUrl();
        String img_up = item.getUpImg();

        // Thumbnail source: an img_url containing "youtube" wins, then an up_img containing
        // "vimeo", then the bundled movie_play drawable. The contains calls need img_url to be
        // non-null, and up_img to be non-null for any item whose img_url lacks "youtube".
        if(img_url.contains("youtube")) {
            imageLoader.displayImage(img_url, img);
        } else if(img_up.contains("vimeo")) {
            imageLoader.displayImage(img_up, img);
        } else {
            img.setImageResource(R.drawable.movie_play);
        }


        return listitem;
    }
}
