/*
 * Shows one full-screen welcome image whose drawable id comes from the arguments under "src". Only
 * the page showing welcome_5 reacts to taps. A tap records has_illustrated as true in the
 * "com.letv.xiaoxiaoban.welcomepage" preferences, opens LoginOrRegistActivity and finishes the
 * host activity.
 */
package com.letv.yiboxuetang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.LoginOrRegistActivity;

public class WelcomePageFragment extends Fragment{

	public static WelcomePageFragment newInstance(int res) {
        WelcomePageFragment f = new WelcomePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("src", res);
        f.setArguments(bundle);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welcome_page_layout, container, false);
		int res = getArguments().getInt("src");
        ImageView imgView = (ImageView) rootView.findViewById(R.id.welcome_page_img);
        imgView.setImageResource(res);
        // Any other drawable gives a page with no click handling.
        if(res==R.drawable.welcome_5){
        	imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mode 0 is MODE_PRIVATE. apply() writes the flag asynchronously.
					SharedPreferences preferences = getActivity().getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", 0);
					preferences.edit().putBoolean("has_illustrated",true).apply();
					Intent intent = new Intent(getActivity(), LoginOrRegistActivity.class);
					startActivity(intent);
					// Finishing removes the welcome screen from the back stack, so Back does not
					// return to it.
					getActivity().finish();
				}
			});
        }
		return rootView;
	}
	
}
