/*
 * Plain record of a plan that links an object and a contract, with exhibition and auction begin
 * and end times kept as strings.
 */
package cc.mibelor.mobile.sevenpa.model;

public class Plan {

    public String PlanID;
    public String ObjectID;
    public String ObjectName;
    public String ContractID;
    public String ExhibitionBeginTime;
    public String ExhibitionEndTime;
    public String AuctionBeginTime;
    public String AuctionEndTime;
    public String IsUsed;
    public String AddUser;
    public String UserName;
    public String AddTime;

}
