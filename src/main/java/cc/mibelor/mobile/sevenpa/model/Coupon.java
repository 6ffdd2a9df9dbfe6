/*
 * Holds one coupon's fields as the server lists them: the amount as a double, start and end times
 * kept as unparsed text, and a used flag, each set through its setter.
 */
package cc.mibelor.mobile.sevenpa.model;

/**
 * A coupon as the server lists it; times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class Coupon {
    private String userName;
    private double money;
    /**
     * Kept as text here; any comparison with a clock needs the string parsed first in that same
     * format.
     */
    private String startTime;
    private String endTime;
    private boolean used;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean getUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
