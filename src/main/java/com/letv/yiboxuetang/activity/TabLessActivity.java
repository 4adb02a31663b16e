package com.letv.yiboxuetang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.CategoryItem2;

import org.droidparts.annotation.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen, and the way into the screens that nothing else opens.
 */
public class TabLessActivity extends BaseActivity {

    public static List<CategoryItem2> mCategoryItemInfo = new ArrayList<CategoryItem2>();

    @InjectView(id = R.id.main_entries)
    private LinearLayout main_entries;

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabless);
        hideTitleView();
        addEntries();
        registerReceiver(logoutReceiver, new IntentFilter("com.letv.xiaoxiaoban.activity.logout"));
    }

    /**
     * One button for each screen that nothing else opens.
     */
    private void addEntries() {
        addEntry("个人信息", new Intent(this, PersonalInformationActivity2.class));
        addEntry("设置", new Intent(this, SettingActivity.class));
        addEntry("在线课本", new Intent(this, OnLineBookActivity.class));
        addEntry("学习模式", new Intent(this, ChengyuStudyModeActivity.class));
        addEntry("论坛", new Intent(this, WebViewContainerActivity.class));
        // SubItemCategoryActivity resolves these names against mCategoryItemInfo.
        for (String name : new String[]{"听我讲故事", "国学早启蒙", "儿童歌谣", "背唐诗", "幼儿学单词", "右脑识字", "古诗欣赏", "世界名著", "成语典故", "脑筋急转弯"}) {
            addEntry(name, new Intent(this, SubItemCategoryActivity.class).putExtra("name", name).putExtra("youerdanci", name.equals("幼儿学单词")));
        }
        addEntry("设备", new Intent(this, DevicePropertyActivity.class));
        addEntry("波比翻译", new Intent(this, XZTranslateActivity.class));
        addEntry("宝宝故事机", new Intent(this, RadioStationActivity.class));
        addEntry("寓言故事", new Intent(this, ChoiceActivity.class).putExtra("TabFragment", true).putExtra("category", "寓言故事"));
        addEntry("经典绘本", new Intent(this, CustomExpandListActivity.class).putExtra("TabFragment", true));
        addEntry("热门推荐", new Intent(this, PrivateStoryActivity.class).putExtra("titles", "热门推荐"));
        addEntry("搜索", new Intent(this, SearchActivity2.class));
        addEntry("我的消息", new Intent(this, MyMessageActivity.class));
        addEntry("我的播单", new Intent(this, MyPlayListActivity.class));
        addEntry("我的收藏", new Intent(this, MyLoveListActivity.class));
        addEntry("我的故事", new Intent(this, MyVoiceActivity.class));
        addEntry("我的下载", new Intent(this, MyDownloadActivity.class));
        addEntry("近期播放记录", new Intent(this, RecentPlayActivity.class));
    }

    private void addEntry(String label, final Intent intent) {
        Button entry = new Button(this);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        main_entries.addView(entry);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
