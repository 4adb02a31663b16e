/*
 * A RecyclerView adapter over one list it owns. Subclasses give the row layout through getLayoutId
 * and the holder through createViewHolder. Binding hands the row's object to the holder with
 * setData, then calls bindHolder, and a tap on the row passes that same object to the item click
 * listener. refreshData replaces the list and addDatas appends to it; both redraw everything.
 */
package com.letv.yiboxuetang.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.yiboxuetang.adapter.base.interf.rv_adapter.OnRecyclerItemListener;
import com.letv.yiboxuetang.adapter.holder.base.RecyclerBaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are inflated from getLayoutId and bound by the holder that
 * createViewHolder makes; a tap on a row reports the row's data.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerBaseHolder> {

    // The adapter owns this list. getDatas returns it directly, so changes made through it show
    // only after a notify call.
    private final List mDatas = new ArrayList();
    private OnRecyclerItemListener onItemClickListener;
    private OnHolderNotifyRefreshListener onHolderNotifyRefreshListener;

    public interface OnHolderNotifyRefreshListener {
        void onHolderNotifyRefresh(Object object);
    }

    public abstract int getLayoutId();

    public abstract Object createViewHolder(View v, Context context, int viewType);

    @Override
    public RecyclerBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // createViewHolder must return a RecyclerBaseHolder; any other object fails here with a
        // ClassCastException.
        return (RecyclerBaseHolder) createViewHolder(v, parent.getContext(), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerBaseHolder holder, int position) {
        // Captured at bind time: a tap reports the object this row showed when it was last bound,
        // and each bind replaces the row's click listener.
        final Object data = mDatas.get(position);
        holder.setData(data);
        // setData comes first because bindHolder reads the row's object from mData.
        holder.bindHolder(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List getDatas() {
        return mDatas;
    }

    // Clears first; a null list leaves the adapter empty, and addDatas still notifies.
    public void refreshData(List datas) {
        mDatas.clear();
        addDatas(datas);
    }

    public void addDatas(List datas) {
        // A null list adds nothing, yet the adapter still redraws.
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerItemListener listener) {
        onItemClickListener = listener;
    }

    public void setOnHolderNotifyRefreshListener(OnHolderNotifyRefreshListener listener) {
        onHolderNotifyRefreshListener = listener;
    }
}
