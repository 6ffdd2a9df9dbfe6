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
   /**
    * Raw JSON text; parseSupplierOrgJson turns such text into a SupplierOrg.
    */
   public String SupplierOrgJson;

    /**
     * Any parse failure, including JSON that is not an object, is printed and returns null, so
     * callers must check. Each field falls back to "".
     */
    public static SupplierOrg parseSupplierOrgJson(String json) {
        try{
        	JsonParser parser = new JsonParser();
        	JsonObject jSupplierOrg = parser.parse(json).getAsJsonObject();
        	SupplierOrg user = new SupplierOrg();
        	
        	user.OrgName = Invoker.safeGetString(jSupplierOrg, "OrgName", "");
        	user.OrgAdr = Invoker.safeGetString(jSupplierOrg, "OrgAdr", "");
        	user.OrgTel = Invoker.safeGetString(jSupplierOrg, "OrgTel", "");
        	user.OrgZip = Invoker.safeGetString(jSupplierOrg, "OrgZip", "");
        	return user;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return null;
    }
}
