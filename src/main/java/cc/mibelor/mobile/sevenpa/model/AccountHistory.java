/*
 * Plain record of one account balance change, with most values kept as strings and only RealAmount
 * as a float; ChangeType starts at -1 until a value is assigned.
 */
package cc.mibelor.mobile.sevenpa.model;

public class AccountHistory {

    public String AccountRecordID;
    public String UserID;
    public String UserName;
    public String RealName;
    public String BeforeAmount;
    public String CurrentAmount;
    public String AddUserName;
    public String AddUser;
    public String AddTime;
    public String Amount;
    public int ChangeType = -1;
    public String State;
    public String ChangeReson;
    public String RecordID;
    public float RealAmount;
    public String Remarks;
}
