/*
 * Shows a list of books, each row with a name, a note and a cover that Picasso loads with a
 * default cover as placeholder and error image. The list is held by reference and can be swapped
 * with setData or updateData, which only replace the field, so the caller must refresh the list
 * view afterwards. The edit flag is stored and exposed, and turning on select-all also turns on
 * edit mode.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class OnlineBookListAdapter extends BaseAdapter {
    private ArrayList<BookItem> mList;
    private LayoutInflater mInflater;
    private BaseActivity mContext;

    private boolean isEditor = false;
    private boolean isSelectAll = false;

    public OnlineBookListAdapter(BaseActivity context, ArrayList<BookItem> data) {
        this.mContext = context;
        mList = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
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
        ViewHolder holder = null;
        BookItem mData = mList.get(position);
        // Each inflated row keeps its holder in the tag, so the views are looked up only once per
        // row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.onlinebookitem, null);
            holder = new ViewHolder();
            holder.tv_nameee = (TextView) convertView.findViewById(R.id.tv_nameee);
            holder.tv_bakkk = (TextView) convertView.findViewById(R.id.tv_bakkk);
            holder.img_book = (ImageView) convertView.findViewById(R.id.img_book);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the row as it was last bound, so a recycled row keeps its previous
        // book's text and cover.
        if (null != mData) {

            holder.tv_nameee.setText(mData.name);
            holder.tv_bakkk.setText(mData.bak);
            if (Tools.isNotEmpty(mData.image)) {
                Picasso.with(mContext).load(mData.image).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(holder.img_book);
            } else {
                // Cancelling first stops a pending load started for an earlier item on this
                // recycled view from later replacing the default cover.
                Picasso.with(mContext).cancelRequest(holder.img_book);
                holder.img_book.setImageResource(R.drawable.default_cover);
            }
        }
        return convertView;
    }

    public boolean isEditor() {
        return isEditor;
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void setData(ArrayList<BookItem> data) {
        mList = data;
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Select-all implies edit mode, so this also sets isEditor.
     */
    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
        this.isEditor = true;
    }

    /**
     * Same as setData: it replaces the list without notifying the view.
     */
    public void updateData(ArrayList<BookItem> list) {
        mList = list;
    }


    private static class ViewHolder {

        private TextView tv_nameee;
        private TextView tv_bakkk;
        private ImageView img_book;
        
    }
}
