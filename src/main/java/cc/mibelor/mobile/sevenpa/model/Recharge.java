/*
 * Plain holder for a redirect URL string and a request-parameters string.
 */
package cc.mibelor.mobile.sevenpa.model;

public class Recharge {

	public String RedirectUrl;
	public String RequestParams;
}
