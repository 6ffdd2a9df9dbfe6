/*
 * Reads the object id from the intent, binds the shared layout and loads the detail from the
 * server. The reply fills mDetail, which every price getter and button handler reads afterwards.
 * The follow and offer buttons send a user who isn't logged in to LoginActivity under request code
 * 2000, and a successful login reloads the detail. An offer takes three network steps: fetch the
 * account balance, let the subclass show its dialog, then send the amount through sendOffer and
 * reload on success. Each server call shows a progress dialog that its result handler dismisses.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.ShareTool;
import cc.mibelor.mobile.sevenpa.model.AttrList;
import cc.mibelor.mobile.sevenpa.model.BuyItem;
import cc.mibelor.mobile.sevenpa.model.ChujiaObj;
import cc.mibelor.mobile.sevenpa.model.MyAccount;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.SobjectDetails;
import cc.mibelor.mobile.sevenpa.widget.CusConvenientBanner;

/**
 * Detail of one object, opened with its ObjectID under the extra "id". Shared by the auction (LX),
 * tender (TB) and preview (YZ) screens; a subclass picks its title and its offer button, and shows
 * the offer dialog once the balance is known.
 */
public abstract class ProductDetailActivity extends BaseActivity {

    /**
     * This is the ObjectID from the "id" extra. When it is empty or null, no detail request is
     * ever sent.
     */
    protected String mId;
    /**
     * Null until the first successful detail reply. The click handlers check it, while the price
     * getters assume it is set.
     */
    protected SobjectDetails mDetail;

    private CusConvenientBanner mBanner;
    private TextView mNameTv;
    private TextView mStatusTv;
    private TextView mTradeTypeTv;
    private TextView mCurrentPriceTv;
    private TextView mFloorPriceTv;
    private TextView mStepPriceTv;
    private TextView mReferencePriceTv;
    private TextView mSupplierNameTv;
    private TextView mTransEmptyTv;
    private LinearLayout mAttrList;
    private LinearLayout mTransList;
    /**
     * Its text follows mDetail.Follow, where 1 means followed.
     */
    private Button mFollowBt;

    /** Title of the screen. */
    protected abstract int getTitleRes();

    /** The offer button this screen shows (R.id.chujia or R.id.toubiao), or 0 for none. */
    protected int getOfferButtonId() {
        return 0;
    }

    /** Shows the offer dialog once the balance has loaded; its callback calls sendOffer. */
    protected void showOfferDialog(float balance) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("id");
        }
        setContentView(R.layout.activity_productdetail);
        setCenterTitle(getTitleRes());
        // initView runs before the load so the views exist when the reply reaches upDateUI.
        initView();
        // Without an id (the preview opened from the attention list) nothing is loaded.
        if (!TextUtils.isEmpty(mId)) {
            loadDatas();
        }
    }

    private void initView() {
        mBanner = (CusConvenientBanner) findViewById(R.id.banner);
        mNameTv = (TextView) findViewById(R.id.name);
        mStatusTv = (TextView) findViewById(R.id.status);
        mTradeTypeTv = (TextView) findViewById(R.id.tradetype);
        mCurrentPriceTv = (TextView) findViewById(R.id.currentprice);
        mFloorPriceTv = (TextView) findViewById(R.id.floorprice);
        mStepPriceTv = (TextView) findViewById(R.id.stepprice);
        mReferencePriceTv = (TextView) findViewById(R.id.referenceprice);
        mSupplierNameTv = (TextView) findViewById(R.id.suppliername);
        mTransEmptyTv = (TextView) findViewById(R.id.translist_empty);
        mAttrList = (LinearLayout) findViewById(R.id.attrlist);
        mTransList = (LinearLayout) findViewById(R.id.translist);

        mFollowBt = (Button) findViewById(R.id.follow);
        mFollowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: the login screen first; the detail reloads after a login.
                if (!SessionInfo.getInstance().isLogin()) {
                    toLogin();
                } else if (!TextUtils.isEmpty(mId)) {
                    // The local follow flag is flipped in onCollectSuccess, not here, so the
                    // button text changes only after that callback.
                    onCollectAction(mId);
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing and the seller screen need mDetail, so taps before the detail has loaded
                // do nothing.
                if (mDetail != null) {
                    ShareTool.showShare(ProductDetailActivity.this, mDetail.ObjectName, mDetail.ObjectDesc,
                            mDetail.ShareUrl, mDetail.ObjectIcon);
                }
            }
        });
        findViewById(R.id.seller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetail != null) {
                    Intent i = new Intent(ProductDetailActivity.this, SellerOrgActivity.class);
                    // The seller screen gets its data from these extras rather than loading it
                    // again.
                    i.putExtra("SellerOrg", mDetail.supplierOrg);
                    i.putExtra("SupplierInfo", mDetail.supplierInfo);
                    i.putExtra("SupplierName", mDetail.SupplierName);
                    i.putExtra("OfflineTel", mDetail.OfflineTel);
                    startActivity(i);
                }
            }
        });
        findViewById(R.id.rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductDetailActivity.this, RuleActivity.class));
            }
        });
        // Only a subclass that returns a button id gets a visible offer button. With 0, both offer
        // buttons stay as the layout defines them.
        if (getOfferButtonId() != 0) {
            View offerBt = findViewById(getOfferButtonId());
            offerBt.setVisibility(View.VISIBLE);
            offerBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOfferAction();
                }
            });
        }
    }

    private void toLogin() {
        // Request code 2000 is matched in onActivityResult.
        startActivityForResult(new Intent(this, LoginActivity.class), 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 is the request code from toLogin: the follow state and offers are the user's now.
        if (requestCode == 2000 && resultCode == RESULT_OK && !TextUtils.isEmpty(mId)) {
            loadDatas();
        }
    }

    protected void loadDatas() {
        displayProgress(R.string.wait_progress_message);
        // The current userId goes with the request. After a login it differs, which is why
        // onActivityResult reloads.
        Invoker.getSobjectDetails(new WeakGetDetailCallBack(this), null, mId, SessionInfo.getInstance().userId);
    }

    /**
     * The callback is static and passes the activity to a weak-reference base class, so the
     * pending request holds no strong reference to the screen.
     */
    private static class WeakGetDetailCallBack extends InvokerBase.WeakResultCallback<ProductDetailActivity, SobjectDetails> {

        public WeakGetDetailCallBack(ProductDetailActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ProductDetailActivity obj, InvokerBase.Result<SobjectDetails> result) {
            obj.onDetailResult(result);
        }
    }

    void onDetailResult(InvokerBase.Result<SobjectDetails> result) {
        dismissProgress();
        // A success without data is handled like a failure, so mDetail is never replaced by null.
        if (result.succeeded() && result.getData() != null) {
            mDetail = result.getData();
            upDateUI();
        } else {
            displayMessage(result.getMessage());
        }
    }

    /** The top bid so far: the higher of CurMoney and the last bid, 0 when nobody has bid. */
    protected float getTopPrice() {
        // CurMoney 100 and a last bid of 120 give 120. With no bids both are 0, and
        // LXProductDetailActivity then falls back to the floor price.
        float top = mDetail.CurMoney;
        if (mDetail.LastBid != null && mDetail.LastBid.Offer > top) {
            top = mDetail.LastBid.Offer;
        }
        return top;
    }

    protected float getFloorPrice() {
        // Without contract data each price getter returns 0, which upDateUI prints as 0.00.
        return mDetail.contra == null ? 0 : mDetail.contra.FloorPrice;
    }

    protected float getStepPrice() {
        // StepPrice is boxed and may be null, unlike the other prices, so it needs its own check.
        return mDetail.contra == null || mDetail.contra.StepPrice == null ? 0 : mDetail.contra.StepPrice;
    }

    protected float getReferencePrice() {
        return mDetail.contra == null ? 0 : mDetail.contra.ReferencePrice;
    }

    private void upDateUI() {
        Invoker.CreateHeaderView(this, mBanner, mDetail.showImgs);
        // A missing author or name prints as empty: author null and name "Vase" give 【】Vase.
        mNameTv.setText(String.format("【%s】%s", TextUtils.isEmpty(mDetail.ObjectAuthor) ? "" : mDetail.ObjectAuthor,
                TextUtils.isEmpty(mDetail.ObjectName) ? "" : mDetail.ObjectName));
        mStatusTv.setText(App.getInstance().getObjectStatus(mDetail.ObjectStatus));
        mTradeTypeTv.setText(App.getInstance().getTradingType(mDetail.TradeType));
        mCurrentPriceTv.setText(getString(R.string.detail_currentprice, String.format("%.2f", getTopPrice())));
        mFloorPriceTv.setText(getString(R.string.detail_floorprice, String.format("%.2f", getFloorPrice())));
        mStepPriceTv.setText(getString(R.string.detail_stepprice, String.format("%.2f", getStepPrice())));
        mReferencePriceTv.setText(getString(R.string.detail_referenceprice, String.format("%.2f", getReferencePrice())));
        mSupplierNameTv.setText(TextUtils.isEmpty(mDetail.SupplierName) ? "" : mDetail.SupplierName);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both lists are cleared first because upDateUI runs again on every reload, after a login
        // or an offer.
        mAttrList.removeAllViews();
        // Expects attrLists and TransList to be non-null in every successful reply.
        for (AttrList attr : mDetail.attrLists) {
            TextView row = (TextView) inflater.inflate(R.layout.item_productdetail_attr, mAttrList, false);
            row.setText(getString(R.string.detail_attrrow, attr.AttributeCHName, attr.ObjectVal));
            mAttrList.addView(row);
        }
        mTransList.removeAllViews();
        for (BuyItem item : mDetail.TransList) {
            View row = inflater.inflate(R.layout.item_productdetail_trans, mTransList, false);
            ((TextView) row.findViewById(R.id.buyername)).setText(item.BuyerName);
            ((TextView) row.findViewById(R.id.offer)).setText(String.format("%.2f", item.Offer));
            ((TextView) row.findViewById(R.id.offertime)).setText(item.OfferTime);
            mTransList.addView(row);
        }
        // The empty hint shows only when there are no transactions.
        mTransEmptyTv.setVisibility(mDetail.TransList.isEmpty() ? View.VISIBLE : View.GONE);
        updateFollowUI();
    }

    private void updateFollowUI() {
        // Any Follow value other than 1 counts as not followed.
        mFollowBt.setText(mDetail != null && mDetail.Follow == 1 ? R.string.detail_followed : R.string.detail_follow);
    }

    @Override
    protected void onCollectSuccess() {
        if (mDetail != null) {
            // Toggles between 0 and 1; any other value becomes 1.
            mDetail.Follow = mDetail.Follow == 1 ? 0 : 1;
            updateFollowUI();
        }
    }

    /** Offer button: login first, then the balance, then the subclass's dialog. */
    private void onOfferAction() {
        if (!SessionInfo.getInstance().isLogin()) {
            toLogin();
        } else if (mDetail != null) {
            displayProgress(R.string.wait_progress_message);
            // The balance is fetched fresh before each offer, so the dialog gets the current
            // amount.
            Invoker.getMyAccountInfo(new WeakGetAccountCallBack(this), null);
        }
    }

    private static class WeakGetAccountCallBack extends InvokerBase.WeakResultCallback<ProductDetailActivity, MyAccount> {

        public WeakGetAccountCallBack(ProductDetailActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ProductDetailActivity obj, InvokerBase.Result<MyAccount> result) {
            obj.onGetAccountResult(result);
        }
    }

    void onGetAccountResult(InvokerBase.Result<MyAccount> result) {
        dismissProgress();
        if (result.succeeded()) {
            // A missing or unparsable CurrentAmount is caught and leaves the balance at 0, and the
            // dialog still opens.
            float balance = 0;
            try {
                balance = Float.valueOf(result.getData().CurrentAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showOfferDialog(balance);
        } else {
            displayMessage(result.getMessage());
        }
    }

    /** Sends a bid or tender of this amount; the detail reloads on success. */
    protected void sendOffer(float price) {
        displayProgress(R.string.wait_progress_message);
        // mId names the object being bid on; the amount goes as a float.
        Invoker.onChujiaAction(new WeakChujiaCallBack(this), null, mId, price);
    }

    private static class WeakChujiaCallBack extends InvokerBase.WeakResultCallback<ProductDetailActivity, ChujiaObj> {

        public WeakChujiaCallBack(ProductDetailActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ProductDetailActivity obj, InvokerBase.Result<ChujiaObj> result) {
            obj.onChujiaResult(result);
        }
    }

    void onChujiaResult(InvokerBase.Result<ChujiaObj> result) {
        dismissProgress();
        if (result.succeeded()) {
            // Shows the server's confirmation text, or an empty message when there is none, then
            // reloads so the new top bid appears.
            displayMessage(result.getData() == null ? "" : result.getData().mes);
            loadDatas();
        } else {
            // Fail code 2: the user info is incomplete, so open it as the withdrawal screen does.
            if (result.getFailStatusCode() == 2) {
                startActivity(new Intent(this, UserinfoActivity.class));
            }
            displayMessage(result.getMessage());
        }
    }
}
