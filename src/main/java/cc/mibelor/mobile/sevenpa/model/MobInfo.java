/*
 * Holds several text settings as public strings, plus a static helper that builds a SupplierOrg
 * from a JSON object string.
 */
package cc.mibelor.mobile.sevenpa.model;

import cc.mibelor.mobile.sevenpa.api.Invoker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MobInfo {
    public String MobileForRule;
    public String MobileForHelp;
    public String MobileForAbout;
    public String MobileContactTel;
   public String RegProtect;
   public String SupplierOrgJson;

    /**
     * Parses the text, requires the top level to be a JSON object, and reads OrgName, OrgAdr,
     * OrgTel and OrgZip through Invoker.safeGetString with an empty-string third argument. Any
     * exception, such as malformed text or a top-level array, is printed and the method returns
     * null, so callers must check the result for null.
     */
    public static SupplierOrg parseSupplierOrgJson(String json) {
        try{
        	JsonParser parser = new JsonParser();
        	JsonObject jSupplierOrg = parser.parse(json).getAsJsonObject();
        	SupplierOrg supplierOrg = new SupplierOrg();
        	
        	supplierOrg.OrgName = Invoker.safeGetString(jSupplierOrg, "OrgName", "");
        	supplierOrg.OrgAdr = Invoker.safeGetString(jSupplierOrg, "OrgAdr", "");
        	supplierOrg.OrgTel = Invoker.safeGetString(jSupplierOrg, "OrgTel", "");
        	supplierOrg.OrgZip = Invoker.safeGetString(jSupplierOrg, "OrgZip", "");
        	return supplierOrg;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return null;
    }
}
