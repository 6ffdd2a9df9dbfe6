/*
 * Plain record of a contract on an object. ReferencePrice and FloorPrice are primitive floats that
 * default to 0, while most other numeric-looking values, such as PrePrice and the Per fields, are
 * held as strings.
 */
package cc.mibelor.mobile.sevenpa.model;

public class Contra {
    public String ContractID;
    public String ContractNO;
    public String ObjectID;
    public String ObjectName;
    public float ReferencePrice;
    public float FloorPrice;
    public String PrePrice;
    public String PerSupplier;
    public String PerBuyer;
    public String PerParter;
    public String PartPeopleCount;
    public String PartCount;
    public String IsUsed;
    public String AddTime;
    public String AddUser;
    public String UserName;

    public String ExaminationAdress;
    public String ExaminationRemark;
    public String ExaminationResult;
    public String HaveFloorPrice;
    public String PeopleMinNumber;
    /**
     * A boxed Float, unlike the primitive price fields, so it stays null when never set, and
     * unboxing it while null throws NullPointerException.
     */
    public Float StepPrice;
    public String Commission;
    public String ScanCopy;
    public String TradingType;
}
