/*
 * Robolectric tests of the baby photo cloud flow: picking pictures, publishing them with a title,
 * viewing a cloud's wall with zoom, share link and delete, plus the nine-picture limit and
 * discarding a draft. Activities are chained by reading each started intent from its shadow and
 * opening it, while PublishActivity is kept in an ActivityController so newIntent can hand picks
 * back to the same instance. Results for startActivityForResult are delivered by hand with
 * receiveResult, which makes the cloud list reload. PublishActivity.mDataList is static and shared
 * between the publish, choose and zoom screens, so tests check it directly.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.BabyPhotoCloudActivity;
import com.letv.yiboxuetang.activity.ImageBucketChooseActivity;
import com.letv.yiboxuetang.activity.ImageChooseActivity;
import com.letv.yiboxuetang.activity.ImageZoomActivity;
import com.letv.yiboxuetang.activity.ImageZoomActivity2;
import com.letv.yiboxuetang.activity.PublishActivity;
import com.letv.yiboxuetang.activity.SharePopupWindow;
import com.letv.yiboxuetang.activity.WallPicActivity;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.model.PhotoInfoAlbum;
import com.letv.yiboxuetang.util.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotoTest extends SignedInTestBase {

    /**
     * Writes a three-byte file in the cache dir; it only has to exist at a path, its bytes are not
     * a real image.
     */
    private static String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f.getPath();
    }

    /**
     * Builds n picks, each backed by its own file named 0.jpg, 1.jpg and so on.
     */
    private static ArrayList<ImageItem> picks(int n) throws Exception {
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        for (int i = 0; i < n; i++) {
            ImageItem item = new ImageItem();
            item.sourcePath = picture(i + ".jpg");
            list.add(item);
        }
        return list;
    }

    /**
     * Waits until the cloud list shows exactly count rows and returns it.
     */
    private static ListView clouds(BabyPhotoCloudActivity screen, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Fills the title, taps publish, waits for the screen to finish and requires RESULT_OK; with
     * no picture publish does nothing and the screen never finishes, so the controller must
     * already hold picks.
     */
    private static PublishActivity publish(ActivityController<PublishActivity> controller, String title) throws Exception {
        PublishActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.edit_box)).setText(title);
        screen.findViewById(R.id.tv_publish).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void photosPickedFromAPhoneAlbumArePublishedAsANewCloud() throws Exception {
        // The content provider registered for MediaStore serves the photo at this static path, so
        // the album chooser finds one album with one picture.
        HabitTest.Photos.path = picture("p.jpg");
        Robolectric.setupContentProvider(HabitTest.Photos.class, MediaStore.AUTHORITY);
        BabyPhotoCloudActivity screen = open(BabyPhotoCloudActivity.class, new Intent());
        ListView list = clouds(screen, 0);
        screen.findViewById(R.id.tv_upright).performClick();
        // The publish screen is started for a result, which is delivered by hand once publishing
        // ends.
        Intent start = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, start).setup();

        ((GridView) controller.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ImageBucketChooseActivity albums = open(ImageBucketChooseActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        ((ListView) albums.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ImageChooseActivity images = open(ImageChooseActivity.class, shadowOf(albums).getNextStartedActivity());
        ((GridView) images.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        images.findViewById(R.id.finish_btn).performClick();
        // newIntent hands the chosen picture back to the same publish instance.
        controller.newIntent(shadowOf(images).getNextStartedActivity());
        // One pick gives a count of 2: the grid shows an extra item while fewer than nine pictures
        // are picked (nine picks give 9, none give 1).
        assertEquals(2, ((GridView) controller.get().findViewById(R.id.gridview)).getAdapter().getCount());
        publish(controller, "第一次游泳");

        // Delivering the result makes the cloud screen reload its list.
        shadowOf(screen).receiveResult(start, Activity.RESULT_OK, null);
        clouds(screen, 1);
        PhotoInfoAlbum cloud = (PhotoInfoAlbum) list.getAdapter().getItem(0);
        assertEquals(1, cloud.photo_infos.size());
        // The published picture was uploaded and is served from the server's uploads path.
        assertTrue(cloud.photo_infos.get(0).url.startsWith(HttpUtils.API_URL + "/uploads/"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一次游泳", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aCloudsWallZoomsSharesItsLinkAndIsDeleted() throws Exception {
        HashMap<String, String> upload = new HashMap<String, String>();
        upload.put("module", "member/photocloud");
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            // Uploads five files and wraps each returned URL in quotes, so the list's toString
            // forms a JSON array of strings for the urls field.
            urls.add('"' + HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", upload, "Filedata", picture(i + ".jpg"), "POST").data + '"');
        }
        assertTrue(api("member/photocloud", "POST", "urls", urls.toString(), "title", "公园", "shoot", "2024-05-01 10:00:00").isSuccess());
        BabyPhotoCloudActivity screen = open(BabyPhotoCloudActivity.class, new Intent());
        ListView list = clouds(screen, 1);
        int id = ((PhotoInfoAlbum) list.getAdapter().getItem(0)).id;
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the shoot date's day of month as two digits.
        assertEquals("01", ((TextView) row.findViewById(R.id.tv_day)).getText().toString());
        row.findViewById(R.id.cloudphotogrid).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult wallStart = shadowOf(screen).getNextStartedActivityForResult();
        // The wall is started with request code 101.
        assertEquals(101, wallStart.requestCode);
        WallPicActivity wall = open(WallPicActivity.class, wallStart.intent);

        ListView photos = (ListView) wall.findViewById(R.id.listView1);
        assertEquals(5, photos.getAdapter().getCount());
        // Tapping picture 3 of 5 opens the zoom pager at that same index.
        photos.performItemClick(null, 3, 3);
        ImageZoomActivity2 zoom = open(ImageZoomActivity2.class, shadowOf(wall).getNextStartedActivity());
        assertEquals(3, ((ViewPager) zoom.findViewById(R.id.viewpager)).getCurrentItem());
        // This zoom screen hides its delete button.
        assertEquals(View.GONE, zoom.findViewById(R.id.btn_delete).getVisibility());

        wall.findViewById(R.id.img_upright).performClick();
        // The right title button opens a popup whose share entry starts the share screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_share).performClick();
        SharePopupWindow share = open(SharePopupWindow.class, shadowOf(wall).getNextStartedActivity());
        share.findViewById(R.id.btn_copy).performClick();
        String link = ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link is the photoshare_url string followed by the cloud's id.
        assertEquals(share.getString(R.string.photoshare_url) + id, link);

        wall.findViewById(R.id.img_upright).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_delete).performClick();
        // Confirms deletion in the dialog, after which the wall finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(wall::isFinishing);
        // Forwards the wall's own result code so the cloud screen reloads and drops the deleted
        // cloud.
        shadowOf(screen).receiveResult(wallStart.intent, shadowOf(wall).getResultCode(), null);
        clouds(screen, 0);
        // A second delete of the same id fails because the cloud is already gone.
        assertFalse(api("member/photocloud/" + id, "DELETE").isSuccess());
    }

    @Test
    public void nothingIsSentWithoutAPhotoAndAnEmptyTitleIsLeftOut() throws Exception {
        // With no image_list extra there is nothing to publish, so tapping publish leaves the
        // screen open.
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.tv_publish).performClick();
        assertFalse(controller.get().isFinishing());

        controller = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("image_list", picks(2))).setup();
        ((GridView) controller.get().findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        ImageZoomActivity zoom = open(ImageZoomActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.viewpager)).getCurrentItem());
        // Deleting in zoom removes the picture from the static list the publish screen reads.
        zoom.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, PublishActivity.mDataList.size());
        publish(controller, "");
        String clouds = api("member/photocloud", "GET").data;
        // An empty title is not sent, so the key "title" appears nowhere in the returned cloud
        // list.
        assertTrue(clouds.contains("\"total\":1") && clouds.contains("\"pic_count\":1") && !clouds.contains("title"));
    }

    @Test
    public void atMostNinePicksAndADiscardedDraftIsGone() throws Exception {
        ImageChooseActivity images = open(ImageChooseActivity.class, new Intent().putExtra("image_list", picks(10)));
        GridView grid = (GridView) images.findViewById(R.id.gridview);
        // Taps all ten pictures; the tenth is refused with the limit toast.
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        images.findViewById(R.id.finish_btn).performClick();
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, new Intent()).setup();
        controller.newIntent(shadowOf(images).getNextStartedActivity());
        // Nine picks fill the grid with no extra item.
        assertEquals(9, ((GridView) controller.get().findViewById(R.id.gridview)).getAdapter().getCount());

        controller.get().findViewById(R.id.tv_cancel).performClick();
        // The negative button discards the draft and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroys the first screen fully before a fresh one is built.
        controller.pause().stop().destroy();
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class, new Intent()).setup().get();
        // The discarded draft leaves the static list empty, so the new screen shows only its
        // single extra item.
        assertEquals(Collections.emptyList(), PublishActivity.mDataList);
        assertEquals(1, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
