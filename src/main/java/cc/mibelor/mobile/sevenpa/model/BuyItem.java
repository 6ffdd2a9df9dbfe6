/*
 * Plain record of one offer on an object: Offer and GainsParter are floats, and every other field,
 * including the IsLastOffer and IsOkOffer flags, is a string.
 */
package cc.mibelor.mobile.sevenpa.model;

public class BuyItem {
    public String RecordID;
    public String ObjectID;
    public String BuyerID;
    public String BuyerName;
    public String OfferTime;
    public float Offer;
    public String AddOffer;
    public String PreRecordID;
    public String ContractID;
    public String PlanID;
    public String GainsBuyer;
    public String GainsSupplier;
    public float GainsParter;
    public String GainsCommission;
    public String TradingType;
    public String IsLastOffer;
    public String IsOkOffer;
}
