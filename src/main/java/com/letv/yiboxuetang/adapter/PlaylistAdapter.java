/*
 * Binds a list of PlaylistItem to rows showing a title, an episode label, a time range and a
 * collection name. Rows are recycled through convertView, and a ViewHolder kept in the row's tag
 * avoids repeated view lookups. setData replaces the whole list and asks the list view to redraw.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.PlaylistItem;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not checked for null, so getCount would throw if a null list were given.
     */
    private List<PlaylistItem> playlistItems;

    public PlaylistAdapter(Context context, List<PlaylistItem> playlistItems) {
        this.context = context;
        this.playlistItems = playlistItems;
    }

    @Override
    public int getCount() {
        return playlistItems.size();
    }

    @Override
    public PlaylistItem getItem(int position) {
        return playlistItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlaylistItem playlistItem = getItem(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = inflater.inflate(R.layout.listitem_playlist, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.subtitleTv = (TextView) convertView.findViewById(R.id.episodeNameTextView);
            viewHolder.orderTv = (TextView) convertView.findViewById(R.id.orderTextView);
            viewHolder.timeRangeTv = (TextView) convertView.findViewById(R.id.rangeTimeTextView);
            viewHolder.collectionNameTv = (TextView)convertView.findViewById(R.id.collectionNameTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every call, so a recycled row never keeps text from an
        // earlier item. CollectionTitle goes to subtitleTv, and SubTitle goes to collectionNameTv.
        viewHolder.subtitleTv.setText(playlistItem.CollectionTitle);
        // For example, an Order of 3 gives the label 第3集.
        viewHolder.orderTv.setText("第" + playlistItem.Order + "集");
        // Appending TimeRange to an empty string always produces a String, so setText treats it as
        // text whatever the type of TimeRange.
        viewHolder.timeRangeTv.setText("" + playlistItem.TimeRange);
        viewHolder.collectionNameTv.setText(playlistItem.SubTitle);
        return convertView;
    }

    /**
     * Replaces the stored reference rather than copying it, then notifies the list so it calls
     * getView again for the new data.
     */
    public void setData(List<PlaylistItem> playlistItems) {
        this.playlistItems = playlistItems;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView subtitleTv;
        TextView orderTv;
        TextView timeRangeTv;
        TextView collectionNameTv;
    }

}
