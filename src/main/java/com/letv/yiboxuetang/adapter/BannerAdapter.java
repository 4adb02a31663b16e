/*
 * Feeds a ViewPager an endlessly scrolling banner strip and keeps a row of indicator dots in step
 * with it. setData copies the banners, rebuilds the dots when their count changes and returns to
 * page 0. With two or more banners, getCount reports MAX_SIZE virtual pages, and instantiateItem
 * maps each page back to a banner by modulo. Each image is loaded with Picasso, scaled to the
 * screen width, and the pager's parent is resized to match; failed loads fall back to Universal
 * Image Loader. setNotifyLayout must come before setData or any page selection, because both use
 * the dot layout.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.LeBanner;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    public interface OnImageLoadedListener {
        void onLoaded();
    }

    /**
     * setData refills this list in place rather than replacing it, and getData hands out this same
     * list.
     */
    private final ArrayList<LeBanner> mData = new ArrayList<LeBanner>();
    /**
     * Built on the thread that creates the adapter, so the onLoaded notification posted from the
     * Picasso transform runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final Context context;
    private LinearLayout mLayoutNotifys;

    private OnBannerClickListener mOnBannerClickListener;
    private final ViewPager mHost;
    private OnImageLoadedListener onImageLoadedListener;

    /**
     * Multiplier for the jump target in onPageSelected: banner index i among size banners is
     * re-entered at page size*FACTOR + i.
     */
    public static final int FACTOR = 100;
    /**
     * Virtual page count used once there are two or more banners. A jump target stays below it
     * only while size*FACTOR + index is under 5000, that is for up to 49 banners.
     */
    public static final int MAX_SIZE = 5000;

    HashMap<String, ImageView> viewCache = new HashMap<String, ImageView>();

    public DisplayImageOptions options;
	public BannerAdapter(Context context, ViewPager host) {
        this.context = context;
        this.mHost = host;
        // Makes this adapter the pager's page listener, so page selection drives the dots and the
        // wrap-around jump.
        mHost.setOnPageChangeListener(this);

        options = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.default_cover)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

        // Sets up the shared Universal Image Loader instance that the fallbacks in refreshImage
        // rely on.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).writeDebugLogs().build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * position is a data index already reduced modulo the data size by instantiateItem.
     */
    private void refreshImage(final ImageView imageView, final int position) {
        final LeBanner banner = mData.get(position);
        // A null banner or an empty URL leaves the ImageView untouched.
        if(banner == null || TextUtils.isEmpty(banner.banner_url)){
        	return;
        }

        try {
        	Picasso.with(context)
            .load(banner.banner_url)
            .transform(new Transformation() {

                @Override
                public String key() {
                	// This key is the same for every banner of this pager, so Picasso's cache
                	// tells the scaled results apart only by URL.
                	return ((View)mHost.getParent()).hashCode()+"BannerAdapter";
                }

                @Override
                public Bitmap transform(Bitmap tmpBitmap) {
                	// Stays null if the source is null or scaling throws; the listener below is
                	// notified in either case.
                	Bitmap bitmap = null;
                	if(tmpBitmap != null){
                		DisplayMetrics dm = context.getResources().getDisplayMetrics();
                		int w = dm.widthPixels;
                		int w1 = tmpBitmap.getWidth();
                		int h1 = tmpBitmap.getHeight();
                		Log.e("flyinghf", "position == "+ position + "|||w == " + w1 + " ||| h == " + h1 ) ;
                		// scale to screen width, keeping the aspect ratio
                		int h = (int) Math.floor((float) w / (float) w1 * (float) h1);
                		// For a 1080-pixel-wide screen and a 750x300 source, h = floor(1080 / 750
                		// * 300) = 432, so the page becomes 1080x432 and the pager's parent is set
                		// to 432 pixels tall.
                		try {
                			bitmap = Bitmap.createScaledBitmap(tmpBitmap, w, h, false);
                			tmpBitmap.recycle();
                			View layout = (View) mHost.getParent();
                			// Every banner that finishes scaling resizes the same container, so
                			// its height follows whichever image was scaled last.
                			layout.getLayoutParams().height = h;
            			} catch (Exception e) {
            			} catch (Error e) {
            			}
                	}

                	// Picasso runs transformations off the main thread, so the listener is reached
                	// by posting to the adapter's handler.
                	handler.post(new Runnable() {

                        @Override
                        public void run() {
                        	if(onImageLoadedListener != null){
                        		onImageLoadedListener.onLoaded();
                        	}
                        }
                    });

                    return bitmap;
                }


            }).into(imageView, new Callback() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {

					// On a Picasso failure, the same URL is retried through Universal Image
					// Loader, which shows default_cover if that fails too.
					ImageLoader.getInstance().displayImage(banner.banner_url, imageView, options);

				}
			});

			} catch (NullPointerException e) {
				// A NullPointerException raised while building the Picasso request takes the same
				// fallback route.
				ImageLoader.getInstance().displayImage(banner.banner_url, imageView, options);
			}

    }

    /**
     * Gives the dot at position the selected image and every other dot the plain one; an index
     * past the dot count leaves all dots plain.
     */
    private void setSelected(int position) {
    	for (int i = 0; i < mLayoutNotifys.getChildCount(); i++) {
    		int resid = i == position
    				? R.drawable.banner_dot_s1 :R.drawable.banner_dot1;
    		ImageView img = ((ImageView) mLayoutNotifys.getChildAt(i));
    		img.setImageResource(resid);
    		img.invalidate();
		}
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        // Zero or one banner is shown as that many real pages, with no wrap-around.
        if (mData.size() <= 1) {
            return mData.size();
        }
        return MAX_SIZE;
    }

    /**
     * Returns the live backing list, so changes made through it reach the pager only after
     * notifyDataSetChanged.
     */
    public ArrayList<LeBanner> getData() {
        return mData;
    }

    public int getDataSize() {
        return mData.size();
    }

    public OnBannerClickListener getOnBannerClickListener() {
        return mOnBannerClickListener;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Maps a virtual page to a banner: with 3 banners, page 301 gives 301 % 3 = 1.
        final int pos = position % mData.size();

        final LeBanner banner = mData.get(pos);
        ImageView imageView = viewCache.get(banner.banner_url);
        if(imageView == null){
        	imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    	refreshImage(imageView, pos);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        try{
    		// addView rejects a child that already has a parent, so a reused view is detached
    		// first; any exception from the removal is ignored.
    		container.removeView(imageView);
        }catch(Exception e){

        }
        container.addView(imageView, params);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mOnBannerClickListener != null) {
                    mOnBannerClickListener.onBannerClicked(banner);
                }
            }
        });
        // The ImageView itself is the page key, which isViewFromObject compares by identity and
        // destroyItem removes.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    	int size = mLayoutNotifys.getChildCount();
        // Uses the dot count as the data size, which setData keeps equal to it.
        int index = arg0 % size;
        setSelected(index);
        // at either end of the virtual range, jump back to the middle
        if(size > 1){
        	// With 3 banners, page 0 jumps to 300 and page 4999 to 3*100 + 1 = 301, each showing
        	// the same banner without animation.
        	if(arg0 == 0 || arg0 == MAX_SIZE-1){
        		mHost.setCurrentItem(size*FACTOR + index, false);
        	}
        }

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Dots are rebuilt only when their count differs from the new size. Each dot is a 10 dp square
     * with an 8 dp right margin.
     */
    public void setData(List<LeBanner> data) {
        mData.clear();
        mData.addAll(data);
    	if(mLayoutNotifys.getChildCount() != data.size()){
    		mLayoutNotifys.removeAllViews();
    		for (int i = 0; i < mData.size(); i++) {
    			ImageView view = new ImageView(context);
    			int width = Tools.getPixelByDip(context, 10);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
    			params.rightMargin = Tools.getPixelByDip(context, 4)*2;
    			view.setLayoutParams(params);
    			view.setScaleType(ImageView.ScaleType.FIT_XY);
    			view.setImageResource(R.drawable.banner_dot1);
    			mLayoutNotifys.addView(view);
    		}
    	}
        notifyDataSetChanged();
        mHost.setCurrentItem(0);
    }

    public void setNotifyLayout(LinearLayout mLayoutNotifys) {
		this.mLayoutNotifys = mLayoutNotifys;
	}

	public void setOnBannerClickListener(
            OnBannerClickListener onBannerClickListener) {
        this.mOnBannerClickListener = onBannerClickListener;
    }

    public static interface OnBannerClickListener {
        void onBannerClicked(LeBanner banner);
    }

	public void setOnImageLoadedListener(
			OnImageLoadedListener onImageLoadedListener) {
		this.onImageLoadedListener = onImageLoadedListener;
	}
}
