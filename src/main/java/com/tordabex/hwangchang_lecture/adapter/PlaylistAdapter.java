/*
 * Builds playlist rows for a list of VideoItem objects, each with a white title, a white detail
 * line and a thumbnail loaded from the item's image URL. getView ignores the recycled view and
 * inflates a fresh listview_u_item_playlist row on every call, fetching the inflater from the
 * stored context each time.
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

public class PlaylistAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<VideoItem> items;
    Context context;
    ImageLoader imageLoader;

    public PlaylistAdapter(Context context, ArrayList<VideoItem> item_arrayList) {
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
        View listitem = inflater.inflate(R.layout.listview_u_item_playlist, parent, false);

        final VideoItem item = items.get(position);

        TextView txt_title = listitem.findViewById(R.id.p_title);
        TextView txt_detail = listitem.findViewById(R.id.p_detail);

        ImageView img = listitem.findViewById(R.id.p_img);

        txt_title.setText(item.getTitle());
        txt_detail.setText(item.getDetail());

        // Colours set in code override whatever the layout declares for these views.
        txt_title.setTextColor(Color.WHITE);
        txt_detail.setTextColor(Color.WHITE);

        // Unlike the grid and user-video adapters, every row's thumbnail comes from img_url, with
        // no check of its content and no fallback drawable.
        String img_url = item.getImgUrl();

        imageLoader.displayImage(img_url, img);


        return listitem;
    }
}
