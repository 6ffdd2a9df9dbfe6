/*
 * Holds a supplier organisation's name, address, phone and postal code, and can be passed between
 * Android components as a Parcelable. The four strings are read and written in one matching order,
 * and CREATOR rebuilds instances through the Parcel constructor. MobInfo.parseSupplierOrgJson
 * builds instances through the no-argument constructor.
 */
package cc.mibelor.mobile.sevenpa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SupplierOrg implements Parcelable {
    public String OrgName;//公司名称
    public String OrgAdr;//公司地址
    public String OrgTel;//公司电话
    public String OrgZip;//邮政编码
  
    /**
     * Reads the fields in the order writeToParcel writes them: OrgName, OrgAdr, OrgTel, then
     * OrgZip.
     */
    protected SupplierOrg(Parcel in) {
    	OrgName = in.readString();
    	OrgAdr = in.readString();
    	OrgTel = in.readString();
    	OrgZip = in.readString();
    }

    /**
     * Returns 0 because the parcel holds only strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(OrgName);
    	dest.writeString(OrgAdr);
    	dest.writeString(OrgTel);
    	dest.writeString(OrgZip);
    }

    /**
     * Required static factory that Android uses to unparcel SupplierOrg objects and to create
     * typed arrays of them.
     */
    public static final Creator<SupplierOrg> CREATOR = new Creator<SupplierOrg>() {
        @Override
        public SupplierOrg createFromParcel(Parcel in) {
            return new SupplierOrg(in);
        }

        @Override
        public SupplierOrg[] newArray(int size) {
            return new SupplierOrg[size];
        }
    };

    /**
     * Leaves all four fields null; MobInfo.parseSupplierOrgJson uses it and then sets each field.
     */
    public SupplierOrg() {
    }
}
