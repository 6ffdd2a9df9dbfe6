/*
 * Plain holder for one named attribute of an object, with every field a string.
 */
package cc.mibelor.mobile.sevenpa.model;

public class AttrList {
    public String RID;
    public String AttributeName;
    public String AttributeCHName;
    public String ObjectVal;
    public String Sort;
    public String ObjectTypeID;
}
