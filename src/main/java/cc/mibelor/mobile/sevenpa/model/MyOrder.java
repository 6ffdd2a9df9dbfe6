/*
 * Order record that Android can pass between components as a Parcelable. The Parcel constructor
 * and writeToParcel handle all twenty fields in one fixed sequence, and CREATOR rebuilds instances
 * from a Parcel through that constructor. The read order and the write order must stay identical.
 */
package cc.mibelor.mobile.sevenpa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyOrder implements Parcelable {

	public String ObjectID;
	public String BuyerUserName;
	public String BuyerID;
	public String ObjectIcon;
	public String ObjectName;
	public String OrderTime;
	public float DealPrice;
	public int OrderStatus;
	public String OrderID;
	public int TradingType;
	public float PendingPayment;
	public String AdvancePayment;
	public String Receiver;
	public String ReceiverAdress;
	public String ReceiverTel;
	public String ShippingDate;
	public String OverDate;
	public String Express;
	public String ExpressCode;
	/**
	 * Stays -1 when the order was built with the no-argument constructor and the field was never
	 * set; through a parcel it keeps whatever value was written.
	 */
	public int OutboundType = -1;   //默认值为 -1

	/**
	 * Leaves every field at its Java default except OutboundType, which keeps its -1 initializer.
	 */
	public MyOrder(){}

	/**
	 * Reads each field in exactly the order writeToParcel writes it, with strings, floats and ints
	 * read by their matching methods. Any field added, removed or reordered on one side must
	 * change here too, or later values are read from the wrong slots and come out wrong.
	 */
	protected MyOrder(Parcel in) {
		AdvancePayment = in.readString();
		BuyerID = in.readString();
		BuyerUserName = in.readString();
		DealPrice = in.readFloat();
		Express = in.readString();
		ExpressCode = in.readString();
		ObjectID = in.readString();
		ObjectIcon = in.readString();
		ObjectName = in.readString();
		OrderID = in.readString();
		OrderStatus = in.readInt();
		OrderTime = in.readString();
		OutboundType = in.readInt();
		PendingPayment = in.readFloat();
		Receiver = in.readString();
		ReceiverAdress = in.readString();
		ReceiverTel = in.readString();
		ShippingDate = in.readString();
        OverDate = in.readString();
		TradingType = in.readInt();
	}

	/**
	 * Returns 0 because the parcel holds only strings and numbers, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the same order the Parcel constructor reads them. For example,
	 * AdvancePayment goes first and TradingType goes last, matching the first and last reads
	 * there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(AdvancePayment);
		dest.writeString(BuyerID);
		dest.writeString(BuyerUserName);
		dest.writeFloat(DealPrice);
		dest.writeString(Express);
		dest.writeString(ExpressCode);
		dest.writeString(ObjectID);
		dest.writeString(ObjectIcon);
		dest.writeString(ObjectName);
		dest.writeString(OrderID);
		dest.writeInt(OrderStatus);
		dest.writeString(OrderTime);
		dest.writeInt(OutboundType);
		dest.writeFloat(PendingPayment);
		dest.writeString(Receiver);
		dest.writeString(ReceiverAdress);
		dest.writeString(ReceiverTel);
		dest.writeString(ShippingDate);
        dest.writeString(OverDate);
		dest.writeInt(TradingType);
	}

	/**
	 * Required static factory that Android uses to unparcel MyOrder objects and to create typed
	 * arrays of them.
	 */
	public static final Creator<MyOrder> CREATOR = new Creator<MyOrder>() {
		@Override
		public MyOrder createFromParcel(Parcel in) {
			return new MyOrder(in);
		}

		@Override
		public MyOrder[] newArray(int size) {
			return new MyOrder[size];
		}
	};
}
