/*
 * Shows the catalogue of one book: it reads a BookItem from the launching intent, fills the header
 * views with it, then fetches the book's catalogue entries over HTTP in a background task. Once
 * the response is parsed, it shows one of two lists and hides the other. The sticky-header list
 * with RecentBookAdapter is used when any entry holds more than one class; otherwise the plain
 * ListView with MuLuListAdapter is used. Tapping a plain-list row opens BookDetailActivity for
 * that entry.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MuLuListAdapter;
import com.letv.yiboxuetang.adapter.RecentBookAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.model.MuLuItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MuLuActivity extends BaseActivity implements View.OnClickListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener
{

	@InjectView(id = R.id.content_views, click = true)
	private StickyListHeadersListView listview;
	@InjectView(id = R.id.list_content)
	private ListView list_content;
	@InjectView(id = R.id.img_book)
	private ImageView img_book;
	@InjectView(id = R.id.tv_nameee)
	private TextView tv_nameee;
	@InjectView(id = R.id.tv_bakkk)
	private TextView tv_bakkk;
	@InjectView(id = R.id.tv_catlog)
	private TextView tv_catlog;
	/**
	 * Set from the "bookitem" extra in onCreate; when it is null, no views are filled and no
	 * request is made.
	 */
	private BookItem bookitem;
	MuLuListAdapter mMuLuListAdapter;
	RecentBookAdapter mMuLuListAdapter2;
	/**
	 * Starts empty and is replaced by the parsed response; the plain list's click handler indexes
	 * into it by row position.
	 */
	private ArrayList<MuLuItem> mMuluList = new ArrayList<MuLuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mulu);
		// The sticky list is looked up inside the R.id.plistview view rather than across the whole
		// layout.
		listview = (StickyListHeadersListView) findViewById(R.id.plistview).findViewById(R.id.content_views);

		listview.setOnHeaderClickListener(this);
		listview.setOnStickyHeaderChangedListener(this);
		listview.setOnStickyHeaderOffsetChangedListener(this);
		listview.setDrawingListUnderStickyHeader(true);
		listview.setAreHeadersSticky(true);
		list_content = (ListView) findViewById(R.id.list_content);
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(MuLuActivity.this, BookDetailActivity.class);
				// The row position is used directly as an index into mMuluList, so it relies on
				// the plain list showing that list in the same order.
				intent.putExtra("muluItem", (Serializable) mMuluList.get(position));
				if (bookitem != null)
				{
					// The subject id is attached only when a book was passed; otherwise
					// BookDetailActivity receives no "subjid" extra.
					intent.putExtra("subjid", bookitem.subject_id);
				}
				startActivity(intent);
			}
		});

		bookitem = (BookItem) getIntent().getSerializableExtra("bookitem");
		if (bookitem != null)
		{
			setTitle(bookitem.name);
			tv_nameee.setText(bookitem.name);
			tv_bakkk.setText(bookitem.bak);
			Picasso.with(this).load(bookitem.image).placeholder(R.drawable.default_cover).error(R.drawable.default_cover)
					.into(img_book);
			// Subject ids 1, 2 and 3 each get a label; any other id leaves tv_catlog with whatever
			// text the layout gives it.
			switch (bookitem.subject_id)
			{
			case 1:
				tv_catlog.setText("英文");
				break;
			case 2:
				tv_catlog.setText("语文");
				break;
			case 3:
				tv_catlog.setText("数学");
				break;
			}
			// Loading starts only after bookitem is known, because the request URL is built from
			// bookitem.id.
			initData();
		}

	}

	private void initData()
	{
		new CustomAsyncTask(this, new IAsyncTask()
		{

			@Override
			public void onRecieveData(Activity activity, ResponseResult result)
			{
				// Runs with the ResponseResult returned by doInbackground; nothing changes unless
				// the data is non-empty and the request succeeded.
				if (Tools.isNotEmpty(result.data) && result.isSuccess())
				{
					try
					{
						// If deserialization throws, the exception is ignored and mMuluList keeps
						// its previous contents, so the check below returns only when those are
						// null or empty.
						mMuluList = (ArrayList<MuLuItem>) JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, MuLuItem.class);
					} catch (Exception e)
					{

					}
					if (mMuluList == null || mMuluList.isEmpty())
						return;
					// Use the grouped list if any entry holds more than one class
					boolean isGlistView = false;
					if (mMuluList.get(0).classes.size() > 1)
					{
						isGlistView = true;
					}
					else
					{
						// For example, class counts of [1, 1, 2] pick the grouped list, while [1,
						// 1, 1] or [0, 1] keep the plain list.
						for (int i = 0; i < mMuluList.size(); i++)
						{
							if (mMuluList.get(i).classes.size() > 1)
							{
								isGlistView = true;
								break;
							}
						}
					}

					if (isGlistView)
					{
						// The adapter is created only on the first response; later responses reuse
						// it and only call notifyDataSetChanged.
						if (mMuLuListAdapter2 == null)
							mMuLuListAdapter2 = new RecentBookAdapter(MuLuActivity.this, mMuluList);
						listview.setAdapter(mMuLuListAdapter2);
						list_content.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						mMuLuListAdapter2.notifyDataSetChanged();
					}
					else
					{
						if (mMuLuListAdapter == null)
							mMuLuListAdapter = new MuLuListAdapter(MuLuActivity.this, mMuluList);
						list_content.setAdapter(mMuLuListAdapter);
						listview.setVisibility(View.GONE);
						list_content.setVisibility(View.VISIBLE);
						mMuLuListAdapter.notifyDataSetChanged();
					}

				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity)
			{
				// The request is a GET to the catalogue path ending in the book id, with the key
				// sent as the only parameter.
				HashMap params = new HashMap();
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book/mulus/" + bookitem.id, params, "GET");
			}
		}).execute();
	}

	@Override
	public void onClick(View v)
	{

	}

	/**
	 * The header callbacks are registered in onCreate but have empty bodies, so header taps and
	 * sticky-header changes have no effect.
	 */
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky)
	{

	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset)
	{

	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId)
	{

	}
}
