/*
 * Plain holder for a district's code, id and name, plus the code of its city, all as strings.
 */
package cc.mibelor.mobile.sevenpa.model;

public class DistrictModel {

    /**
     * CODE:5111081020004001
     * NAME: 大碾坊村民委员会
     * ID: 4001
     * CITY_CODE: 511108
     */

    public String CODE;
    public String ID;
    public String NAME;
    public String CITY_CODE;

}
