/*
 * Supplier record that Android can pass between components as a Parcelable. The Parcel constructor
 * and writeToParcel handle all nineteen string fields in declaration order, and CREATOR rebuilds
 * instances through that constructor. The read order and the write order must stay identical, or
 * the values land in the wrong fields.
 */
package cc.mibelor.mobile.sevenpa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SupplierInfo implements Parcelable {
    public String ID;
    public String SupplierType;
    public String SupplieLeader;
    public String CertificateNumb;
    public String CertificateImg;
    public String CertificateApproval;
    public String ApprovalDateBegin;
    public String ApprovalDateEnd;
    public String IsSave;
    public String UserName;
    public String Register;
    public String RealName;
    public String Tel;
    public String CodeName;
    public String LockSign;
    public String BankUserName;
    public String BankNumber;
    public String BankFullName;
    public String Address;

    /**
     * Reads the strings in the same order writeToParcel writes them, from ID first to Address
     * last. Because every field is a string, a mismatch throws nothing and only shifts values into
     * neighbouring fields, so it can go unnoticed.
     */
    protected SupplierInfo(Parcel in) {
        ID = in.readString();
        SupplierType = in.readString();
        SupplieLeader = in.readString();
        CertificateNumb = in.readString();
        CertificateImg = in.readString();
        CertificateApproval = in.readString();
        ApprovalDateBegin = in.readString();
        ApprovalDateEnd = in.readString();
        IsSave = in.readString();
        UserName = in.readString();
        Register = in.readString();
        RealName = in.readString();
        Tel = in.readString();
        CodeName = in.readString();
        LockSign = in.readString();
        BankUserName = in.readString();
        BankNumber = in.readString();
        BankFullName = in.readString();
        Address = in.readString();
    }

    /**
     * Returns 0 because the parcel holds only strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string in declaration order, mirroring the Parcel constructor. Null
     * fields are written as null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(SupplierType);
        dest.writeString(SupplieLeader);
        dest.writeString(CertificateNumb);
        dest.writeString(CertificateImg);
        dest.writeString(CertificateApproval);
        dest.writeString(ApprovalDateBegin);
        dest.writeString(ApprovalDateEnd);
        dest.writeString(IsSave);
        dest.writeString(UserName);
        dest.writeString(Register);
        dest.writeString(RealName);
        dest.writeString(Tel);
        dest.writeString(CodeName);
        dest.writeString(LockSign);
        dest.writeString(BankUserName);
        dest.writeString(BankNumber);
        dest.writeString(BankFullName);
        dest.writeString(Address);
    }

    /**
     * Required static factory that Android uses to unparcel SupplierInfo objects and to create
     * typed arrays of them.
     */
    public static final Creator<SupplierInfo> CREATOR = new Creator<SupplierInfo>() {
        @Override
        public SupplierInfo createFromParcel(Parcel in) {
            return new SupplierInfo(in);
        }

        @Override
        public SupplierInfo[] newArray(int size) {
            return new SupplierInfo[size];
        }
    };

    /**
     * Leaves every field null so the object can be filled in directly.
     */
    public SupplierInfo() {
    }
}
