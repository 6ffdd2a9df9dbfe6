/*
 * Shows a bid dialog where the amount starts at the floor price and moves up or down by the step
 * price, and where the user picks one of four payment options before confirming. newInstance packs
 * the four values into arguments, onCreate reads them back, and onViewCreated binds the views,
 * wires the buttons and draws the first state through updateUI. The fields price and mPayWay hold
 * the offset above the floor and the chosen payment code, and each tap rewrites one of them and
 * redraws. The OK button checks the typed amount, hands it with the payment code to the callback
 * set through setOnPositiveButtonCallBack, then closes the dialog.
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

import java.math.BigDecimal;

/**
 * 出价弹出框
 */

public class ChuJiaDialogFragment extends DialogFragment {
    private Button downBt;
    private Button upBt;
    private Button cancelBt;
    private Button positiveBt;
    private TextView stepTv;
    private TextView ckjTv;
    private TextView currentAmountTv;
    private TextView currentAmountHintTv;
    private EditText inputEt;
    private LinearLayout mYueView;//余额支付选项
    private LinearLayout mWeiXinView;//微信支付选项
    private LinearLayout mZFBView;//支付宝支付选项
    private LinearLayout mYinlianView;//银联支付选项

    private ImageView mCheckYue;
    private ImageView mCheckWeixin;
    private ImageView mCheckZFB;
    private ImageView mCheckYinlian;

    /**
     * Offset added to FloorPrice, not the bid itself; it moves in steps of stepPrice, and updateUI
     * clamps it back to 0 when it drops below.
     */
    private float price = 0.0f;

    private float stepPrice;
    private float FloorPrice;//底价
    private float referencePrice;//参考价
    private float CurrentAmount;//当前账户余额

    private int mPayWay = 0;//0:余额;1:银联;2:支付宝;3：微信

    /**
     * The step price travels as a string while the other three go as floats; onCreate parses it,
     * so a non-numeric string leaves stepPrice at 0.
     */
    public static ChuJiaDialogFragment newInstance(String stepPrice,float FloorPrice,float referencePrice,float CurrentAmount){
        ChuJiaDialogFragment dialog = new ChuJiaDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("INPUT_HINT",stepPrice);
        bundle.putFloat("FloorPrice",FloorPrice);
        bundle.putFloat("REFERENCEPRICE",referencePrice);
        bundle.putFloat("CurrentAmount",CurrentAmount);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, since DialogFragment applies setStyle
        // only when it creates the dialog.
        this.setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        Bundle bundle = getArguments();
        if(bundle != null){
            String stepPriceText = bundle.getString("INPUT_HINT");
            // Float.valueOf fails on a missing or non-numeric string; the catch keeps stepPrice at
            // 0, which makes the up and down taps change nothing and sends OK to the generic
            // bad-input toast.
            try {
                stepPrice = Float.valueOf(stepPriceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FloorPrice = bundle.getFloat("FloorPrice");
            referencePrice = bundle.getFloat("REFERENCEPRICE");
            CurrentAmount = bundle.getFloat("CurrentAmount");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragmentdialog_chujia, container, false);
    }

    /**
     * Redraws from price: it clamps price at 0 and dims the down button there, writes FloorPrice +
     * price into the input and sets the low-balance hint. Example: floor 100 and step 5, two up
     * taps give price 10 and the text 110.00. The null checks let it run before views are bound.
     */
    private void updateUI(){
        if(downBt != null){
            if(price <= 0.0f){
                price = 0.0f;
                downBt.setBackgroundResource(R.drawable.ic_pricedown_off);
            }else{
                downBt.setBackgroundResource(R.drawable.ic_pricedown_on);
            }
        }

        if(inputEt != null){
            // Overwrites anything typed, so a manual edit is replaced on the next up or down tap.
            inputEt.setText(String.format("%.2f",FloorPrice + price));
        }

        if(currentAmountHintTv != null){
            // A bid equal to the balance is covered by it.
            if((FloorPrice + price) > CurrentAmount){
                currentAmountHintTv.setText("余额不足");
            }else{
                currentAmountHintTv.setText("");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        inputEt = (EditText) view.findViewById(R.id.input);
        positiveBt = (Button) view.findViewById(R.id.ok);
        stepTv = (TextView) view.findViewById(R.id.steptv);
        ckjTv = (TextView) view.findViewById(R.id.ckj);
        cancelBt = (Button) view.findViewById(R.id.cancel);
        upBt = (Button) view.findViewById(R.id.up);
        downBt = (Button) view.findViewById(R.id.down);
        currentAmountTv = (TextView) view.findViewById(R.id.yue1);
        currentAmountHintTv = (TextView) view.findViewById(R.id.yue2);

        // The four check images must be bound before the first showPayCheck call below, which uses
        // them without null checks.
        mCheckWeixin = (ImageView)view.findViewById(R.id.check_weixin);
        mCheckZFB = (ImageView)view.findViewById(R.id.check_zfb);
        mCheckYinlian = (ImageView)view.findViewById(R.id.check_yinlian);
        mCheckYue = (ImageView)view.findViewById(R.id.check_yue);

        mYueView = (LinearLayout)view.findViewById(R.id.yue);
        mYueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayWay = 0;
                showPayCheck(mPayWay);
            }
        });
        mWeiXinView = (LinearLayout)view.findViewById(R.id.weixin);
        mWeiXinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayWay = 3;
                showPayCheck(mPayWay);
            }
        });
        mZFBView = (LinearLayout)view.findViewById(R.id.zfb);
        mZFBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayWay = 2;
                showPayCheck(mPayWay);
            }
        });
        mYinlianView = (LinearLayout)view.findViewById(R.id.yinlian);
        mYinlianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayWay = 1;
                showPayCheck(mPayWay);
            }
        });
        // Each new view starts on balance payment, whatever was chosen before.
        mPayWay = 0;
        showPayCheck(mPayWay);

        stepTv.setText(String.format("%.2f元",stepPrice));
        ckjTv.setText(String.format("%.2f元",referencePrice));
        currentAmountTv.setText(String.format("%.2f元",CurrentAmount));

        currentAmountHintTv.setText("");

        // While no callback is set, OK does nothing at all, not even close the dialog.
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPositiveButtonCallBack != null){
                    String inputtext = inputEt.getText().toString();
                    if(TextUtils.isEmpty(inputtext)){
                        Toast.makeText(getActivity(),getString(R.string.input_hint_pre,getString(R.string.chujia_hint)),Toast.LENGTH_SHORT).show();
                    }else{
                        try{
                            // The float goes to the callback and to the balance check, while the
                            // BigDecimal copies below do the exact floor and step checks. A
                            // non-numeric string throws here and lands in the catch.
                            float inputprice = Float.valueOf(inputtext);

                            // Float.toString gives the short decimal form (0.1f becomes 0.1), so
                            // the BigDecimal holds that value rather than the float's binary
                            // expansion.
                            BigDecimal bstepprice = new BigDecimal(Float.toString(stepPrice));
                            BigDecimal binputprice = new BigDecimal(inputtext);
                            BigDecimal bFloorPrice = new BigDecimal(Float.toString(FloorPrice));
                            if(binputprice.compareTo(bFloorPrice) < 0){
                                Toast.makeText(getActivity(),getString(R.string.chujia_hint3),Toast.LENGTH_SHORT).show();
                            }else if(mPayWay == 0 && inputprice > CurrentAmount){
                                Toast.makeText(getActivity(),"余额不足",Toast.LENGTH_SHORT).show();
                            }else if(binputprice.subtract(bFloorPrice).divideAndRemainder(bstepprice)[1].signum() != 0){
                                Toast.makeText(getActivity(),getString(R.string.input_hint_pre,getString(R.string.chujia_hint2)),Toast.LENGTH_SHORT).show();
                            }else{
                                mPositiveButtonCallBack.onPositive(inputprice,mPayWay);
                                dismiss();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(),getString(R.string.input_hint_pre,getString(R.string.chujia_hint)),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        upBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // There is no upper limit; each tap adds one step.
                    price = price + stepPrice;

                    updateUI();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        downBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Subtracts only while price is above 0; a float result slightly below 0 is
                    // reset to 0 by updateUI.
                    if(price > 0.0f){
                        price = price - stepPrice;
                    }

                    updateUI();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Draws the initial state: with price 0 the input shows the floor price and the down
        // button starts dimmed.
        updateUI();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 显示选择支付方式
     * @param way 支付方式
     */
    private void showPayCheck(int way){
        // Shows exactly one check mark for codes 0 to 3; any other code leaves the current marks
        // as they are.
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
            default:
                break;
        }
    }

    /**
     * Null until set; the OK handler checks it before doing anything.
     */
    PositiveButtonCallBack mPositiveButtonCallBack;
    public void setOnPositiveButtonCallBack(PositiveButtonCallBack callBack){
        mPositiveButtonCallBack = callBack;
    }

    public interface PositiveButtonCallBack{
        /**
         * Receives the amount parsed as a float and the payment code 0 to 3 as kept in mPayWay.
         */
        void onPositive(float price,int payWay);
    }
}
