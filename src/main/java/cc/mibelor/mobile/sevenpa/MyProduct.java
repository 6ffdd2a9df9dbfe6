/*
 * Extends Sobject with a bidder's ID, offered price and offer time, all held as strings.
 */
package cc.mibelor.mobile.sevenpa;

import cc.mibelor.mobile.sevenpa.model.Sobject;

public class MyProduct extends Sobject {
    /**
     * 出价用户ID
     */
    public String BuyerID;

    /**
     * 用户出价
     */
    public String BOffer;

    /**
     * 用户报价时间
     */
    public String BOfferTime;
}
