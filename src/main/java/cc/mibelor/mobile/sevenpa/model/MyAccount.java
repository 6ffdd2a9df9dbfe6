/*
 * Plain holder for three account amounts, kept as strings rather than numbers.
 */
package cc.mibelor.mobile.sevenpa.model;

public class MyAccount {

    public String Volume;
    public String CurrentAmount; // 可用余额
    public String FrozenAmount;
}
