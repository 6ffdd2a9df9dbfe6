/*
 * Plain holder for a province's id, name and code, all strings.
 */
package cc.mibelor.mobile.sevenpa.model;

public class ProvinceModel {

    /**
     * "ID": "100000",
     * "NAME": "中国",
     * "CODE": "1000000000",
     */

    public String ID;
    public String NAME;
    public String CODE;

}
