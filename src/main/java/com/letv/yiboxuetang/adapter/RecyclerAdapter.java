/*
 * Supplies a fixed fifteen rows of the item layout to a RecyclerView without binding any data, so
 * each row shows the layout's own defaults.
 */
package com.letv.yiboxuetang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.yiboxuetang.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.AuthorViewHolder> {

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new AuthorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AuthorViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Row count is a constant that does not depend on any data.
        return 15;
    }

    /**
     * The nickname and motto views are looked up once per holder at creation; binding does not
     * touch them.
     */
    class AuthorViewHolder extends RecyclerView.ViewHolder{
        TextView mNickNameView;
        TextView mMottoView;
        public AuthorViewHolder(View itemView) {
            super(itemView);
            mNickNameView=(TextView)itemView.findViewById(R.id.tv_nickname);
            mMottoView=(TextView)itemView.findViewById(R.id.tv_motto);

        }
    }
}
