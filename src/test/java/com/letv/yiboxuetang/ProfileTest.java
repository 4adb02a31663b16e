/*
 * Drives the profile form that a newly signed-in account is sent to, against the local stub server
 * that the base classes start for each test. The form helper blanks the parent's nickname and
 * callname through the API, signs in again, and waits until the form has loaded the baby's data.
 * Tests then fill fields, press submit, and check either the profile the server stored or the
 * toast the form shows. SignedInTestBase's @Before has already signed in once, so form() repeats
 * the sign-in after editing the account.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.FillInfoPopupActivity;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.SelectPicPopupWindow;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.util.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileTest extends SignedInTestBase {

    /** An account whose parent has no name yet counts as new: signing in leads to the profile form. */
    private FillInfoPopupActivity form() throws Exception {
        // Blanking both names is what makes the account count as new. signIn then runs again so
        // that signedIn holds the screen the login opens for the edited account.
        api("member/" + Tools.restoreLeUser().sno, "PUT", "nickname", "", "callname", "");
        signIn();
        assertEquals(FillInfoPopupActivity.class.getName(), signedIn.getComponent().getClassName());
        final FillInfoPopupActivity form = open(FillInfoPopupActivity.class, signedIn);
        // The form fills its fields from a background request, so the loading flag alone is not
        // enough; the birth field having text shows the data has arrived.
        waitFor(() -> !form.isShowLoading() && ((TextView) form.findViewById(R.id.textview_birth)).length() > 0);
        return form;
    }

    /**
     * setText fires any TextWatcher on the field, and the later checks on whether the submit
     * button is enabled rely on that.
     */
    private static void type(FillInfoPopupActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aNewAccountIsLedThroughTheProfileFormToTheMainScreen() throws Exception {
        FillInfoPopupActivity form = form();
        // These prefilled values come from the server's baby record: radio2 starts checked, and
        // submit stays disabled while the parent fields are empty.
        assertEquals("小明", ((TextView) form.findViewById(R.id.edittext_babyname)).getText().toString());
        assertEquals("2019-05-01", ((TextView) form.findViewById(R.id.textview_birth)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.radio2)).isChecked());
        assertTrue(!form.findViewById(R.id.click).isEnabled());

        // radio1 is checked by its label; clicking it must uncheck radio2, and the stored gender
        // is later expected to be 0.
        RadioButton girl = (RadioButton) form.findViewById(R.id.radio1);
        assertEquals("女孩", girl.getText().toString());
        girl.performClick();
        assertTrue(!((RadioButton) form.findViewById(R.id.radio2)).isChecked());
        // The date dialog's negative button is pressed, then the looper is idled so its result
        // reaches the field. The stored dob is later expected to be today rather than the
        // prefilled date.
        form.findViewById(R.id.textview_birth).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(form, R.id.parent_nickname_edit, "小明爸爸");
        // Item 0 of the callname list is picked, and the server is later expected to store
        // callname 爸爸.
        form.findViewById(R.id.tv_ch).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list)).performItemClick(null, 0, 0);
        type(form, R.id.edittext_tall, "98.5");
        type(form, R.id.edittext_weight, "16");
        // Submit only becomes enabled after the parent name, callname, height and weight have been
        // entered.
        assertTrue(form.findViewById(R.id.click).isEnabled());
        form.findViewById(R.id.click).performClick();
        // Submission is asynchronous, so the test waits for the form to finish before reading the
        // next started activity.
        waitFor(form::isFinishing);

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(TabLessActivity.class.getName(), next.getComponent().getClassName());
        // The profile is checked as raw JSON substrings, so exact formatting matters: height is
        // stored as the string "98.5" and gender as the number 0.
        String profile = api("member/" + Tools.restoreLeUser().sno, "GET").data;
        assertTrue(profile.contains("\"nickname\":\"小明爸爸\"") && profile.contains("\"callname\":\"爸爸\""));
        // The expected date uses the same pattern and the JVM's local time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(profile.contains("\"dob\":\"" + today + "\"") && profile.contains("\"gender\":0")
                && profile.contains("\"height\":\"98.5\""));
        final TabLessActivity main = open(TabLessActivity.class, next);
        final ListView habits = (ListView) main.findViewById(R.id.list_habitplan);
        // The main screen loads its habit plans from the server, which returns two for this
        // account.
        waitFor(() -> habits.getAdapter() != null && habits.getAdapter().getCount() == 2);
    }

    @Test
    public void theFormOpensWhenTheAppHoldsNoUser() throws Exception {
        // With no user held, an empty intent must still open the form without a loading spinner
        // and without closing it.
        LeXiaoXiaoBanApp.getInstance().setUser(null);
        FillInfoPopupActivity form = open(FillInfoPopupActivity.class, new Intent());
        assertFalse(form.isShowLoading());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theFormRefusesAnImpossibleHeightOrWeight() throws Exception {
        FillInfoPopupActivity form = form();
        type(form, R.id.parent_nickname_edit, "小明爸爸");
        form.findViewById(R.id.tv_ch).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list)).performItemClick(null, 1, 1);
        // A height of 250 is refused. The weight 18.25 is then refused after height 100 passes,
        // although 16 was accepted in the full-flow test.
        type(form, R.id.edittext_tall, "250");
        form.findViewById(R.id.click).performClick();
        assertEquals("请输入正确身高!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edittext_tall, "100");
        type(form, R.id.edittext_weight, "18.25");
        form.findViewById(R.id.click).performClick();
        assertEquals("请输入正确体重!", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void aPickedBabyPhotoIsUploadedAndBackLeadsToLogin() throws Exception {
        FillInfoPopupActivity form = form();
        // Tapping the photo starts SelectPicPopupWindow for a result and passes avatar_path.
        // Robolectric does not run started activities, so the test writes a three-byte file at
        // that path itself.
        form.findViewById(R.id.babyImageView).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicPopupWindow.class.getName(), pick.getComponent().getClassName());
        File photo = new File(pick.getStringExtra("avatar_path"));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A RESULT_OK carrying the file URI makes the form upload the image; the test polls until
        // baby_image appears in the user preferences.
        shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("image", Uri.fromFile(photo).toString()));
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("com.letv.xiaoxiaoban.user", 0)
                .getString("baby_image", null) != null);

        // From this form, back leads to LoginActivity rather than to a previous screen, and the
        // form finishes.
        form.getImageBack().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
