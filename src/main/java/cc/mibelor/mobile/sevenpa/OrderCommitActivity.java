/*
 * Shows an order passed in the intent and lets the user confirm it with a chosen outbound type.
 * onCreate reads the "order" extra, builds the views in initView, then loadDatas fetches buyer
 * info by the session user ID. WeakGetUserInfo closes the progress dialog and passes the result on
 * to upDateUI. upDateUI stores the profile as JSON through PerfUtils and prefills the receiver
 * fields. The radio group keeps outBoundType in step with the visible panels. onSureOrder checks
 * the receiver fields only for logistics before calling Invoker; on success the activity sets
 * RESULT_OK and finishes.
 */
package cc.mibelor.mobile.sevenpa;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MobInfo;
import cc.mibelor.mobile.sevenpa.model.MyOrder;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.SupplierOrg;
import cc.mibelor.mobile.sevenpa.model.UserInfo;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *  确认订单
 */
public class OrderCommitActivity extends BaseActivity {

    private EditText receiverUsernameET;
    private EditText receiverTelET;
    private EditText receiverAdrET;
    ImageView imageView;
    TextView ztAddressTv;
    LinearLayout ztAddressView;
    private TextView titleTv;
    private TextView dealPriceTv;
    private TextView pendingPaymentTv;
    private LinearLayout expressInfoView;
    RadioGroup outboundTypeGroup;
    RadioButton outboundTypeWlRb;
    RadioButton outboundTypeZtRb;
    RadioButton outboundTypeBgRb;
    TextView price1Tv;
    TextView price2Tv;
    Button commitBt;


    /**
     * Order from the launching intent. When it is null, no order data is shown and the commit
     * button does nothing.
     */
    private MyOrder myOrder;
    /**
     * 出库类型，0自提（默认），1物流，2保管
     */
    int outBoundType=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_ordercommit);
        setCenterTitle(R.string.orderok);

        if(getIntent()!=null){
            // The order must arrive as a Parcelable under the key "order".
            myOrder  = getIntent().getParcelableExtra("order");
        }
        initView();
        // Runs after initView so the receiver EditTexts exist when the buyer info arrives.
        loadDatas();

    }

    private void loadDatas() {
        // WeakGetUserInfo closes this dialog whatever the outcome.
        displayProgress(R.string.wait_progress_message);
        Invoker.getBuyerInfo(new WeakGetUserInfo(this), null, SessionInfo.getInstance().userId);
    }
    void onBuyerInfoResult( InvokerBase.Result<UserInfo> result){

        // On failure nothing is shown and the receiver fields keep their current content.
        if (result.succeeded()) {
            upDateUI(result.getData());
        }
    }

    private void upDateUI(UserInfo userInfo) {

        // A null profile is ignored. For each receiver field, only a non-empty value is written
        // into the form.
        if(userInfo!=null){

            // The fetched profile is cached as JSON through PerfUtils before the form is filled.
            Gson gson=new Gson();
            String jsonstr=gson.toJson(userInfo);
            PerfUtils.saveUserInfo(this,jsonstr);

            //收货人姓名
            if(receiverUsernameET!=null && !TextUtils.isEmpty(userInfo.ReceiveUser)){
                receiverUsernameET.setText(userInfo.ReceiveUser);
            }
            //收货人联系电话
            if(receiverTelET!=null && !TextUtils.isEmpty(userInfo.ReceiveTel)){
                receiverTelET.setText(userInfo.ReceiveTel);
            }
            //收货人联系地址
            if(receiverAdrET!=null &&  !TextUtils.isEmpty(userInfo.ReceiveAddr)){
                receiverAdrET.setText(userInfo.ReceiveAddr);
            }
        }

    }

    private class WeakGetUserInfo extends InvokerBase.WeakResultCallback<OrderCommitActivity, UserInfo> {
        public WeakGetUserInfo(OrderCommitActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(OrderCommitActivity obj, InvokerBase.Result<UserInfo> result) {
            obj.dismissProgress();
            obj.onBuyerInfoResult(result);
        }
    }

    private void initView() {

        receiverUsernameET=(EditText)findViewById(R.id.receiverusername);
        receiverTelET=(EditText)findViewById(R.id.receivertel);
        receiverAdrET=(EditText)findViewById(R.id.receiveradr);

        titleTv=(TextView)findViewById(R.id.title);
        expressInfoView=(LinearLayout)findViewById(R.id.expressinfo);

        imageView=(ImageView)findViewById(R.id.image);
        dealPriceTv=(TextView)findViewById(R.id.dealprice);
        pendingPaymentTv=(TextView)findViewById(R.id.pendingpayment);

        outboundTypeGroup=(RadioGroup)findViewById(R.id.outboundttypegroup);
        outboundTypeZtRb=(RadioButton)findViewById(R.id.outboundtype_zt);
        outboundTypeWlRb=(RadioButton)findViewById(R.id.outboundtype_wl);
        outboundTypeBgRb=(RadioButton)findViewById(R.id.outboundtype_bg);


        // Each choice sets outBoundType to 0 for pickup, 1 for logistics or 2 for storage. It also
        // shows only the panel needed: the pickup address for 0, the express fields for 1 and
        // neither for 2.
        outboundTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.outboundtype_zt){
                    outBoundType=0;
                    ztAddressView.setVisibility(View.VISIBLE);
                    expressInfoView.setVisibility(View.GONE);

                }
                if(checkedId==R.id.outboundtype_wl){
                    outBoundType=1;
                    ztAddressView.setVisibility(View.GONE);
                    expressInfoView.setVisibility(View.VISIBLE);

                }
                if(checkedId==R.id.outboundtype_bg){
                outBoundType=2;
                    ztAddressView.setVisibility(View.GONE);
                    expressInfoView.setVisibility(View.GONE);
                }
            }
        });

        // Looked up after the listener is registered but before setChecked below can fire it, so
        // the listener finds this view set.
        ztAddressView=(LinearLayout)findViewById(R.id.ztaddressview);
        ztAddressTv=(TextView)findViewById(R.id.ztaddress);
        // The pickup address comes from the JSON stored under "SupplierOrgJson". If parsing yields
        // null or the address is empty, the label keeps its layout text.
        String SupplierOrgJson=PerfUtils.getStringInfo(this,"SupplierOrgJson");
        SupplierOrg supplierOrg= MobInfo.parseSupplierOrgJson(SupplierOrgJson);
        if(supplierOrg!=null){
            if(!TextUtils.isEmpty(supplierOrg.OrgAdr)){
            ztAddressTv.setText(supplierOrg.OrgAdr);
            }
        }
        //自提
        outboundTypeZtRb.setChecked(true);
        // If the button is already checked in the layout, setChecked does not fire the listener,
        // so the panels are also set here directly.
        ztAddressView.setVisibility(View.VISIBLE);
        expressInfoView.setVisibility(View.GONE);

        price1Tv=(TextView)findViewById(R.id.price1);
        price2Tv=(TextView)findViewById(R.id.price2);
        commitBt=(Button)findViewById(R.id.commitBt);
        commitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an order the button does nothing.
                if(myOrder!=null) {
                    onSureOrder(myOrder.OrderID);
                }
            }
        });

        if(myOrder!=null){

            if(TextUtils.isEmpty(myOrder.ObjectIcon)){
                imageView.setImageResource(R.drawable.loadfail);
            }
            else {
                ImageLoader.getInstance().displayImage(myOrder.ObjectIcon, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageView.setImageResource(R.drawable.loadfail);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            titleTv.setText(TextUtils.isEmpty(myOrder.ObjectName) ? "" : myOrder.ObjectName);
            dealPriceTv.setText(String.format("%.2f", myOrder.DealPrice));
            // Shows DealPrice minus PendingPayment. For example, 100.00 and 30.00 show 70.00 here,
            // while both price fields show 30.00.
            pendingPaymentTv.setText(String.format("%.2f", myOrder.DealPrice-myOrder.PendingPayment));

            price1Tv.setText(String.format("%.2f", myOrder.PendingPayment));
            price2Tv.setText(String.format("%.2f", myOrder.PendingPayment));
        }
    }

    private void onSureOrder(String id){

        // The receiver values stay null unless logistics is chosen, so pickup and storage submit
        // none.
        String receiveruser=null;
        String receivertel=null;
        String receiveraddr=null;

        // Only logistics (1) checks the three fields. It stops at the first empty one and shows a
        // prompt naming it.
        if(outBoundType == 1){
        receiveruser=receiverUsernameET.getText().toString();
        receivertel=receiverTelET.getText().toString();
        receiveraddr=receiverAdrET.getText().toString();

        if(TextUtils.isEmpty(receiveruser)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.realnameauth_hint_receiver)));
            return;
        }
        if(TextUtils.isEmpty(receivertel)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.realnameauth_hint_receiverphone)));
            return;
        }
        if(TextUtils.isEmpty(receiveraddr)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.realnameauth_hint_receiveradress)));
            return;
        }
        }


        // WeakSureOrderCallBack closes this dialog.
        displayProgress(R.string.wait_progress_message);
        Invoker.onSureOrder(new WeakSureOrderCallBack( this),null,id,outBoundType,receiveruser,receivertel,receiveraddr);

    }
    /**
     * On success it shows the returned text, sets RESULT_OK and finishes. On failure it keeps the
     * screen open and shows the server message.
     */
    class WeakSureOrderCallBack extends InvokerBase.WeakResultCallback<OrderCommitActivity, String> {
        public WeakSureOrderCallBack(OrderCommitActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(OrderCommitActivity obj, InvokerBase.Result<String> result) {
            obj.dismissProgress();
            if (result.succeeded()) {
                displayMessage(result.getData());
                setResult(RESULT_OK);
                obj.finish();
            } else {
                displayMessage(result.getMessage());
            }
        }
    }
}
