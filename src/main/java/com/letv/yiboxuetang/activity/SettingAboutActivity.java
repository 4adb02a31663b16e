/*
 * Shows the about screen with the app version read from the package manager, and moves the icon up
 * by 40 dp. It also resets the shared DEBUG_MODE and BOOK_STORY_SWITCH flags in LeConfig. When
 * DEBUG_MODE is set, the debug branch adds the build time, read from the classes.dex entry of the
 * installed APK, to the version text.
 */
package com.letv.yiboxuetang.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.Tools;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.droidparts.annotation.inject.InjectView;

/**
 * 关于
 */
public class SettingAboutActivity extends BaseActivity {

	@InjectView(id = R.id.versionTextView)
	private TextView versionTextView;

	@InjectView(id = R.id.copyrightDemonstractionTextView)
	private TextView copyrightTextView;

	@InjectView(id = R.id.setting_about_relativelayout)
	private RelativeLayout mRootLayout;
	
	@InjectView(click = true, id = R.id.img_abouticon)
	private ImageView img_abouticon;
	private int mTotalClicks = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_layout);
		setTitle("关于");
		
		// The dip value is converted to pixels first, so the shift has the same physical size on
		// every screen density.
		ViewHelper.setTranslationY(img_abouticon, Tools.getPixelByDip(SettingAboutActivity.this, -40));
		
		// These are static flags in LeConfig, so resetting them here changes them for every other
		// screen that reads them later.
		LeConfig.DEBUG_MODE = false;
		LeConfig.BOOK_STORY_SWITCH = false;
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			if(LeConfig.DEBUG_MODE) {
				String publishDateTime = "";
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0); 
				try {
		            // The installed APK is opened as a zip to read the entry's timestamp; an
		            // IOException leaves publishDateTime empty, and only the plain version is
		            // shown.
		            ZipFile zf = new ZipFile(ai.sourceDir); 
		            ZipEntry ze = zf.getEntry("classes.dex"); 
		            long time = ze.getTime(); 
		            publishDateTime = SimpleDateFormat.getInstance().format(new Date(time));
		            zf.close(); 
		        } catch(IOException e) { 
		            e.printStackTrace();
		        }
		        
				versionTextView.setText("v" + info.versionName + publishDateTime);
			}else {
				versionTextView.setText("v" + info.versionName);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the version text keeps whatever the layout set.
			e.printStackTrace();
		}
	}
}
