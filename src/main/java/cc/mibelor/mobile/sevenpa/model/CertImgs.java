/*
 * Empty class with no fields or methods, so it carries no data.
 */
package cc.mibelor.mobile.sevenpa.model;

public class CertImgs {
}
