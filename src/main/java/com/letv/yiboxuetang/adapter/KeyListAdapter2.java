/*
 * Turns a list of mixed search results into one-line text rows. getView builds the row text from
 * the runtime type of each SearchAbstract. Albums and the two XueBan types show their name.
 * Episodes show the first episode title followed by the name in square brackets, or only the
 * bracketed name when there are no episodes. Album and episode entries whose catalog contains
 * cartoon get a (高配版) suffix when LeConfig.marker equals 2.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.SearchAbstract;
import com.letv.yiboxuetang.model.SearchAlbum;
import com.letv.yiboxuetang.model.SearchEpisode;
import com.letv.yiboxuetang.model.SearchXueBanAlbum;
import com.letv.yiboxuetang.model.SearchXueBanBook;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class KeyListAdapter2 extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<SearchAbstract> mList;
    private int keyLength;
    private String mKey;
    private BaseActivity mContext;

    public KeyListAdapter2(BaseActivity context, ArrayList<SearchAbstract> list, String key) {
        mContext=context;
        mList = list;
        mKey = key;
        mInflater = LayoutInflater.from(context);
        // mKey.length() is called here, so the key passed in must not be null.
        keyLength=mKey.length();
    }

    @Override
    public int getCount() {
        // mList is read without a null check, so the constructor must receive a non-null list.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchAbstract sa=mList.get(position);
        // Stays empty for a null entry or a subtype none of the branches below matches, so such
        // rows show blank text.
        String s="";
        if(sa!=null){
            if(sa instanceof SearchAlbum){
            	s=((SearchAlbum) sa).name;
            	String catalog = ((SearchAlbum) sa).catalog;
				// A substring match: any catalog containing cartoon qualifies, while a null or
				// empty catalog skips the suffix.
				if (Tools.isNotEmpty(catalog) && catalog.contains("cartoon")) {
					if (LeConfig.marker == 2) {
                    	s+= "(高配版)";
					} 
				}
            }else if(sa instanceof SearchEpisode){
            	String catalog = ((SearchEpisode) sa).catalog;
				// Null or empty episodes give only the bracketed name. For name N the row reads
				// [N], or [N(高配版)] for a cartoon when marker is 2.
				if (((SearchEpisode) sa).episodes == null|| ((SearchEpisode) sa).episodes.isEmpty()) {
					if (Tools.isNotEmpty(catalog) && catalog.contains("cartoon")) {
						if (LeConfig.marker == 2) {
							s = "[" + ((SearchEpisode) sa).name + "(高配版)]";
						}else{
							s = "[" + ((SearchEpisode) sa).name + "]";
						}
					}else{
						s = "[" + ((SearchEpisode) sa).name + "]";
					}
				} else {
					// Only the first episode's title is used; with title T and name N the row is
					// T[N], and T[N(高配版)] for a cartoon when marker is 2.
					if (Tools.isNotEmpty(catalog) && catalog.contains("cartoon")) {
						if (LeConfig.marker == 2) {
							s = ((SearchEpisode) sa).episodes.get(0).title+ "["+ ((SearchEpisode) sa).name+ "(高配版)]";
						} else{
							s = ((SearchEpisode) sa).episodes.get(0).title
									+ "[" + ((SearchEpisode) sa).name + "]";
						}
					}else{
						s = ((SearchEpisode) sa).episodes.get(0).title+ "["+ ((SearchEpisode) sa).name+ "]";
					}
				}
            }else if(sa instanceof SearchXueBanAlbum){
            	s=((SearchXueBanAlbum) sa).name;
            }else if(sa instanceof SearchXueBanBook){
            	s=((SearchXueBanBook) sa).name;
            }
        }
        ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; otherwise its ViewHolder
        // is taken from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listkeyitem2, null);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		// Text is set on every bind so a recycled row always shows the current result.
		holder.content.setText(s);

		return convertView;
    }

    private static class ViewHolder {
        private TextView content;
    }

}
