/*
 * Shows the signed-in buyer's profile. On create it requests buyer info for the session user id
 * and shows a loading view while it waits. On success it caches the info as JSON and maps
 * AccountStatus onto the header colour, the badge icons and a status label. Tapping the real-name
 * row opens an auth screen with the current info: a RESULT_OK from that screen closes this
 * activity, and any other result reloads the info.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.UserInfo;

import com.google.gson.Gson;

public class UserinfoActivity extends BaseActivity{
    TextView usernameTv;
    TextView realnameStatusTv;
    LinearLayout mAddress;
    RelativeLayout headView;
    ImageView passImageView;
    ImageView reviewImageView;
    TextView statusName;


    /**
     * Identifies the real-name screen's result in onActivityResult; results with other request
     * codes get no handling here beyond super.
     */
    private final int REQUEST_CODE_TO_REALNAME = 2222;

    /**
     * Holds the last successful load. It stays null until the first success, so a tap on the
     * real-name row before that sends a null extra.
     */
    private UserInfo userInfo;
    private LinearLayout loadingView;
      private ProgressBar progressBar;
    private TextView loadingTv;

    LinearLayout realnameStatus;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_userinfo);
        setCenterTitle(R.string.user_info);
        initView();
        // Must run after initView, because loadDatas writes to the loading views that initView
        // looks up.
        loadDatas();
    }



    private void initView(){
        usernameTv=(TextView)findViewById(R.id.usernametext);
        realnameStatusTv=(TextView)findViewById(R.id.realnamestatus);


        mAddress=(LinearLayout)findViewById(R.id.address);
        mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserinfoActivity.this,ReceiverAddressActivity.class);
                startActivity(intent);
            }
        });
        realnameStatus=(LinearLayout)findViewById(R.id.realname);
        realnameStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserinfoActivity.this,RealNameAuthActivity.class);
                intent.putExtra("userinfo", userInfo);
                startActivityForResult(intent, REQUEST_CODE_TO_REALNAME);
            }
        });
        loadingView = (LinearLayout)findViewById(R.id.loadingView);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);
        loadingTv=(TextView)findViewById(R.id.loadingtv);
        headView=(RelativeLayout)findViewById(R.id.headview);
        passImageView=(ImageView)findViewById(R.id.passimage);
        reviewImageView=(ImageView)findViewById(R.id.reviwing);
        statusName=(TextView)findViewById(R.id.realtatus);



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_TO_REALNAME){
            if(resultCode==Activity.RESULT_OK){
                // A confirmed result closes the profile; any other result, including a cancel,
                // reloads so a changed status is shown.
                finish();
            }
            else{
                loadDatas();
            }
        }
    }

    private void loadDatas(){
        // Success hides this view. Failure keeps it visible, hides only the spinner and puts the
        // error message in place of the loading text.
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingTv.setText("正在加载…");
        // The result comes back through WeakGetUserInfo into onBuyerInfoResult; the second
        // argument is passed as null.
        Invoker.getBuyerInfo(new WeakGetUserInfo(this), null, SessionInfo.getInstance().userId);

    }
    void onBuyerInfoResult(InvokerBase.Result<UserInfo> result){
        if(result.succeeded()){
            loadingView.setVisibility(View.GONE);
            userInfo=result.getData();
            // A successful result with null data hides the loading view but changes no other view.
            if(userInfo!=null) {
                Gson gson=new Gson();
                String jsonstr=gson.toJson(userInfo);
                PerfUtils.saveUserInfo(this,jsonstr);
                usernameTv.setText(TextUtils.isEmpty(userInfo.RealName) ? "" : userInfo.RealName);
                // Status 0 or 1 shows the reviewing icon on the first colour, and status 2 shows
                // the passed icon on the second. Any other value leaves the header and icons as
                // they were.
                if(userInfo.AccountStatus==0||userInfo.AccountStatus==1){
                    headView.setBackgroundColor(getResources().getColor(R.color.realnameauth1));
                    passImageView.setVisibility(View.GONE);
                    reviewImageView.setVisibility(View.VISIBLE);
                }
                if(userInfo.AccountStatus==2){
                    headView.setBackgroundColor(getResources().getColor(R.color.realnameauth2));
                    passImageView.setVisibility(View.VISIBLE);
                    reviewImageView.setVisibility(View.GONE);
                }
                String[] realStatus=getResources().getStringArray(R.array.realstatus);
                // For example, with a four-entry array, status 3 picks the last label, while 4 or
                // -1 goes to the else branch and hides both icons and the label.
                if(realStatus!=null&&userInfo.AccountStatus>=0&&userInfo.AccountStatus<realStatus.length) {
                    realnameStatusTv.setText(realStatus[userInfo.AccountStatus]);
                    statusName.setText(realStatus[userInfo.AccountStatus]);
                    statusName.setVisibility(View.VISIBLE);
                }
                else{
                    // INVISIBLE rather than GONE keeps their space in the layout.
                    passImageView.setVisibility(View.INVISIBLE);
                    reviewImageView.setVisibility(View.INVISIBLE);
                    statusName.setVisibility(View.INVISIBLE);
                }

            }
        }
        else{
            loadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            loadingTv.setText(result.getMessage());
        }
    }

    /**
     * Being static, it holds no implicit reference to the activity; the activity reaches onResult
     * through the base class.
     */
    private static class WeakGetUserInfo extends InvokerBase.WeakResultCallback<UserinfoActivity, UserInfo>{

        public WeakGetUserInfo(UserinfoActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(UserinfoActivity obj, InvokerBase.Result<UserInfo> result) {
            obj.onBuyerInfoResult(result);
        }
    }
}
