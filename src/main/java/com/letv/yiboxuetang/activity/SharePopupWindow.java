/*
 * Shows the link passed in the Sharedlink extra. The copy button puts that link on the clipboard
 * as plain text and confirms with a toast. A click on either registered button then closes the
 * screen.
 */
package com.letv.yiboxuetang.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.letv.yiboxuetang.R;

import org.droidparts.annotation.inject.InjectView;

/**
 * Shares the link of extra Sharedlink: shows it and copies it to the clipboard.
 */
public class SharePopupWindow extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.tv_link)
    private TextView tv_link;
    @InjectView(id = R.id.btn_copy, click = true)
    private Button btn_copy;
    @InjectView(id = R.id.btn_cancel, click = true)
    private Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        setTitle("分享");
        tv_link.setText(getIntent().getStringExtra("Sharedlink"));
    }

    @Override
    public void onClick(View v) {
        // Only the copy button copies, and it copies the text as displayed. The cancel button
        // falls through to finish without touching the clipboard.
        if (v == btn_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Sharedlink", tv_link.getText()));
            toastShow("链接已复制");
        }
        finish();
    }
}
