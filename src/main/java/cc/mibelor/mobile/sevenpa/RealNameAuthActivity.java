/*
 * A screen for filling in and submitting a buyer's identity and bank details. onCreate reads an
 * optional UserInfo extra, and initView fills the fields from it, using AccountStatus to show the
 * extra section and to lock some fields. The camera button takes a photo into a temp file, then
 * onActivityResult chains into a square crop whose output file is decoded and shown. The commit
 * menu item checks four required fields and picks the certificate image, either the cropped file
 * as Base64 or the existing value. It then sends everything through Invoker.modifyBuyerInfo, whose
 * callback calls onResult to close the progress and finish on success.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RealNameAuthActivity extends BaseActivity {

    /**
     * All thirteen are read as plain strings in onCommitAction.
     */
    private EditText realNameEt, realPhoneEt, realQqEt, realMailEt, realSsxEt,
            realAddressEt, realReceiveAddressEt, realReceiveEt,
            realReceivePhoneEt, realCertificatenumbEt, realBankusernameEt,
            realBankFullnameEt, realBankNumberEt;
    private ImageView mImage;
    Button toCamera;
    UserInfo userInfo;
    TextView usernameTv;
    LinearLayout moreView;
    /**
     * Parsed from userInfo.BuyerType in initView; stays 0 when there is no extra or the value is
     * not an integer, and is sent as a decimal string.
     */
    int userType = 0;
    /**
     * Holds the last decoded crop for display only; the upload reads the crop file again in
     * getImageFileBase64.
     */
    Bitmap certificateBitmap;

    /**
     * Camera output file, temp.jpg under the directory from getSDCardPath; set once in initView.
     */
    private Uri imageUri;
    /**
     * Request codes that let onActivityResult tell the camera step from the crop step.
     */
    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
    /**
     * Crop output file, temp_crop.jpg in the same directory; both the preview and the Base64
     * upload read it.
     */
    private Uri imageCropUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        setCenterTitle(R.string.realname);
        // Without the extra, userInfo stays null, and initView skips all prefill and status rules.
        if (getIntent() != null) {
            userInfo = getIntent().getParcelableExtra("userinfo");
        }
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.commit) {
            onCommitAction();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        usernameTv = (TextView) findViewById(R.id.username);
        moreView = (LinearLayout) findViewById(R.id.moreview);
        realNameEt = (EditText) findViewById(R.id.real_name);
        realPhoneEt = (EditText) findViewById(R.id.real_phone);
        realQqEt = (EditText) findViewById(R.id.real_qq);
        realMailEt = (EditText) findViewById(R.id.real_mail);
        realSsxEt = (EditText) findViewById(R.id.real_ssx);
        realAddressEt = (EditText) findViewById(R.id.real_address);
        realReceiveAddressEt = (EditText) findViewById(R.id.real_receiveaddress);
        realReceiveEt = (EditText) findViewById(R.id.real_receive);
        realReceivePhoneEt = (EditText) findViewById(R.id.real_receivephone);
        realCertificatenumbEt = (EditText) findViewById(R.id.real_certificatenumb);
        realBankusernameEt = (EditText) findViewById(R.id.real_bankusername);
        realBankFullnameEt = (EditText) findViewById(R.id.real_bankfullname);
        realBankNumberEt = (EditText) findViewById(R.id.real_banknumber);
        mImage = (ImageView) findViewById(R.id.real_certificateimg);
        mImage.setVisibility(View.GONE);
        // 默认隐藏用户登陆后需要填写的上传身份证信息
        moreView.setVisibility(View.GONE);
        // The shown user name comes from the stored preference through PerfUtils, not from
        // userInfo.
        String username = PerfUtils.loadUserName(this);
        usernameTv.setText(username);
        toCamera = (Button) findViewById(R.id.tocamera);
        if (userInfo != null) {
            try {
                // Integer.valueOf throws NumberFormatException on null or non-numeric text; the
                // catch leaves userType at 0.
                userType = Integer.valueOf(userInfo.BuyerType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userInfo.AccountStatus != 0) {
                moreView.setVisibility(View.VISIBLE);
            }
            // Status 0 always shows an empty real name; any other status shows RealName if it has
            // one.
            if (userInfo.AccountStatus != 0) {
                realNameEt.setText(TextUtils.isEmpty(userInfo.RealName) ? ""
                        : userInfo.RealName);
            } else {
                realNameEt.setText("");
            }
            if (userInfo.AccountStatus == 2) {
                // Removing the KeyListener stops typing into these fields without disabling them;
                // bank full name stays editable and real name is disabled outright.
                realCertificatenumbEt.setKeyListener(null);
                realBankusernameEt.setKeyListener(null);
                realBankNumberEt.setKeyListener(null);
                realCertificatenumbEt.setTextColor(Color.GRAY);
                realBankusernameEt.setTextColor(Color.GRAY);
                realBankNumberEt.setTextColor(Color.GRAY);
                realBankFullnameEt.setEnabled(true);
                realNameEt.setEnabled(false);
            }
            // An empty Tel falls back to the session user name; the receiving phone below uses the
            // same fallback.
            realPhoneEt
                    .setText(TextUtils.isEmpty(userInfo.Tel) ? SessionInfo
                            .getInstance().username : userInfo.Tel);
            realQqEt.setText(TextUtils.isEmpty(userInfo.QQinfo) ? ""
                    : userInfo.QQinfo);
            realMailEt.setText(TextUtils.isEmpty(userInfo.Email) ? ""
                    : userInfo.Email);
            realSsxEt.setText(TextUtils.isEmpty(userInfo.Province) ? ""
                    : userInfo.Province);
            realAddressEt.setText(TextUtils.isEmpty(userInfo.Address) ? ""
                    : userInfo.Address);
            realReceiveAddressEt
                    .setText(TextUtils.isEmpty(userInfo.ReceiveAddr) ? ""
                            : userInfo.ReceiveAddr);
            realReceiveEt.setText(TextUtils.isEmpty(userInfo.ReceiveUser) ? ""
                    : userInfo.ReceiveUser);
            realReceivePhoneEt.setText(TextUtils.isEmpty(userInfo.ReceiveTel) ? SessionInfo.getInstance().username
                    : userInfo.ReceiveTel);
            realCertificatenumbEt
                    .setText(TextUtils.isEmpty(userInfo.CertificateNumb) ? ""
                            : userInfo.CertificateNumb);
            realBankusernameEt
                    .setText(TextUtils.isEmpty(userInfo.BankUserName) ? ""
                            : userInfo.BankUserName);
            realBankFullnameEt
                    .setText(TextUtils.isEmpty(userInfo.BankFullName) ? ""
                            : userInfo.BankFullName);
            realBankNumberEt
                    .setText(TextUtils.isEmpty(userInfo.BankNumber) ? ""
                            : userInfo.BankNumber);
            // With no image URL, the fallback drawable is set while the view stays hidden from
            // earlier; with a URL, the view is shown and a failed load swaps in the same fallback.
            if (TextUtils.isEmpty(userInfo.CertificateImg)) {
                mImage.setImageResource(R.drawable.loadfail);
            } else {
                mImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userInfo.CertificateImg,
                        mImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                mImage.setImageResource(R.drawable.loadfail);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }
                        });
            }
        }
        // The storage directory is resolved once here; both temp files live in it for the whole
        // life of the activity.
        String path = getSDCardPath();
        File file = new File(path + "/temp.jpg");
        imageUri = Uri.fromFile(file);

        File cropFile = new File(getSDCardPath() + "/temp_crop.jpg");
        imageCropUri = Uri.fromFile(cropFile);
        toCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takeCameraOnly();
            }
        });
    }

    /**
     * Reads the whole crop file in 100-byte chunks and Base64-encodes it with DEFAULT flags.
     * Returns "" when the file can't be opened or read, since the exception is caught.
     */
    private String getImageFileBase64() {
        String encodeImg = "";
        try (InputStream inputStream = getContentResolver().openInputStream(imageCropUri)) {

            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int rc = 0;
            while ((rc = inputStream.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            byte[] imageBytes = swapStream.toByteArray();

            encodeImg = new String(Base64.encode(imageBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeImg;
    }

    private void onCommitAction() {
        String real_name = realNameEt.getText().toString();
        String real_phone = realPhoneEt.getText().toString();
        String real_qq = realQqEt.getText().toString();
        String real_mail = realMailEt.getText().toString();
        String real_ssx = realSsxEt.getText().toString();
        String real_address = realAddressEt.getText().toString();
        String real_receiveaddress = realReceiveAddressEt.getText().toString();
        String real_receive = realReceiveEt.getText().toString();
        String real_receivephone = realReceivePhoneEt.getText().toString();
        String real_certificatenumb = realCertificatenumbEt.getText()
                .toString();
        String real_bankusername = realBankusernameEt.getText().toString();
        String real_bankfullname = realBankFullnameEt.getText().toString();
        String real_banknumber = realBankNumberEt.getText().toString();
        // An empty real name takes the bank account holder's name instead.
        if (TextUtils.isEmpty(real_name)) {
            real_name = real_bankusername;
        }
        // Checked in order: certificate number, bank user name, bank full name, bank number. The
        // first empty one shows its prompt through the input_hint_pre format, and no request is
        // sent.
        if (TextUtils.isEmpty(real_certificatenumb)) {
            displayMessage(getString(R.string.input_hint_pre,
                    getString(R.string.realnameauth_hint_cardnum)));
        } else if (TextUtils.isEmpty(real_bankusername)) {
            displayMessage(getString(R.string.input_hint_pre,
                    getString(R.string.realnameauth_hint_bankusername)));
        } else if (TextUtils.isEmpty(real_bankfullname)) {
            displayMessage(getString(R.string.input_hint_pre,
                    getString(R.string.realnameauth_hint_bankfullname)));
        } else if (TextUtils.isEmpty(real_banknumber)) {
            displayMessage(getString(R.string.input_hint_pre,
                    getString(R.string.realnameauth_hint_banknumber)));
        } else {
            String real_certificateimg;
            // For status 0, or with no userinfo extra, the freshly cropped photo is encoded. This
            // can be "" if no photo was taken.
            if (userInfo == null || userInfo.AccountStatus == 0) {
                real_certificateimg = getImageFileBase64();
                if (!TextUtils.isEmpty(real_certificateimg)) {
                    // Base64.DEFAULT wraps output with line breaks, so these two replacements turn
                    // it into one unbroken string.
                    real_certificateimg = real_certificateimg.replaceAll("\n",
                            "");
                    real_certificateimg = real_certificateimg.replaceAll("\r",
                            "");
                }
            } else {
                // Any other status resends the CertificateImg value from the extra; a newly taken
                // photo is then only shown, not uploaded.
                real_certificateimg = userInfo.CertificateImg;
            }
            // The progress shown here is dismissed in onResult on both success and failure.
            displayProgress(R.string.wait_progress_message);
            // userType goes as a string; note that bank number is passed before bank full name in
            // this argument order.
            Invoker.modifyBuyerInfo(new WeakModifyBuyerInfoCallBack(this), null, SessionInfo
                            .getInstance().userId, userType + "", real_name,
                    real_phone, real_qq, real_mail, real_ssx, real_address,
                    real_receiveaddress, real_receive, real_receivephone,
                    real_certificatenumb, real_certificateimg,
                    real_bankusername, real_banknumber, real_bankfullname);
        }
    }

    /**
     * On success, the returned data is shown as the message and RESULT_OK goes back to the caller
     * before finishing; on failure the form stays open.
     */
    void onResult(InvokerBase.Result<String> result) {
        dismissProgress();
        if (result.succeeded()) {
            displayMessage(result.getData());
            setResult(RESULT_OK);
            finish();
        } else {
            displayMessage(result.getMessage());
        }
    }

    /**
     * A static nested class, so it keeps no implicit reference to the activity; the activity
     * arrives as obj and the result is forwarded to its onResult.
     */
    static class WeakModifyBuyerInfoCallBack extends InvokerBase.WeakResultCallback<RealNameAuthActivity, String> {

        public WeakModifyBuyerInfoCallBack(RealNameAuthActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RealNameAuthActivity obj, InvokerBase.Result<String> result) {
            obj.onResult(result);
        }
    }

    /**
     * The camera is asked to write the full image to imageUri rather than return it in the result
     * Intent; the other extras take effect only if the receiving app reads them.
     */
    private void takeCameraOnly() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_CAMERA_ONLY);
    }

    /**
     * Requests a 1:1 crop scaled to 700 by 700, written to imageCropUri, with
     * RESULT_CAMERA_CROP_PATH_RESULT as the request code.
     */
    public void cropImg(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 700);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_CAMERA_CROP_PATH_RESULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop step is ignored: no crop is launched and nothing is decoded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CAMERA_ONLY:
                    // A successful photo goes straight into cropping the file the camera wrote.
                    cropImg(imageUri);
                    break;
                case RESULT_CAMERA_CROP_PATH_RESULT:
                    // Proceeds only when the crop app has written imageCropUri. The bitmap is
                    // decoded from that file; the result Intent may be null or hold no extras.
                    if (new File(imageCropUri.getPath()).exists()) {
                        try (InputStream cropStream = getContentResolver().openInputStream(imageCropUri)) {
                            certificateBitmap = BitmapFactory.decodeStream(cropStream);
                            mImage.setImageBitmap(certificateBitmap);
                            mImage.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs "cat /proc/mounts" and scans its output for the first line containing both "sdcard" and
     * ".android_secure" with at least five space-separated fields. It returns that line's second
     * field with "/.android_secure" removed. Example: "dev /mnt/sdcard/.android_secure fs opts 0"
     * gives "/mnt/sdcard". If no line matches, or any exception is thrown, the external storage
     * directory is returned instead.
     */
    public static String getSDCardPath() {
        String cmd = "cat /proc/mounts";
        Runtime run = Runtime.getRuntime();// 返回与当前 Java 应用程序相关的运行时对象
        BufferedInputStream in = null;
        BufferedReader inBr = null;
        Process p = null;
        try {
            p = run.exec(cmd);// 启动另一个进程来执行命令
            in = new BufferedInputStream(p.getInputStream());
            inBr = new BufferedReader(new InputStreamReader(in));
            String lineStr;
            while ((lineStr = inBr.readLine()) != null) {
                // 获得命令执行后在控制台的输出信息
                if (lineStr.contains("sdcard")
                        && lineStr.contains(".android_secure")) {
                    String[] strArray = lineStr.split(" ");
                    if ((strArray != null) && (strArray.length >= 5)) {
                        return strArray[1].replace("/.android_secure", "");
                    }
                }
                // 检查命令是否执行失败。
                if (p.waitFor() != 0 && p.exitValue() == 1) {
                    // p.exitValue()==0表示正常结束，1：非正常结束
                }
            }
            inBr.close();
            in.close();
        } catch (Exception e) {
            // Covers a failed exec as well as read errors, so callers always get a path.
            return Environment.getExternalStorageDirectory().getPath();
        } finally {
            try {
                if (inBr != null) {
                    inBr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The finally block runs on every exit, including the early return of a matched path,
            // so the process is always destroyed.
            if (p != null) {
                p.destroy();
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

}
