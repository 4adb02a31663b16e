/*
 * Lets the user fill one image file from the camera or from the gallery, then hands that file's
 * URI back to the caller. onCreate fixes the target file from the avatar_path extra and creates
 * its folder. onClick either starts the camera, which writes straight into that file, or opens the
 * gallery picker. onActivityResult copies a gallery pick into the same file, and both routes end
 * by returning the file URI under "image". A non-OK result or a failed gallery copy leaves the
 * screen open with no result set.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

import org.droidparts.annotation.inject.InjectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar picker: takes a photo or picks one from the gallery into the file of extra
 * "avatar_path", and returns that file's URI in extra "image".
 */
public class SelectPicPopupWindow extends BaseActivity implements OnClickListener {

    /**
     * Request codes that tell the two routes apart in onActivityResult; only the gallery route
     * needs a copy afterwards.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    @InjectView(id = R.id.btn_take_photo, click = true)
    private Button btn_take_photo;
    @InjectView(id = R.id.btn_pick_photo, click = true)
    private Button btn_pick_photo;
    @InjectView(id = R.id.btn_cancel, click = true)
    private Button btn_cancel;

    private File avatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_popup);
        hideTitleView();
        // The caller must supply avatar_path, because new File rejects a null path. The parent
        // folder is created here so that the camera and copy() can both write the file.
        avatarFile = new File(getIntent().getStringExtra("avatar_path"));
        avatarFile.getParentFile().mkdirs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image into avatarFile itself, so
                // its result carries no data and needs no copy.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
                startActivityForResult(camera, REQUEST_CAMERA);
                break;
            case R.id.btn_pick_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_GALLERY);
                break;
            // Reached by the cancel button and any other registered click.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A gallery result must carry a content Uri whose bytes copy successfully; a camera result
        // skips this check because the file is already written.
        if (requestCode == REQUEST_GALLERY && (data == null || data.getData() == null || !copy(data.getData()))) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image", Uri.fromFile(avatarFile).toString()));
        finish();
    }

    /**
     * Streams the picked content into avatarFile, replacing what was there, and returns true only
     * if every step finishes without an exception.
     */
    private boolean copy(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(avatarFile);
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, and a 0 would also stop the loop, so only positive
            // counts are written.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Tools.closeQuietly(in);
            Tools.closeQuietly(out);
        }
    }
}
