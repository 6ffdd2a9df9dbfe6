/*
 * Runs the sign-in screen, offering either typed credentials or a QQ, WeChat or Sina Weibo
 * account, and closes with RESULT_OK once the server accepts a login. Typed credentials go
 * straight to loginAction, which starts Invoker.login and shows a progress dialog until WeakLogin
 * hands the result to onLoginResult. A social login first gets the platform's user id, builds a
 * prefixed username such as "QQ-12345", saves it through PerfUtils, and posts MSG_LOGIN through
 * UIHandler. handleMessage then reads that saved username back and runs the same loginAction path,
 * so the save must happen before the message. Accounts that are new to the platform are first sent
 * to the Register2 endpoint on a worker thread.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.mibelor.mobile.sevenpa.api.HttpConn;
import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.mob.tools.utils.UIHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private Button loginBt;
    private TextView forgetpassword;
    
    /**
     * Public constant naming the login preferences; nothing in this class reads it.
     */
    public static final String PREF_NAME = "login_pref";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        forgetpassword = (TextView) findViewById(R.id.forgetpassword);
        forgetpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        loginBt = (Button) findViewById(R.id.loginbt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit fields are only assigned further down in initView, but a click cannot
                // arrive until onCreate has returned, so they are set by then.
                String username = mUsernameEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                loginAction(username, password);
            }
        });

        forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toForgetPwd();
            }
        });

        mUsernameEdit = (EditText) findViewById(R.id.username);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        
        // Prefill happens only on first creation; after recreation the EditTexts restore whatever
        // the user had typed, and the saved values must not overwrite it.
        if (savedInstanceState == null && PerfUtils.loadLogin(this)) {
            mUsernameEdit.setText(InvokerBase.getUserName());
            mPasswordEdit.setText(InvokerBase.getPassWord());
        }
    }
    
    private void toForgetPwd(){
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    private void loginAction(String username, String password) {
        // The int returned by Invoker.login is passed to displayProgress as the key that ties the
        // dialog to this request.
        int key = Invoker.login(new WeakLogin(this), null, username, password);
        displayProgress(R.string.login_progress_message, key);
    }

    private void onLoginResult(InvokerBase.Result<Invoker.LoginResult> result) {
        dismissProgress();
        // A server message is shown whether or not the login succeeded.
        if (result != null && result.getMessage() != null) {
            displayMessage(result.getMessage());
        }
        if (result != null && result.succeeded()) {
            // Credentials are stored before setTagAndbindAlias runs, because that method reads the
            // username back through PerfUtils.loadUserName.
            PerfUtils.saveLogin(this, result.getData().username, result.getData().password, result.getData().userId);
            PerfUtils.saveUserInfo(this, result.getData().userJson);
            SessionInfo.getInstance().reLoadCategorys(this, result.getData().categoryJson);
            setResult(RESULT_OK);
            setTagAndbindAlias();
            finish();
        }
    }

    /**
     * Binds the stored username as the push alias and as a single tag, so pushes can target this
     * user; it does nothing when no username is stored.
     */
    private void setTagAndbindAlias(){
        String username = PerfUtils.loadUserName(this);
        if (!TextUtils.isEmpty(username)) {
            PushManager.getInstance().bindAlias(this, username);
            Tag[] tagParam = new Tag[1];
            Tag tag = new Tag();
            tag.setName(username);
            tagParam[0] = tag;
            // The current time in milliseconds, as a string, is the sequence number for the tag
            // request.
            PushManager.getInstance().setTag(this, tagParam, "" + System.currentTimeMillis());
        }
    }
    
    @Override
    public void onBackPressed() {
        // Tells the calling activity the user left without logging in.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    private void getCodeAction() {
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The register menu item opens RegisterActivity and returns true to consume the event; any
        // other item goes to the superclass.
        if (item.getItemId() == R.id.register) {
            Intent i = new Intent(this,RegisterActivity.class);
            startActivity(i);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through the object passed to onResult.
     */
    private static class WeakLogin extends InvokerBase.WeakResultCallback<LoginActivity, Invoker.LoginResult> {
        public WeakLogin(LoginActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(LoginActivity obj, InvokerBase.Result<Invoker.LoginResult> result) {
            obj.onLoginResult(result);
        }
    }
    
    
    /**
     * The three public methods taking a View are click handlers, each creating its platform and
     * handing it to authorize.
     */
    public void qqLogin(View v){
        Platform qq = new QQ(this);
        authorize(qq);
    }
    
    public void weixinLogin(View v){
        Platform weixin = new Wechat(this);
        authorize(weixin);
    }
    
    public void weiboLogin(View v){
        Platform weibo = new SinaWeibo(this);
        authorize(weibo);
    }
    
    private void authorize(Platform plat) {
        if (plat != null) {
            // With a valid stored authorization and a known user id, registration and the
            // user-info request are skipped and the login starts at once.
            if (plat.isAuthValid()) {
                String userId = plat.getDb().getUserId();
                if (userId != null) {
                    // Unmatched platform names keep "0"; for example QQ with user id "12345" gives
                    // "QQ-12345".
                    String UserName= "0";
                    if ("Wechat".equals(plat.getName())) {
                        UserName ="WX-" + userId;
                    } else if("QQ".equals(plat.getName())){
                        UserName ="QQ-" + userId;
                    }else if("SinaWeibo".equals(plat.getName())){
                        UserName ="SWB-" + userId;
                    }
                    
                    PerfUtils.saveLogin(LoginActivity.this, UserName,"********", null);
                    UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                    login(plat.getName(), userId, null);
                    return;
                }
            }
            // Otherwise this activity becomes the listener and showUser requests the profile,
            // whose outcome arrives in onComplete, onError or onCancel with ACTION_USER_INFOR.
            plat.setPlatformActionListener(this);
            plat.SSOSetting(true);
            plat.showUser(null);
        }
    }
    
    /**
     * Maps each platform's profile keys into a User with the same prefix rule as authorize, then
     * registers it. Feedback goes through UIHandler so the Toasts appear in handleMessage.
     */
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        String userId = platform.getDb().getUserId();
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            res.put("platform", platform.getName());
            if ("Wechat".equals(platform.getName())) {
                User user = new User();
                user.setUserName("WX-" + userId);
                user.setPic((String) res.get("headimgurl"));
                user.setRealName((String) res.get("nickname"));
                // WeChat's sex value is used as the platform gives it; QQ and Weibo turn their
                // gender strings into 1 for "男" or "m" and 0 for anything else.
                user.setSex((Integer) res.get("sex"));
                
                Regiest(user,platform,res);
            }else if("QQ".equals(platform.getName())){
                User user = new User();
                user.setUserName("QQ-" + userId);
                user.setPic((String) res.get("figureurl"));
                user.setRealName((String) res.get("nickname"));
                user.setSex("男".equals(res.get("gender"))?1:0);
                Regiest(user,platform,res);
            }else if("SinaWeibo".equals(platform.getName())){
                User user = new User();
                user.setUserName("SWB-" + userId);
                user.setPic((String) res.get("avatar_hd"));
                user.setRealName((String) res.get("screen_name"));
                user.setSex("m".equals(res.get("gender"))?1:0);
                Regiest(user,platform,res);
            }
        }
        System.out.println(res);
        System.out.println("------User Name ---------"+platform.getDb().getUserName());
        System.out.println("------User ID ---------"+platform.getDb().getUserId());
    }
    
    /**
     * Runs on a new thread because it performs a blocking HTTP request, which Android does not
     * allow on the main thread.
     */
    private void Regiest(final User user,final Platform platform,final HashMap<String, Object> res){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = InvokerBase.makeUrl("api/user/Register2?");
                // Builds a query such as username=QQ-12345&RealName=...&Pic=...&Sex=1; every text
                // value is URL-encoded and Sex is appended as a number.
                String param = "username="+encode(user.getUserName())+"&RealName="+encode(user.getRealName())+"&Pic="+encode(user.getPic())+"&Sex="+user.getSex();
                url += param;
                HttpConn.GetContent(url);
                // Saves the username before login() posts MSG_LOGIN, since handleMessage reads it
                // back from PerfUtils.
                PerfUtils.saveLogin(LoginActivity.this, user.getUserName(),"********", null);
                login(platform.getName(), platform.getDb().getUserId(), res);
            }
        }).start();
    }

    // 对查询参数进行URL编码
    private static String encode(String value) {
        // String.valueOf turns a null profile field into the text "null" rather than throwing;
        // URLEncoder then maps spaces to "+", so "a b" becomes "a+b".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is not accepted, the value goes out unencoded.
            return text;
        }
    }

    /**
     * Only errors from the user-info request produce a Toast; the stack trace is printed for every
     * action.
     */
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }
    
    /**
     * Only the platform name travels in the message, and only for the Toast text; the username
     * used for the login is read from PerfUtils in handleMessage.
     */
    private void login(String plat, String userId, 
            HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }
    
    /**
     * Message codes shared by the posting methods and handleMessage; each must stay distinct.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, "用户信息已存在，正在跳转登录操作……", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_LOGIN: {
                // msg.obj holds the platform name, for example "QQ", giving the Toast text for
                // "logging in with the QQ account".
                String text = "使用" + msg.obj + "账号登录中……";
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                System.out.println("---------------");
                String username = PerfUtils.loadUserName(this);
                // The social login sends the saved prefixed username with the same fixed password
                // text that was saved alongside it.
                loginAction(username, "********");
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "授权操作遇到错误", Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "授权成功正在跳转登录操作", Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        // Returning false lets the Handler carry on with its own handling after this callback.
        return false;
    }
    
    /**
     * Inner class carrying the profile values sent to the Register2 endpoint; Sex is 1 or 0 for QQ
     * and Weibo and the platform's own value for WeChat.
     */
    private class User
    {
        private String UserName;
        private String RealName;
        private String Pic;
        private int Sex;
        
        public String getUserName() {
            return UserName;
        }
        public void setUserName(String userName) {
            UserName = userName;
        }
        public String getRealName() {
            return RealName;
        }
        public void setRealName(String realName) {
            RealName = realName;
        }
        public String getPic() {
            return Pic;
        }
        public void setPic(String pic) {
            Pic = pic;
        }
        public int getSex() {
            return Sex;
        }
        public void setSex(int sex) {
            Sex = sex;
        }
        
    }
}
