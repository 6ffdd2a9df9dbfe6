/*
 * Plain record of one message: its id, integer status, content, add and read times, and names.
 */
package cc.mibelor.mobile.sevenpa.model;

public class Message {
    public String MessageID;
    public int MessageStauts;
    public String MessageContent;
    public String AddTime;
    public String ReadTime;
    public String RealName;
    public String UsertID;
}
