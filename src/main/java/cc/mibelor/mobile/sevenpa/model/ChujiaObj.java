/*
 * Plain holder for a message string, an integer failure status and its failure text.
 */
package cc.mibelor.mobile.sevenpa.model;

public class ChujiaObj {
    public String mes;
    public int FailStatus;
    public String FailMsgInfo;
}
