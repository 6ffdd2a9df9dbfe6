/*
 * Plain holder for a boolean isLastVerison flag and a download URL string.
 */
package cc.mibelor.mobile.sevenpa.model;

public class VersionUpdate {
    public boolean isLastVerison;
    public String downUrl;
}
