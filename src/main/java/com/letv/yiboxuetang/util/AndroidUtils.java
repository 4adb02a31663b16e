/*
 * Helpers for screen-unit conversion and drawable tinting. dip2px and sp2px multiply by the
 * display density or the scaled density and round, and getDeviceWidth returns the width in pixels.
 * The two tint methods wrap drawables with DrawableCompat and apply a single-colour tint list
 * resolved from a colour resource id.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

public class AndroidUtils {

	/**
	 * dip转换成px
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer. At density
		// 1.5, 3dp gives 4.5 + 0.5 = 5, and 10dp gives 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * SP转换为PX
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		DisplayMetrics metrics = new DisplayMetrics();
		return (int) (spValue * context.getApplicationContext().getResources()
				 .getDisplayMetrics().scaledDensity + 0.5f);
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public static float getDeviceWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

    /**
     * color is a colour resource id resolved with getColor, not an ARGB value, and the ImageView
     * must already hold a drawable.
     */
    public static void setImageViewColor(ImageView iv, int color) {
        Drawable drawable = iv.getDrawable();
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same drawable resource.
        Drawable tintIcon = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(tintIcon, ColorStateList.valueOf(iv.getResources().getColor(color)));
        iv.setImageDrawable(tintIcon);
    }

    public static void setTextViewColor(TextView tv, int leftIcon, int topIcon, int rightIcon, int bottomIcon) {
        // The array order matches getCompoundDrawables: left, top, right, bottom. A resource id of
        // zero or less leaves that side untouched.
        int[] resIds = {leftIcon, topIcon, rightIcon, bottomIcon};
        Drawable[] drawables = tv.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null && resIds[i] > 0) {
                Drawable tintIcon = DrawableCompat.wrap(drawables[i]);
                DrawableCompat.setTintList(tintIcon, ColorStateList.valueOf(tv.getResources().getColor(resIds[i])));
                drawables[i] = tintIcon;
                // Each branch passes the already updated array entries for the other sides, so
                // earlier tinted sides are kept when a later side is set.
                switch (i) {
                    case 0:
                        tv.setCompoundDrawables(tintIcon, drawables[1], drawables[2], drawables[3]);
                        break;
                    case 1:
                        tv.setCompoundDrawables(drawables[0], tintIcon, drawables[2], drawables[3]);
                        break;
                    case 2:
                        tv.setCompoundDrawables(drawables[0], drawables[1], tintIcon, drawables[3]);
                        break;
                    case 3:
                        tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], tintIcon);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
