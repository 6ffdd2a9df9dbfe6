/*
 * Plain record of one collected object, with string ids and name fields and two integer fields,
 * type and status.
 */
package cc.mibelor.mobile.sevenpa.model;

public class CollectsItem {
    public String ID;
    public String ObjectID;
    public String ObjectName;
    public String ObjectIcon;
    public String ObjectType;
    public String UserID;
    public int type;
    public int status;
}
