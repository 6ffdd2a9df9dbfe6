/*
 * Robolectric tests of the real-name check. The flow goes from the user info screen to
 * RealNameAuthActivity, through a camera capture answered by hand and a crop, and ends with the
 * form submitted from its menu. Before answering the crop request, each test writes an 8×8 blue
 * JPEG to temp_crop.jpg under getSDCardPath(). It later downloads the certificate image from the
 * URL saved in the store and expects the same bytes. The first test uses a new user and checks the
 * status text before and after. The second opens the form while the info load has failed and
 * answers the crop with no intent.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import standin.api.ApiStandIn;
import standin.api.Store;

/** Job 19: a new user's real-name check with a certificate photo from the camera and crop. */
public class RealNameAuthTest extends JobTest {

    @Test
    public void newUserSendsCertificateAndPhotoAndIsUnderReview() throws Exception {
        // A new user with no real-name data, so the info screen first shows the unverified status.
        Store.User user = new Store.User();
        user.id = "20001";
        user.userName = "13600000001";
        user.password = "pass66";
        server.store().users.add(user);
        login(user.userName, user.password);

        UserinfoActivity info = launch(UserinfoActivity.class);
        waitUntil("status", () -> status(info).equals("未认证"));
        click(info, R.id.realname);
        // The auth screen is launched from the intent the info screen started. That intent is kept
        // so that the auth result can be passed back to the info screen.
        Intent toAuth = shadowOf(info).getNextStartedActivity();
        RealNameAuthActivity auth = launch(RealNameAuthActivity.class, toAuth);

        click(auth, R.id.tocamera);
        Intent camera = shadowOf(auth).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A successful camera result with no data must make the screen start a crop request next.
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(auth).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] jpeg = jpeg();
        File cropped = new File(RealNameAuthActivity.getSDCardPath() + "/temp_crop.jpg");
        // Creates any missing parent directories before the cropped file is written.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(jpeg);
        }
        // Only a string extra comes back with the crop result, so the picture the screen shows and
        // later uploads must be the file just written.
        shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.real_certificateimg).getVisibility());

        type(auth, R.id.real_bankusername, "赵六");
        type(auth, R.id.real_bankfullname, "中国银行上海分行");
        type(auth, R.id.real_banknumber, "6216600000000001");
        // The ID number is still empty, so the first submit is refused with a toast.
        shadowOf(auth).clickMenuItem(R.id.commit);
        assertEquals("请输入身份证号", toast());
        type(auth, R.id.real_certificatenumb, "310101199202023456");
        shadowOf(auth).clickMenuItem(R.id.commit);
        waitUntil("saved", auth::isFinishing);
        // Passing the auth screen's result code back makes the info screen finish, so a new info
        // screen is launched to read the status.
        shadowOf(info).receiveResult(toAuth, shadowOf(auth).getResultCode(), null);
        assertTrue(info.isFinishing());

        UserinfoActivity again = launch(UserinfoActivity.class);
        waitUntil("status", () -> status(again).equals("审核中"));
        assertEquals("赵六", ((TextView) again.findViewById(R.id.usernametext)).getText().toString());
        // certificateImg holds the URL the store saved. Reading it must yield exactly the JPEG
        // bytes written as the crop output.
        try (InputStream in = new URL(user.certificateImg).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    @Test
    public void formOpenedBeforeTheInfoLoadedSendsThePhotoOfACropWithNoResultIntent() throws Exception {
        login(DEMO_USER, DEMO_PASSWORD);
        // With the server stopped, the info load fails and the loading text changes. The server is
        // then restarted on the same port with the same store, so the form can still submit.
        server.stop();
        UserinfoActivity info = launch(UserinfoActivity.class);
        waitUntil("load failed", () -> !"正在加载…".equals(((TextView) info.findViewById(R.id.loadingtv)).getText().toString()));
        server = ApiStandIn.start(server.port(), server.store());
        click(info, R.id.realname);
        RealNameAuthActivity auth = launch(RealNameAuthActivity.class, shadowOf(info).getNextStartedActivity());

        click(auth, R.id.tocamera);
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = shadowOf(auth).getNextStartedActivity();
        byte[] jpeg = jpeg();
        File cropped = new File(RealNameAuthActivity.getSDCardPath() + "/temp_crop.jpg");
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(jpeg);
        }
        // A null result intent must still lead to the photo taken from the file being shown.
        shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.real_certificateimg).getVisibility());

        type(auth, R.id.real_certificatenumb, "110105199001011234");
        type(auth, R.id.real_bankusername, "张三");
        type(auth, R.id.real_bankfullname, "中国银行北京分行");
        type(auth, R.id.real_banknumber, "6216610000000001");
        shadowOf(auth).clickMenuItem(R.id.commit);
        waitUntil("saved", auth::isFinishing);
        try (InputStream in = new URL(server.store().user(DEMO_USER).certificateImg).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    private static String status(Activity info) {
        return ((TextView) info.findViewById(R.id.realnamestatus)).getText().toString();
    }

    private static byte[] jpeg() {
        // An 8×8 bitmap filled with blue and compressed as JPEG at quality 90. The same bytes
        // serve as the crop file and as the expected upload.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
