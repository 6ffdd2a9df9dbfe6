/*
 * Lets the user enter a bid amount and pick one of four payment ways, then passes both to a
 * callback set by the caller. newInstance stores the floor price and the current balance in the
 * arguments, and onCreate reads them back. onViewCreated fills the views, wires the four payment
 * rows to showPayCheck and checks the amount when OK is pressed. The callback must be set with
 * setOnPositiveButtonCallBack before OK is pressed; without it OK does nothing and the dialog
 * stays open.
 */
package cc.mibelor.mobile.sevenpa;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToubiaoDialogFragment extends DialogFragment {
    /**
     * Minimum acceptable bid; it is also shown in the tbdj text.
     */
    private float floorPrice;
    /**
     * Balance, checked against the amount only when paying from balance (way 0).
     */
    private float CurrentAmount;
    private ImageView mCheckWeixin;
    private ImageView mCheckZFB;
    private ImageView mCheckYinlian;
    private ImageView mCheckYue;
    private LinearLayout mWeiXinView;
    private LinearLayout mZFBView;
    private LinearLayout mYinlianView;
    private LinearLayout mYueView;

    private int mPayWay = 0;//0-余额 1-银联 2-支付宝 3-微信

    private int price = 0;

    private EditText inputEt;
    private Button positiveBt;
    private Button cancelBt;
    private TextView tbdjTv;
    private TextView currentAmountTv;
    private TextView currentAmountHintTv;
    PositiveButtonCallBack mPositiveButtonCallBack;

    /**
     * The floor price is stored under the key "INPUT_HINT", and onCreate reads it from there.
     */
    public static ToubiaoDialogFragment newInstance(float floorPrice, float CurrentAmount) {
        ToubiaoDialogFragment dialog = new ToubiaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("INPUT_HINT", floorPrice);
        bundle.putFloat("CurrentAmount", CurrentAmount);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        Bundle bundle = getArguments();

        // Without arguments both values stay 0, so any amount of 0 or more passes the floor check,
        // and paying from balance accepts only 0.
        if (bundle != null) {
            floorPrice = bundle.getFloat("INPUT_HINT");
            CurrentAmount = bundle.getFloat("CurrentAmount");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own background show instead
        // of the theme's.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragmentdialog_toubiao, container, false);
    }

    private void updateUI() {
        if (inputEt != null) {
            inputEt.setText(String.format("%.2f", price));
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        inputEt = (EditText) view.findViewById(R.id.input);
        positiveBt = (Button) view.findViewById(R.id.ok);
        cancelBt = (Button) view.findViewById(R.id.cancel);
        tbdjTv = (TextView) view.findViewById(R.id.tbdj);
        // String.valueOf gives the float's plain form, so 10.5 shows "10.5", unlike the
        // two-decimal balance below.
        tbdjTv.setText(String.valueOf(floorPrice));
        currentAmountTv = (TextView) view.findViewById(R.id.yue1);
        currentAmountHintTv = (TextView) view.findViewById(R.id.yue2);

        mCheckWeixin = (ImageView) view.findViewById(R.id.check_weixin);
        mCheckZFB = (ImageView) view.findViewById(R.id.check_zfb);
        mCheckYinlian = (ImageView) view.findViewById(R.id.check_yinlian);
        mCheckYue = (ImageView) view.findViewById(R.id.check_yue);

        mYueView = (LinearLayout) view.findViewById(R.id.yue);
        // Each payment row sets its code, from the list at mPayWay, and redraws the check marks.
        mYueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 0;
                showPayCheck(mPayWay);
            }
        });
        mWeiXinView = (LinearLayout) view.findViewById(R.id.weixin);
        mWeiXinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 3;
                showPayCheck(mPayWay);
            }
        });

        mZFBView = (LinearLayout) view.findViewById(R.id.zfb);
        mZFBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 2;
                showPayCheck(mPayWay);
            }
        });
        mYinlianView = (LinearLayout) view.findViewById(R.id.yinlian);
        mYinlianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 1;
                showPayCheck(mPayWay);
            }
        });

        // Balance is the default payment way every time the view is built.
        mPayWay = 0;
        showPayCheck(mPayWay);

        // A balance of 12.5, for example, shows as "12.50元".
        currentAmountTv.setText(String.format("%.2f元", CurrentAmount));
        currentAmountHintTv.setText("");

        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check shows a toast and leaves the dialog open; only a valid amount
                // calls back and dismisses.
                if (mPositiveButtonCallBack != null) {
                    String inputtext = inputEt.getText().toString();
                    if (!TextUtils.isEmpty(inputtext)) {
                        try {
                            float inputprice = Float.valueOf(inputtext);
                            // floorPrice acts as the minimum bid. An amount equal to it is
                            // accepted.
                            if (inputprice < floorPrice) {
                                Toast.makeText(getActivity(), getString(R.string.tbdj_error), Toast.LENGTH_SHORT).show();
                            } else if (mPayWay == 0 && inputprice > CurrentAmount) {
                                Toast.makeText(getActivity(), "余额不足", Toast.LENGTH_SHORT).show();
                            } else {
                                mPositiveButtonCallBack.onPositive(inputprice, mPayWay);
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.input_hint_pre, getString(R.string.chujia_hint)), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.input_hint_pre, getString(R.string.chujia_hint)), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows exactly one check mark for codes 0 to 3; any other code leaves the marks as they were.
     */
    private void showPayCheck(int way){
        switch (way){
            case 0:
                mCheckWeixin.setVisibility(View.GONE);
                mCheckZFB.setVisibility(View.GONE);
                mCheckYinlian.setVisibility(View.GONE);
                mCheckYue.setVisibility(View.VISIBLE);
                break;
            case 1:
                mCheckWeixin.setVisibility(View.GONE);
                mCheckZFB.setVisibility(View.GONE);
                mCheckYinlian.setVisibility(View.VISIBLE);
                mCheckYue.setVisibility(View.GONE);
                break;
            case 2:
                mCheckWeixin.setVisibility(View.GONE);
                mCheckZFB.setVisibility(View.VISIBLE);
                mCheckYinlian.setVisibility(View.GONE);
                mCheckYue.setVisibility(View.GONE);
                break;
            case 3:
                mCheckWeixin.setVisibility(View.VISIBLE);
                mCheckZFB.setVisibility(View.GONE);
                mCheckYinlian.setVisibility(View.GONE);
                mCheckYue.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * inputValue is the parsed amount that passed the checks, and payWay is the code listed at
     * mPayWay.
     */
    public interface PositiveButtonCallBack {
        void onPositive(float inputValue, int payWay);
    }

    public void setOnPositiveButtonCallBack(PositiveButtonCallBack callBack) {
        mPositiveButtonCallBack = callBack;
    }

}
