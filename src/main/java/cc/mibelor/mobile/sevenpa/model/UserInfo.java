/*
 * User profile that Android can pass between components as a Parcelable. The Parcel constructor
 * and writeToParcel cover all sixteen string fields plus the integer AccountStatus, in one shared
 * order that differs from declaration order. CREATOR rebuilds instances through that constructor.
 */
package cc.mibelor.mobile.sevenpa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    public String UserId; // 账户id
    public String Tel;
    public String BuyerType;
    public String RealName;
    public String QQinfo;
    public String Email;
    public String Province;
    public String Address;
    public String ReceiveAddr;
    public String ReceiveUser;
    public String ReceiveTel;
    public String CertificateNumb;
    public String CertificateImg;
    public String BankUserName;
    public String BankNumber;
    public String BankFullName;
    public int AccountStatus;

    /**
     * The read order is not declaration order: Tel is read fourth, after RealName, even though it
     * is declared second. Any change must follow writeToParcel's order, not the field list, or
     * strings shift into the wrong fields.
     */
    protected UserInfo(Parcel in) {
        UserId = in.readString();
        BuyerType = in.readString();
        RealName = in.readString();
        Tel = in.readString();
        QQinfo = in.readString();
        Email = in.readString();
        Province = in.readString();
        Address = in.readString();
        ReceiveAddr = in.readString();
        ReceiveUser = in.readString();
        ReceiveTel = in.readString();
        CertificateNumb = in.readString();
        CertificateImg = in.readString();
        BankUserName = in.readString();
        BankNumber = in.readString();
        BankFullName = in.readString();
        // AccountStatus is the only int and is read last, matching the final writeInt.
        AccountStatus = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor exactly: UserId, BuyerType, RealName, Tel, and so on through
     * BankFullName, then AccountStatus as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(BuyerType);
        dest.writeString(RealName);
        dest.writeString(Tel);
        dest.writeString(QQinfo);
        dest.writeString(Email);
        dest.writeString(Province);
        dest.writeString(Address);
        dest.writeString(ReceiveAddr);
        dest.writeString(ReceiveUser);
        dest.writeString(ReceiveTel);
        dest.writeString(CertificateNumb);
        dest.writeString(CertificateImg);
        dest.writeString(BankUserName);
        dest.writeString(BankNumber);
        dest.writeString(BankFullName);
        dest.writeInt(AccountStatus);
    }

    /**
     * Required static factory that Android uses to unparcel UserInfo objects and to create typed
     * arrays of them.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Leaves string fields null and AccountStatus at 0.
     */
    public UserInfo() {
    }
}
