/*
 * Shows and edits a parent profile and a baby profile, then saves them locally and on the server.
 * On creation it fills the views from the app's cached user and baby and from avatar URIs kept in
 * shared preferences. It then fetches the baby record and, once that response arrives, the parent
 * record. The top-right button checks the form, writes the values into the cached LeMachine and
 * LeUser, and chains updateBabyInfo into updateParentInfo; the screen finishes only after the
 * parent update succeeds. Picked avatar images come back through onActivityResult, where they are
 * shown, uploaded and stored; the server paths from those uploads are sent with the next save.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImageUtils;
import com.letv.yiboxuetang.util.PathUtil;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.StringInfoMatch;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.YearMonthDayPicker;
import com.letv.yiboxuetang.widget.CustomCommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

/**
 *
 * 个人信息界面
 *
 */
@SuppressLint("InflateParams")
public class PersonalInformationActivity2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * onCreate and onActivityResult scale and crop a loaded avatar bitmap to this width and height
     * in pixels before showing it.
     */
    private static final int REQUIRED_WIDTH = 300;
    private static final int REQUIRED_HEIGHT = 300;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the parent and
     * baby image codes to decide which avatar the result belongs to.
     */
    private static final int REQUEST_PARENT_IMAGE = 100;
    private static final int REQUEST_BABY_IMAGE = 101;
    private static final int REQUEST_BABY_BIRTHDAY = 104;

    /**
     * These fields are filled by id through the InjectView annotation; initView also sets its own
     * click listeners on the views it handles.
     */
    @InjectView(click = true, id = R.id.appellations_tv)
    private TextView appellations_tv;
    @InjectView(click = true, id = R.id.img_parent_avatar)
    private ImageView img_parent_avtar;
    @InjectView(click = true, id = R.id.img_baby_avtar)
    private ImageView img_baby_avtar;
    @InjectView(click = true, id = R.id.girllyt)
    private RelativeLayout girllyt;
    @InjectView(click = true, id = R.id.boylyt)
    private RelativeLayout boylyt;
    @InjectView(click = true, id = R.id.edit_baby_nickname)
    private EditText edit_baby_nickname;
    @InjectView(click = true, id = R.id.edit_parent_nickname)
    private EditText edit_parent_nickname;
    @InjectView(click = false, id = R.id.tv_baby_birth)
    private TextView tv_baby_birth;
    @InjectView(click = true, id = R.id.edittext_tall)
    private EditText edittext_tall;
    @InjectView(click = true, id = R.id.edittext_weight)
    private EditText edittext_weight;
    /**
     * Shows the chosen callname, one entry of appellation_array_name; updateParentInfo reads this
     * text back as the callname it sends.
     */
    @InjectView(click = true, id = R.id.tv_ch)
    private TextView tv_ch;
    /**
     * radioButton1 stands for gender 0 with the female default avatar, radioButton2 for gender 1
     * with the male one.
     */
    @InjectView(click = true, id = R.id.radio1)
    private RadioButton radioButton1;
    @InjectView(click = true, id = R.id.radio2)
    private RadioButton radioButton2;
    @InjectView(id = R.id.tv_label)
    private TextView tv_label;

    /**
     * Local URIs of the chosen avatar images, restored from shared preferences in initView or set
     * in onActivityResult; while a URI is unset, the default images follow gender or callname.
     */
    private Uri ParentUri;
    private Uri BabyUri;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    /**
     * Callnames loaded from resources; initView replaces list with a view of this array, and that
     * list backs the callname dialog.
     */
    private String[] mArrName;
    private List<String> list = new ArrayList<String>();
    /**
     * mLeUser is the app's cached user; mLeUserGetted holds the copy fetched by getParentInfo and
     * is only used to fill views; mLeBaby starts as the cached baby and may be replaced by the
     * server copy or by mLeUser.machine.
     */
    private LeUser mLeUser;
    private LeUser mLeUserGetted;
    private LeMachine mLeBaby;
    /**
     * Server paths returned by the avatar uploads; they stay null until an upload succeeds and are
     * put into the update params as they stand.
     */
    private String parentAvatar;
    private String babyAvatar;
    /**
     * Overwritten by the fetched parent record, by a pick in ShowDialog, and by updateParentInfo
     * just before it sends.
     */
    private String mApellationName = "爸爸";
    /**
     * Gender code sent by updateBabyInfo: 0 for girl, 1 for boy.
     */
    private int mGender = 1;
    private final StringInfoMatch stringMatch = new StringInfoMatch();

    /**
     * Supplies one rtu_item row per callname string for the list in ShowDialog.
     */
    class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mlist = new ArrayList<String>();

        public MyAdapter(Context mContext, List<String> mlist) {
            super();
            this.mContext = mContext;
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and keeps a Person holder in its tag, so inflation and findViewById
         * run only when a row is first created. The text comes from the activity's list field,
         * which ShowDialog also passes in as mlist, so both refer to the same list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Person person;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.rtu_item, null);
                person = new Person();
                person.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(person);
            } else {
                person = (Person) convertView.getTag();
            }
            person.name.setText(list.get(position).toString());

            return convertView;
        }

        class Person {
            TextView name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information_layout2);
        setTitle("个人信息");
        // initView must run after setContentView because it works on the views of this layout;
        // mUprightButton and mPressedAnimation are inherited from BaseActivity.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        mUprightButton.setVisibility(View.VISIBLE);
        mUprightButton.setText("完成");
        mUprightButton.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

        mArrName = getResources().getStringArray(R.array.appellation_array_name);
        mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        mLeBaby = LeXiaoXiaoBanApp.getInstance().getBaby();

        // Same preferences file that storeUserInfo writes to; the keys baby_image and parent_image
        // hold avatar URIs as strings.
        SharedPreferences sharedPreferences = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);

        // A stored baby image URI takes precedence over the default; without one, gender 0 gives
        // the female default and any other gender gives the male one. If there is no baby either,
        // the layout's image stays.
        String string = sharedPreferences.getString("baby_image", "");
        if (Tools.isNotEmpty(string)) {
            BabyUri = Uri.parse(string);
            setImageViewContent(img_baby_avtar, BabyUri);
        } else if (null != mLeBaby) {
            if (mLeBaby.gender == 0) {
                img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
            } else {
                img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
            }
        }

        // Same rule for the parent: a stored URI wins. Otherwise a callname containing 爸爸, 爷爷 or
        // 外公 gives the male default, and any other non-null callname gives the female one.
        string = sharedPreferences.getString("parent_image", "");
        if (Tools.isNotEmpty(string)) {
            ParentUri = Uri.parse(string);
            setImageViewContent(img_parent_avtar, ParentUri);
        } else if (null != mLeUser && null != mLeUser.callname) {
            if (mLeUser.callname.contains("爸爸") || mLeUser.callname.contains("爷爷") || mLeUser.callname.contains("外公")) {
                img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
            } else {
                img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
            }
        }

        // Arrays.asList returns a fixed-size list backed by mArrName, so adding to or removing
        // from list would throw UnsupportedOperationException.
        list = Arrays.asList(mArrName);

        if (null != mLeUser) {
            // An empty nickname, or the literal text "null", falls back to 用户 followed by the user
            // id; for example, id 42 shows 用户42.
            if (!Tools.isEmpty(mLeUser.nickname) && !mLeUser.nickname.equals("null")) {
                edit_parent_nickname.setText(mLeUser.nickname);
            } else {
                edit_parent_nickname.setText("用户" + mLeUser.id);
            }
            // Shows the first array entry that contains the stored callname as a substring. If
            // nothing matches, or the callname is null, tv_ch keeps its layout text.
            if (Tools.isNotEmpty(mArrName)) {
                if (mArrName.length > 0) {
                    for (int i = 0; i < mArrName.length; i++) {
                        if (null != mLeUser.callname && mArrName[i].contains(mLeUser.callname)) {
                            tv_ch.setText(mArrName[i]);
                            break;
                        }

                    }
                }
            }
        }

        // Starts the loading chain, which ends in getParentInfo; the loading indicator shown there
        // is dismissed at the end of that chain.
        getBabyInfo();

        //保存个人信息
        mUprightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view.startAnimation(mPressedAnimation);
                // The listener is set on the shared mPressedAnimation at every click, replacing
                // the previous one, so the save runs once the press animation ends.
                mPressedAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The save only goes ahead when baby name, birthday, parent nickname and
                        // callname are all non-empty; otherwise the click does nothing and shows
                        // no message.
                        if (!Tools.isEmpty(edit_baby_nickname.getText().toString())
                                && !Tools.isEmpty(tv_baby_birth.getText().toString())
                                && !Tools.isEmpty(edit_parent_nickname.getText().toString())
                                && !Tools.isEmpty(tv_ch.getText().toString())) {

                            // Unit suffixes are stripped before checking, and a blank value skips
                            // its check. For example, "120cm" becomes "120", which is then passed
                            // to ifMatchHeightFormat.
                            String height = edittext_tall.getText().toString().trim().replace("cm", "");
                            String weight = edittext_weight.getText().toString().trim().replace("kg", "");
                            if (Tools.isNotEmpty(height)) {
                                if (!stringMatch.ifMatchHeightFormat(height)) {
                                    toastShow("身高请输入具体数字，不可包含单位等特殊字符");
                                    return;
                                }
                            }

                            if (Tools.isNotEmpty(weight)) {
                                if (!stringMatch.ifMatchWeightFormat(weight)) {
                                    toastShow("体重请输入具体数字，不可包含单位等特殊字符");
                                    return;
                                }
                            }

                            // If neither button is checked, mGender and mLeBaby.gender keep their
                            // earlier values.
                            if (radioButton1.isChecked()) {
                                mGender = 0;
                                mLeBaby.gender = 0;
                            } else if (radioButton2.isChecked()) {
                                mLeBaby.gender = 1;
                                mGender = 1;
                            }
                            // The baby is written to the app cache and saved locally by
                            // Tools.saveLeBaby before any request is sent, so the local copies
                            // change even if the server update later fails.
                            mLeBaby.dob = tv_baby_birth.getText().toString();
                            mLeBaby.name = edit_baby_nickname.getText().toString();
                            mLeBaby.height = edittext_tall.getText().toString().replace("cm", "");
                            mLeBaby.weight = edittext_weight.getText().toString().replace("kg", "");
                            LeXiaoXiaoBanApp.getInstance().setBaby(mLeBaby);
                            Tools.saveLeBaby(mLeBaby);

                            // Keeps the user's embedded machine in step with the edited name,
                            // birthday and gender; height and weight are not copied to it.
                            if (null != mLeUser && null != mLeUser.machine) {
                                mLeUser.machine.name = mLeBaby.name;
                                mLeUser.machine.dob = mLeBaby.dob;
                                mLeUser.machine.gender = mLeBaby.gender;
                            }

                            // The fallback text goes only into the field; mLeUser.nickname below
                            // receives the text exactly as it was read.
                            String nickname = edit_parent_nickname.getText().toString();
                            if (!Tools.isEmpty(nickname) && !"null".equals(nickname)) {
                                edit_parent_nickname.setText(nickname);
                            } else {
                                edit_parent_nickname.setText("用户" + mLeUser.id);
                            }

                            if (null != mLeUser) {
                                mLeUser.callname = tv_ch.getText().toString();
                                mLeUser.nickname = nickname;
                            }

                            // The user is cached and saved locally before the server calls, like
                            // the baby above.
                            LeXiaoXiaoBanApp.getInstance().setUser(mLeUser);
                            Tools.saveLeUser(mLeUser);

                            // Runs updateBabyInfo, which then calls updateParentInfo; the activity
                            // finishes only when the parent update succeeds.
                            updateBabyInfo();
                        }
                    }
                });

            }
        });
        // Opens the picture picker with the baby avatar path as the avatar_path extra; its result
        // comes back in onActivityResult under REQUEST_BABY_IMAGE.
        img_baby_avtar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInformationActivity2.this, SelectPicPopupWindow.class);
                intent.putExtra("avatar_path", PathUtil.getBabyAvatarPath(getApplicationContext()));

                startActivityForResult(intent, REQUEST_BABY_IMAGE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });
        // Changing the birthday needs confirmation first. 确定 is attached as the negative button
        // and 取消 as the positive one, so the date picker opens from the negative callback.
        tv_baby_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(PersonalInformationActivity2.this)
                        .setMessageTitle("警告")
                        .setMessage("修改宝宝的生日，之前的信息将会被删除，无法恢复，确定要修改吗？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final YearMonthDayPicker ymdp = new YearMonthDayPicker(PersonalInformationActivity2.this);
                                ymdp.build(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Only the label changes here; the new date is saved on
                                        // the next press of the Done button.
                                        tv_baby_birth.setText(ymdp.getSelectedDate());
                                    }
                                }, null);
                                ymdp.show();
                                // Looks up the platform title divider by resource name at runtime;
                                // when no such view is found, the null check skips the recoloring.
                                int dividerId = ymdp.getDialog().getContext().getResources()
                                        .getIdentifier("android:id/titleDivider", null, null);
                                View divider = ymdp.getDialog().findViewById(dividerId);
                                if (null != divider) {
                                    divider.setBackgroundColor(getResources().getColor(R.color.setting_top_background));
                                }
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        });
        tv_ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();
            }
        });
        // Same flow as the baby avatar, with the parent avatar path and REQUEST_PARENT_IMAGE.
        img_parent_avtar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(PersonalInformationActivity2.this, SelectPicPopupWindow.class));
                intent.putExtra("avatar_path", PathUtil.getElderAvatarPath(getApplicationContext()));
                startActivityForResult(intent, REQUEST_PARENT_IMAGE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Checking radioButton1 fires onCheckedChanged, which unchecks radioButton2; the default
        // avatar is set only while no baby image URI is present.
        girllyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!radioButton1.isChecked()) {
                    radioButton1.setChecked(true);
                    if (Tools.isNullStr(BabyUri)) {
                        img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
                    }
                }
            }
        });
        boylyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radioButton2.isChecked()) {
                    radioButton2.setChecked(true);
                    if (Tools.isNullStr(BabyUri)) {
                        img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
                    }
                }
            }
        });

        // Both buttons report to onCheckedChanged, which keeps at most one of them checked.
        radioButton1.setOnCheckedChangeListener(this);
        radioButton2.setOnCheckedChangeListener(this);
    }

    /**
     * Fills the baby fields from mLeBaby. Gender 1 checks radioButton2 and gender 2 checks
     * radioButton1; any other value leaves both buttons unchanged.
     */
    private void setBabyView() {
        if (null != mLeBaby) {
            edit_baby_nickname.setText(mLeBaby.name);
            if (mLeBaby.gender == 1) {
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
            } else if (mLeBaby.gender == 2) {
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
            }

            tv_baby_birth.setText(mLeBaby.dob);
        }

    }

    /**
     * Returns the scaled bitmap, or null when the URI is the Uri.EMPTY constant or no bitmap can
     * be decoded. setImageURI(null) clears any earlier URI-based image before the bitmap is set.
     */
    private Bitmap setImageViewContent(ImageView mImageView, Uri mUri) {
        // Compared by identity with the Uri.EMPTY constant, not by value.
        if (mUri != Uri.EMPTY) {
            Bitmap stu_Bitmap = ImageUtils.getBitmapFromUri(this, mUri);
            if (stu_Bitmap != null) {
                Bitmap bitmap = ImageUtils.scaleCropToFit(stu_Bitmap,
                        REQUIRED_WIDTH, REQUIRED_HEIGHT, true);
                mImageView.setImageURI(null);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 存入用户信息
     */
    private void storeUserInfo(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.letv.xiaoxiaoban.user",
                Context.MODE_PRIVATE);
        // apply writes the change in the background without blocking the UI thread.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 加载宝宝信息
     */
    private void getBabyInfo() {

        // This indicator is dismissed by getParentInfo's callback, or by the else branch below
        // when there is no user.
        showloading("");

        // The baby record is fetched only when the user has a machine with a non-empty id;
        // otherwise the chain goes straight to the parent info.
        if (null != mLeUser && null != mLeUser.machine
                && Tools.isNotEmpty(mLeUser.machine.id)) {
            CustomAsyncTask task = new CustomAsyncTask(
                    PersonalInformationActivity2.this, new IAsyncTask() {
                @Override
                public ResponseResult doInbackground(Activity context) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sno", mLeUser.sno);
                    params.put("key", "YOUR_API_KEY");
                    ResponseResult result = HttpUtils.startRequest(
                            HttpUtils.API_URL + "/api/2.0/member/machine/"
                                    + mLeUser.machine.id, params,
                            "GET");
                    return result;
                }

                @Override
                public void onRecieveData(Activity context,
                                          ResponseResult result) {
                    // Server data takes precedence; on failure or empty data, mLeUser.machine is
                    // used if present. If neither applies, mLeBaby stays the cached baby and still
                    // fills the views.
                    if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                        mLeBaby = JsonSerializer.getInstance().deserialize(
                                result.data, LeMachine.class);
                    } else if (Tools.isNotEmpty(mLeUser.machine)) {
                        mLeBaby = mLeUser.machine;
                    }
                    if (Tools.isNotEmpty(mLeBaby)) {
                        edit_baby_nickname.setText(mLeBaby.name);
                        tv_baby_birth.setText(mLeBaby.dob);
                        // Units are added for display and removed again on save; for example, a
                        // height of 120 shows as 120cm.
                        if (Tools.isNotNullStr(mLeBaby.height)) {
                            edittext_tall.setText(mLeBaby.height + "cm");
                        }
                        if (Tools.isNotNullStr(mLeBaby.weight)) {
                            edittext_weight.setText(mLeBaby.weight + "kg");
                        }

                        // Gender 0 selects girl and any other value selects boy. These setChecked
                        // calls also trigger onCheckedChanged.
                        if (mLeBaby.gender == 0) {
                            mGender = 0;
                            radioButton1.setChecked(true);
                            radioButton2.setChecked(false);
                            if (Tools.isNullStr(BabyUri)
                                    ) {
                                img_baby_avtar
                                        .setImageResource(R.drawable.defaut_baby_avtar_female);
                            }
                        } else {
                            mGender = 1;
                            radioButton2.setChecked(true);
                            radioButton1.setChecked(false);
                            if (Tools.isNullStr(BabyUri)
                                    ) {
                                img_baby_avtar
                                        .setImageResource(R.drawable.defaut_baby_avtar_male);
                            }
                        }
                    }

                    // The parent fetch starts only after the baby response arrives, whatever its
                    // result, so the two requests never overlap.
                    getParentInfo();

                }
            });
            task.execute("请检查网络连接!");
        } else if (null != mLeUser) {
            getParentInfo();
        } else {
            dismissLoading();
        }
    }

    /**
     * 加载父母信息
     */
    private void getParentInfo() {
        if (null != mLeUser) {
            CustomAsyncTask task = new CustomAsyncTask(
                    PersonalInformationActivity2.this, new IAsyncTask() {
                @Override
                public ResponseResult doInbackground(Activity context) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("key", "YOUR_API_KEY");
                    ResponseResult result = HttpUtils.startRequest(
                            HttpUtils.API_URL + "/api/2.0/member/"
                                    + mLeUser.sno, params,
                            "GET");
                    return result;
                }

                @Override
                public void onRecieveData(Activity context,
                                          ResponseResult result) {
                    // Only a successful response with data changes the views; mLeUser itself is
                    // not updated by this fetch.
                    if (result.isSuccess()) {
                        if (Tools.isNotNullStr(result.data)) {
                            mLeUserGetted = JsonSerializer.getInstance().deserialize(
                                    result.data, LeUser.class);
                            if (null != mLeUserGetted) {
                                // The fetched callname goes into mApellationName and picks the
                                // default avatar, but tv_ch is not changed here.
                                edit_parent_nickname.setText(mLeUserGetted.nickname);
                                mApellationName = mLeUserGetted.callname;
                                if (Tools.isNotEmpty(mApellationName)
                                        && Tools.isNullStr(ParentUri)) {
                                    if (mApellationName.contains("爸爸")
                                            || mApellationName.contains("爷爷")
                                            || mApellationName.contains("外公")) {
                                        img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
                                    } else {
                                        img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
                                    }
                                }
                            }
                        }
                    }
                    // Dismissed whatever the result, which ends the loading started in
                    // getBabyInfo.
                    dismissLoading();
                    if (!Tools.isEmpty(edit_baby_nickname.getText().toString())
                            && !Tools.isEmpty(tv_baby_birth.getText().toString())
                            && !Tools.isEmpty(edit_parent_nickname.getText().toString())) {
                        Tools.isEmpty(tv_ch.getText().toString());
                    }
                }
            });
            task.execute("请检查网络连接!");
        }
    }

    /**
     * 修改孩子信息
     */
    private void updateBabyInfo() {

        // Dismissed in updateParentInfo, either in its callback or in its else branch.
        showloading("");

        // Without a machine there is no baby record to update, so only the parent update runs.
        if (null == mLeUser.machine) {
            updateParentInfo();
            return;
        }

        // Proceeds when both name and birthday are non-empty, or when either gender button is
        // checked.
        if ((Tools.isNotEmpty(edit_baby_nickname.getText().toString().trim()) && Tools
                .isNotEmpty(tv_baby_birth.getText().toString().trim()))
                || radioButton1.isChecked() || radioButton2.isChecked()) {
            CustomAsyncTask task = new CustomAsyncTask(
                    PersonalInformationActivity2.this, new IAsyncTask() {
                @Override
                public ResponseResult doInbackground(Activity context) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sno", mLeUser.sno);
                    params.put("key", "YOUR_API_KEY");
                    params.put("machine_id", mLeUser.machine.id);
                    params.put("name", edit_baby_nickname.getText().toString().trim());
                    params.put("avatar", babyAvatar);
                    params.put("gender", mGender);
                    params.put("dob", tv_baby_birth.getText().toString().trim());

                    // Height and weight are stripped of units and left out of the params when
                    // blank.
                    String height = edittext_tall.getText().toString().trim().replace("cm", "");
                    String weight = edittext_weight.getText().toString().trim().replace("kg", "");
                    if (Tools.isNotEmpty(height)) {
                        params.put("height", height);
                    }
                    if (Tools.isNotEmpty(weight)) {
                        params.put("weight", weight);
                    }
                    ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/machine/"
                            + mLeUser.machine.id, params, "PUT");
                    return result;
                }

                @Override
                public void onRecieveData(Activity context,
                                          ResponseResult result) {
                    // The toast appears only when the response has data; on success, the cached
                    // baby's birthday is set to the trimmed label text.
                    if (result.isSuccess()) {
                        if (Tools.isNotNullStr(result.data)) {
                            toastShow("提交成功");
                        }
                        LeXiaoXiaoBanApp.getInstance().getBaby().dob = tv_baby_birth.getText().toString().trim();
                    }

                    // The parent update runs whether or not the baby update succeeded.
                    updateParentInfo();

                }
            });
            task.execute("请检查网络连接!");
        }
    }

    /**
     * 修改父母信息
     */
    private void updateParentInfo() {

        // Re-read from the label, so the callname shown and saved locally is the one sent.
        mApellationName = tv_ch.getText().toString();
        // Needs a non-empty trimmed nickname and a non-empty callname; otherwise only the loading
        // indicator is dismissed and the screen stays open.
        if (Tools.isNotEmpty(edit_parent_nickname.getText().toString()
                .trim()) && Tools.isNotEmpty(mApellationName)) {
            CustomAsyncTask task = new CustomAsyncTask(
                    PersonalInformationActivity2.this, new IAsyncTask() {
                @Override
                public ResponseResult doInbackground(Activity context) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sno", mLeUser.sno);
                    params.put("key", "YOUR_API_KEY");
                    params.put("token", "test");
                    params.put("platform", "android");
                    params.put("avatar", parentAvatar);
                    params.put("nickname", edit_parent_nickname
                            .getText().toString().trim());
                    params.put("callname", mApellationName);
                    ResponseResult result = HttpUtils.startRequest(
                            HttpUtils.API_URL + "/api/2.0/member/" + mLeUser.sno, params,
                            "PUT");
                    return result;
                }

                @Override
                public void onRecieveData(Activity context,
                                          ResponseResult result) {
                    // On success it broadcasts both update actions and closes the screen. On
                    // failure the user stays on the screen, and the local saves made before the
                    // request remain.
                    if (result.isSuccess()) {
                        toastShow("提交成功");
                        dismissLoading();

                        Intent infoIntent = new Intent();
                        infoIntent.setAction("updatepersonalinfo");
                        sendBroadcast(infoIntent);

                        Intent headIntent = new Intent();
                        headIntent.setAction("updateparentheadimage");
                        sendBroadcast(headIntent);

                        finish();

                    } else {
                        dismissLoading();
                    }
                }
            });
            task.execute("请检查网络连接!");
        }else {
            dismissLoading();
        }
    }

    /**
     * 上传宝宝头像
     */
    private void uploadBabyAvatar(final String filePath) {
        // Runs as soon as an image is picked, separately from the save; babyAvatar changes only
        // when this response arrives, so a save made earlier sends the previous value.
        CustomAsyncTask task = new CustomAsyncTask(
                PersonalInformationActivity2.this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity context) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mLeUser.id);
                params.put("key", "YOUR_API_KEY");
                params.put("module", "member/machine/avatar");
                ResponseResult result = HttpUtils
                        .startUploadRequest(
                                HttpUtils.API_URL
                                        + "/api/2.0/uploader",
                                params, "Filedata", filePath,
                                "POST");
                return result;
            }

            @Override
            public void onRecieveData(Activity context,
                                      ResponseResult result) {
                // A null or failed result leaves babyAvatar unchanged.
                if (null != result && result.isSuccess()) {
                    babyAvatar = result.data;

                    if (null != mLeBaby && Tools.isNotEmpty(babyAvatar)) {
                        // The cached baby gets a full address, made of HOST_API plus the returned
                        // path, while babyAvatar keeps the relative path that the update sends.
                        mLeBaby.avatar = HttpUtils.HOST_API + babyAvatar;
                        LeXiaoXiaoBanApp.getInstance().setBaby(mLeBaby);
                    }
                }
            }
        });
        task.execute("请检查网络连接!");
    }

    /**
     * 上传父母头像
     */
    private void uploadParentAvatar(final String filePath) {
        CustomAsyncTask task = new CustomAsyncTask(
                PersonalInformationActivity2.this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity context) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mLeUser.id);
                params.put("key", "YOUR_API_KEY");
                params.put("module", "member/avatar");
                ResponseResult result = HttpUtils
                        .startUploadRequest(
                                HttpUtils.API_URL
                                        + "/api/2.0/uploader",
                                params, "Filedata", filePath,
                                "POST");
                return result;
            }

            @Override
            public void onRecieveData(Activity context,
                                      ResponseResult result) {
                if (null != result && result.isSuccess()) {
                    // Unlike the baby upload, only the raw path is kept here; no cached object is
                    // updated.
                    parentAvatar = result.data;
                }
            }
        });
        task.execute("请检查网络连接!");
    }

    /**
     * Builds a new dialog on each call and keeps it in alertDialog so the item click can dismiss
     * it.
     */
    public void ShowDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogview = inflater.inflate(R.layout.formcommonlist, null);

        ListView listview = (ListView) dialogview.findViewById(R.id.formcustomspinner_list);

        listview.setAdapter(new MyAdapter(this, list));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A pick sets the callname label. When no parent image URI is set, it also picks
                // the default avatar by the same callname rule as initView.
                mApellationName = list.get(position).toString();
                tv_ch.setText(mApellationName);
                if (Tools.isNullStr(ParentUri)
                        ) {
                    if (mApellationName.contains("爸爸") || mApellationName.contains("爷爷") || mApellationName.contains("外公")) {
                        img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
                    } else {
                        img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
                    }
                }

                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        builder = new AlertDialog.Builder(PersonalInformationActivity2.this);

        builder.setView(dialogview);

        alertDialog = builder.create();

        alertDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, reads the image extra as a URI string, shows the image and uploads the
        // file at the URI's path. It then stores the URI under the key initView reads and
        // broadcasts an update action; any other result code changes nothing.
        switch (requestCode) {
            case REQUEST_PARENT_IMAGE:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    ParentUri = Uri.parse(bd.getString("image"));
                    setImageViewContent(img_parent_avtar, ParentUri);
                    uploadParentAvatar(ParentUri.getPath());
                    storeUserInfo("parent_image", ParentUri.toString());

                    Intent intent = new Intent();
                    intent.setAction("updateparentheadimage");
                    sendBroadcast(intent);

                }
                break;

            case REQUEST_BABY_IMAGE:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    BabyUri = Uri.parse(bd.getString("image"));
                    setImageViewContent(img_baby_avtar, BabyUri);
                    uploadBabyAvatar(BabyUri.getPath());
                    storeUserInfo("baby_image", BabyUri.toString());

                    Intent intent = new Intent();
                    intent.setAction("updatebabyheadimage");
                    sendBroadcast(intent);

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking one button unchecks the other. An unchecked event does nothing, so the chain
        // stops there: checking radio1 unchecks radio2, and radio2's false event is ignored.
        switch (buttonView.getId()) {
            case R.id.radio1:
                if (isChecked) {
                    radioButton2.setChecked(false);
                    if (Tools.isNullStr(BabyUri)
                            ) {
                        img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
                    }
                }
                break;
            case R.id.radio2:
                if (isChecked) {
                    radioButton1.setChecked(false);
                    if (Tools.isNullStr(BabyUri)
                            ) {
                        img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
                    }
                }
                break;
            default:
                break;
        }

    }
}
