/*
 * Shows a seller's details passed in through the Intent: name and offline phone as strings, an
 * address from a SupplierInfo, and the organization's name, phone, address and zip from a
 * SupplierOrg. onCreate reads the extras before setContentView, and initView then binds them to
 * the layout's text views.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.model.SupplierInfo;
import cc.mibelor.mobile.sevenpa.model.SupplierOrg;

public class SellerOrgActivity extends BaseActivity {
    private ImageView imageView;
    private TextView phoneTv;
    private TextView addressTv;
    private TextView nameTv;
    private TextView orgNameTv;
    private TextView orgPhoneTv;
    private TextView orgAddressTv;
    private TextView orgZipTv;
    private SupplierOrg mSupplierOrg;
    private SupplierInfo mSupplierInfo;
    private String mSupplierName;
    private String mOfflineTel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field stays null when the Intent lacks its extra, and initView turns null or empty
        // strings into blank text.
        if(getIntent() != null){
            mSupplierOrg = getIntent().getParcelableExtra("SellerOrg");
            mSupplierInfo = getIntent().getParcelableExtra("SupplierInfo");
            mSupplierName = getIntent().getStringExtra("SupplierName");
            mOfflineTel = getIntent().getStringExtra("OfflineTel");
        }
        setContentView(R.layout.activity_sellerorg);
        setCenterTitle(R.string.detailsellerinfo);
        initView();
    }

    private void initView() {
        // The lookups need the layout set in onCreate, so initView must run after setContentView.
        imageView = (ImageView)findViewById(R.id.image);
        phoneTv = (TextView)findViewById(R.id.phone);
        addressTv = (TextView)findViewById(R.id.address);
        nameTv = (TextView)findViewById(R.id.name);
        orgNameTv = (TextView)findViewById(R.id.orgname);
        orgPhoneTv = (TextView)findViewById(R.id.orgphone);
        orgAddressTv = (TextView)findViewById(R.id.orgaddress);
        orgZipTv = (TextView)findViewById(R.id.orgzip);

        // The name and phone views are always set, so a missing extra clears any text the layout
        // held.
        nameTv.setText(TextUtils.isEmpty(mSupplierName)?"":mSupplierName);
        phoneTv.setText(TextUtils.isEmpty(mOfflineTel)?"":mOfflineTel);

        // Without a SupplierOrg the four org views keep their layout text, and the address view
        // likewise keeps it when SupplierInfo is absent.
        if(mSupplierOrg != null){
            orgNameTv.setText(TextUtils.isEmpty(mSupplierOrg.OrgName)?"":mSupplierOrg.OrgName);
            orgPhoneTv.setText(TextUtils.isEmpty(mSupplierOrg.OrgTel)?"":mSupplierOrg.OrgTel);
            orgAddressTv.setText(TextUtils.isEmpty(mSupplierOrg.OrgAdr)?"":mSupplierOrg.OrgAdr);
            orgZipTv.setText(TextUtils.isEmpty(mSupplierOrg.OrgZip)?"":mSupplierOrg.OrgZip);
        }

        if(mSupplierInfo != null){
            addressTv.setText(TextUtils.isEmpty(mSupplierInfo.Address)?"":mSupplierInfo.Address);
        }

    }
}
