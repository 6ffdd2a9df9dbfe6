/*
 * Plain holder for one file's id, path, type and name, plus a ToObjectID string.
 */
package cc.mibelor.mobile.sevenpa.model;

public class ShowImgs {
    public String FileID;
    public String FilePath;
    public String FileType;
    public String ToObjectID;
    public String FileName;
}
