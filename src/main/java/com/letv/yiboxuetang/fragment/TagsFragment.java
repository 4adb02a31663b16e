/*
 * Shows a list of tip words as tappable tags inside a WordWrapView. The list travels through the
 * fragment arguments under the key "tipwordlist": newInstance stores it there and onCreateView
 * reads it back. Each tag is a styled TextView. Tapping a tag posts an OnTextSelectEvent carrying
 * that tag's text on the default EventBus, so subscribers get the text without holding a reference
 * to this fragment.
 */
package com.letv.yiboxuetang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.event.OnTextSelectEvent;
import com.letv.yiboxuetang.model.TipWordCategoryItem;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.CustomTouchListener;
import com.letv.yiboxuetang.view.WordWrapView;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TagsFragment extends Fragment{
	
	/**
	 * Builds one tag. The text is limited to 20 ems on a single line and cut with an ellipsis at
	 * the end. The 20 dp padding is converted to pixels through Tools.getPixelByDip.
	 */
	private void addWord(WordWrapView wordWrapView, final String content) {
		TextView wordView = new TextView(getActivity());
		wordView.setText(content);
		wordView.setTextSize(14);
		wordView.setMaxEms(20);
		wordView.setSingleLine();
		wordView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		wordView.setTextColor(Color.argb(0xff, 0x2b, 0xac, 0xfc));
		wordView.setBackgroundResource(R.drawable.ellipse_shape_blue);
		int padding = Tools.getPixelByDip(getActivity(), 20);
		wordView.setPadding(padding, padding, padding, padding);
		wordView.setOnTouchListener(new CustomTouchListener());
		wordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// content is captured by the closure, so each tag reports its own text.
				EventBus.getDefault().post(new OnTextSelectEvent(content));

			}
		});
		 
		wordWrapView.addView(wordView);
	}
	
	/**
	 * The list must be a Serializable implementation such as ArrayList, or the cast throws
	 * ClassCastException. Create the fragment through this method, because onCreateView relies on
	 * these arguments.
	 */
	public static TagsFragment newInstance(List<TipWordCategoryItem> tagMat) {
        TagsFragment f = new TagsFragment();
        Bundle args = new Bundle();
        args.putSerializable("tipwordlist", (Serializable) tagMat);
        f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frequently_used_words_layout, container, false);
		WordWrapView wordWrapView = (WordWrapView) rootView.findViewById(R.id.fuw_record_view);
		ScrollView rootScroll = (ScrollView) rootView.findViewById(R.id.root_scroll);
		List<TipWordCategoryItem> tagMat = (List<TipWordCategoryItem>) getArguments().getSerializable("tipwordlist");
		// Walks the list backwards, so the last item becomes the first tag. For example, items A,
		// B, C show as C, B, A.
		for (int i = tagMat.size() - 1; i >= 0; i--) {
			addWord(wordWrapView, tagMat.get(i).name);
		}
		return rootView;
	}
	
}
