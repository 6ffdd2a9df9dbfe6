/*
 * Builds the user's settings page: a login prompt or the stored real name at the top, and rows
 * that each open a user activity. Every row except the coupon row checks SessionInfo on click and
 * does nothing while logged out. onResume reads the "setting" preferences to show or hide the
 * unread-message and unused-coupon badges, and keeps the coupon string that the coupon row later
 * hands to CouponActivity. onResume also starts a background thread that stores a web server's
 * clock time in the same preferences under "currentTime".
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import java.net.URL;
import java.net.URLConnection;

public class SettingFragment extends BaseFragment {

    private Button loginBt;
    private TextView userNameTV;
    private TextView phoneTV;
    private LinearLayout mUserproductsView;
    private LinearLayout mAttentionView;
    private LinearLayout mAcountView;
    private LinearLayout mUserinfoView;
    private LinearLayout mMyOrderView;
    private LinearLayout mUserSettingsView;
    private LinearLayout mUserMessagesView;
    private LinearLayout nologinView;
    /**
     * Holds whatever message list onResume last read, and only its null or non-null state drives
     * the badge.
     */
    private String message;
    /**
     * Read in onResume and passed unchanged as the coupon extra, so it is null when the key is
     * absent.
     */
    private String coupon;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameTV = (TextView) view.findViewById(R.id.name);
        phoneTV = (TextView) view.findViewById(R.id.phone);
        nologinView = (LinearLayout) view.findViewById(R.id.nologinview);
        loginBt = (Button) view.findViewById(R.id.loginbt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // The activity is started from the fragment, so the login result is delivered to
                // this fragment's onActivityResult.
                startActivityForResult(i, 2000);  //请求码
            }
        });
        mUserMessagesView = (LinearLayout) view.findViewById(R.id.usermessages);
        mUserMessagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while logged out is ignored with no feedback, and the same check guards
                // every row below except the coupon row.
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MyMessageListActivity.class);
                    startActivity(intent);
                }
            }
        });
        mUserproductsView = (LinearLayout) view.findViewById(R.id.userproducts);
        mUserproductsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MyProductActivity.class);
                    startActivity(intent);
                }
            }
        });
        mAttentionView = (LinearLayout) view.findViewById(R.id.userattentions);
        mAttentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MyCollectListActivity.class);
                    startActivity(intent);
                }
            }
        });
        mAcountView = (LinearLayout) view.findViewById(R.id.useraccount);
        mAcountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(intent);
                }
            }
        });
        mUserinfoView = (LinearLayout) view.findViewById(R.id.userinfo);
        mUserinfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), UserinfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        mMyOrderView = (LinearLayout) view.findViewById(R.id.userorderlists);
        mMyOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                }
            }
        });
        mUserSettingsView = (LinearLayout) view.findViewById(R.id.usersettings);
        mUserSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), UserSettingsActivity.class);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.ll_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row has no login check and passes the coupon string from the last onResume.
                startActivity(new Intent(getActivity(),CouponActivity.class).putExtra("coupon",coupon));
            }
        });

        // updateUserNameUI also runs in onResume, so the header catches up after the user returns
        // from login.
        updateUserNameUI();
    }

    /**
     * When logged in, hides the prompt and shows the saved real name, and an empty name leaves the
     * name view's current text. When logged out, it only shows the prompt and does not clear a
     * name set earlier.
     */
    private void updateUserNameUI() {
        if (SessionInfo.getInstance().isLogin()) {
            nologinView.setVisibility(View.GONE);
            String realName = PerfUtils.loadUserInfo(getActivity(), "RealName");
            if (!TextUtils.isEmpty(realName) && userNameTV != null) {
                userNameTV.setText(realName);
            }
        } else {
            nologinView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back into view, so login state and both
        // badges reflect changes made on other screens.
        updateUserNameUI();
        getNetTime();
        //查询我的消息列表
        SharedPreferences setting = getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
        message = setting.getString("messageList", null);
        // Any stored message list, even an empty string, shows the unread dot. Only a missing key
        // hides it.
        if (message != null){
            // The badges are found through the activity's view tree, so these ids must be
            // somewhere in the activity's window.
            getActivity().findViewById(R.id.iv_isread).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.iv_isread).setVisibility(View.GONE);
        }

        //查询我的优惠券
        coupon = setting.getString("coupon",null);
        // Defaults to true, so the coupon badge is hidden unless a stored false says some coupon
        // is unused.
        boolean AllIsUsed = setting.getBoolean("AllIsUsed", true);
        if (!AllIsUsed){
            getActivity().findViewById(R.id.iv_have_coupon).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.iv_have_coupon).setVisibility(View.GONE);
        }
    }

    /**
     * Network calls are not allowed on the main thread, so the connection is opened on a new
     * thread, and the response's Date header is saved as milliseconds since the epoch.
     * URLConnection.getDate returns 0 when the header is missing, so 0 can be stored, and on any
     * exception the trace is printed and nothing is written.
     */
    private void getNetTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url=new URL("http://www.baidu.com");//取得资源对象
                    URLConnection uc=url.openConnection();//生成连接对象
                    uc.connect(); //发出连接
                    long currentTime = uc.getDate(); //取得网站日期时间
                    // commit blocks until the write is done, and here that happens on this worker
                    // thread rather than the main one.
                    getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE).edit().putLong("currentTime", currentTime).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
