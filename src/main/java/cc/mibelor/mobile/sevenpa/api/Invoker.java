/*
 * Client-side wrappers for the app's JSON HTTP API, plus two helpers that set up an image banner.
 * Each request method collects name/value pairs, wraps the work in an anonymous InvokeImpl, and
 * hands it to impl with the caller's result and progress callbacks, returning impl's int. Inside
 * executeInWorkerThread, most tasks call get (only modifyBuyerInfo uses post) and treat any
 * top-level Success other than 1 as failure, throwing InvokeException with the server text. On
 * success they map Data into model objects: the safeGet helpers read tolerant fields, and direct
 * Gson getters read fields the code requires. The banner helpers fill a ConvenientBanner from
 * ShowImgs and open ImageShowDialogFragment at the tapped position.
 */
package cc.mibelor.mobile.sevenpa.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.mibelor.mobile.sevenpa.BaseActivity;
import cc.mibelor.mobile.sevenpa.ImageShowDialogFragment;
import cc.mibelor.mobile.sevenpa.MyProduct;
import cc.mibelor.mobile.sevenpa.R;
import cc.mibelor.mobile.sevenpa.model.AccountHistory;
import cc.mibelor.mobile.sevenpa.model.AttrList;
import cc.mibelor.mobile.sevenpa.model.BuyItem;
import cc.mibelor.mobile.sevenpa.model.ChujiaObj;
import cc.mibelor.mobile.sevenpa.model.CollectsItem;
import cc.mibelor.mobile.sevenpa.model.Contra;
import cc.mibelor.mobile.sevenpa.model.Message;
import cc.mibelor.mobile.sevenpa.model.MobInfo;
import cc.mibelor.mobile.sevenpa.model.MyAccount;
import cc.mibelor.mobile.sevenpa.model.MyOrder;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.model.Plan;
import cc.mibelor.mobile.sevenpa.model.Recharge;
import cc.mibelor.mobile.sevenpa.model.ShowImgs;
import cc.mibelor.mobile.sevenpa.model.Sobject;
import cc.mibelor.mobile.sevenpa.model.SobjectDetails;
import cc.mibelor.mobile.sevenpa.model.SupplierInfo;
import cc.mibelor.mobile.sevenpa.model.SupplierOrg;
import cc.mibelor.mobile.sevenpa.model.UserInfo;
import cc.mibelor.mobile.sevenpa.model.VersionUpdate;
import cc.mibelor.mobile.sevenpa.widget.BannerHolderView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static-only facade over InvokerBase; nothing here keeps instance state, and every request shares
 * the same Success/Message/Data envelope convention.
 */
public class Invoker extends InvokerBase {
    /**
     * Returns the element's text when the key holds a JSON primitive; a missing key, JSON null,
     * object or array all yield defaultValue. A number such as 12 comes back as "12", and a
     * boolean as "true". obj itself must be non-null, otherwise obj.get throws before any default
     * applies.
     */
    public static String safeGetString(JsonObject obj, String name, String defaultValue) {
        JsonElement e = obj.get(name);
        // Gson's JsonObject.get returns null for an absent key, and JsonNull is not a primitive,
        // so both fall through to the default.
        return e != null && e.isJsonPrimitive() ? e.getAsJsonPrimitive().getAsString() : defaultValue;
    }
    
    /**
     * Reads the primitive as a string and parses it, so numeric strings such as "12.5" and real
     * numbers both work. Unparseable text such as "abc", booleans, missing keys and non-primitives
     * return defaultValue instead of throwing. The catch prints the stack trace, so a bad field
     * only shows in the log.
     */
    public static float safeGetFloat(JsonObject obj, String name, float defaultValue) {
        JsonElement e = obj.get(name);
        if (e != null && e.isJsonPrimitive()) {
            String value = e.getAsJsonPrimitive().getAsString();
            try {
                // Float.valueOf autounboxes to the float return; "1e3" parses to 1000.0 and "NaN"
                // parses to NaN rather than falling back.
                return Float.valueOf(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return defaultValue;
    }
    
    /**
     * Same pattern as safeGetFloat, but for integers: "7" gives 7, while "7.0", "7.5" or an
     * out-of-range "3000000000" fail parsing and return defaultValue.
     */
    public static int safeGetInt(JsonObject obj, String name,int defaultValue) {
    	JsonElement e = obj.get(name);
        if (e != null && e.isJsonPrimitive()) {
            String value = e.getAsJsonPrimitive().getAsString();
            try {
                // Integer.valueOf accepts only plain decimal integer text, which is why a server
                // sending 7.0 for an int field silently falls back to the default.
                return Integer.valueOf(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return defaultValue;
	}
    
    /**
     * Value holder filled by login. register returns a new instance with every field left null, so
     * callers can only rely on these fields after a login result.
     */
    public static class LoginResult {
        public String username;
        public String password;
        public String userId;
        public String userJson;
        public String categoryJson;
    }
    
    //登陆接口
    public static int login(ResultCallback<LoginResult> resultCallback, ProgressCallback progressCallback, final String username, final String password) {
        // The credentials are sent as query parameters through get. The result echoes them back
        // unchanged, alongside the server's user and dictionary JSON.
        return impl(new InvokeImpl<LoginResult>() {
            @Override
            LoginResult executeInWorkerThread() throws Exception {
                Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                params.add(new Pair<String, String>("username", username));
                params.add(new Pair<String, String>("password", password));
                JsonObject r = get("api/user/login", params, this).getAsJsonObject();
                // A missing Success key makes r.get return null and throws a NullPointerException
                // here, which fails the call the same way a server error does, but with no server
                // message.
                if (r.get("Success").getAsInt() != 1)
                    throw new InvokeException(safeGetString(r, "Message", null));
                // Data and its user and dic members are required. A missing one throws, and the
                // whole login fails even when Success was 1.
                JsonObject data = r.get("Data").getAsJsonObject();
                LoginResult result = new LoginResult();
                result.username = username;
                result.password = password;
                // Only UserId is pulled out as a field. If it is absent or non-primitive it
                // becomes "" rather than null, so callers should test for empty.
                result.userId = safeGetString(data.getAsJsonObject("user"), "UserId", "");
                // userJson and categoryJson hold the raw JSON text of the user and dic members,
                // left for callers to parse or store as they need.
                result.userJson = data.get("user").toString();
                result.categoryJson = data.get("dic").toString();
                return result;
            }
        }, resultCallback, progressCallback);
    }
    
    //注册接口
    public static int register(ResultCallback<LoginResult> resultCallback, ProgressCallback progressCallback, final String username, final String password, final String code) {
        // Sends username, password and code, and checks only Success. Nothing from Data is read,
        // so the returned LoginResult is empty.
        return impl(new InvokeImpl<LoginResult>() {
            @Override
            LoginResult executeInWorkerThread() throws Exception {
                Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                params.add(new Pair<String, String>("username", username));
                params.add(new Pair<String, String>("password", password));
                params.add(new Pair<String, String>("code", code));
                JsonObject r = get("Api/User/Register", params, this).getAsJsonObject();
                if (r.get("Success").getAsInt() != 1)
                    throw new InvokeException(safeGetString(r, "Message", null));
                return new LoginResult();
            }
        }, resultCallback, progressCallback);
    }
    
	//获取验证码接口
	public static int getCode(ResultCallback<String> resultCallback, ProgressCallback progressCallback,final String phone) {
		// Requests a code for the given phone, sent under the key username. The response body
		// beyond Success is ignored.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("username", phone));
				JsonObject r = get("Api/User/GetVcode", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				// The returned string is a fixed literal, not server data; success is signalled
				// only by the callback firing without an exception.
				return "d";
			}
		}, resultCallback, progressCallback);
	}
    
	//获取短信验证码接口
	public static int getMCode(ResultCallback<String> resultCallback, ProgressCallback progressCallback,final String phone) {
		// Same flow as getCode, but against the GetMcode path; the return value is the same fixed
		// literal.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("username", phone));
				JsonObject r = get("Api/User/GetMcode", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				return "d";
			}
		}, resultCallback, progressCallback);
	}
	
	//获取标的列表
	public static int getSobjectList(ResultCallback<PagerResult<Sobject>> resultCallback,
			ProgressCallback progressCallback, final String listtype,final String category, final int size, final int page,final String hotsize,final String searchtext) {
		// Fetches one page of items plus an optional hot list. listtype, category, hotsize and
		// searchtext are forwarded verbatim; size and page are turned into decimal strings. For
		// example, size 20 and page 3 send "20" and "3".
		return impl(new InvokeImpl<PagerResult<Sobject>>() {
			@Override
			PagerResult<Sobject> executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("listtype", listtype));
				params.add(new Pair<String, String>("category", category));
				params.add(new Pair<String, String>("size", String.valueOf(size)));
				params.add(new Pair<String, String>("page", String.valueOf(page)));
				params.add(new Pair<String, String>("hotsize", hotsize));
				params.add(new Pair<String, String>("searchtext", searchtext));
				JsonObject r = get("Api/Sobject/PageObjectList", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				// Data must be an object with a ListObject array; if either is absent, the call
				// fails with a Gson or null-pointer exception rather than an empty page.
				JsonObject datas = r.getAsJsonObject("Data");
				JsonArray rows  = datas.get("ListObject").getAsJsonArray();
				PagerResult<Sobject> result = new PagerResult<Sobject>();
				// numRequested keeps the caller's size and numActual the rows returned. For
				// example, asking for 20 and receiving 7 gives 20 and 7, which lets a caller tell
				// a short last page from a full one.
				result.numRequested = size;
				result.numActual = rows.size();
				result.items = new ArrayList<Sobject>();
				
				// hotItems is only created when ListHotObject is present and is an array.
				// Otherwise this method leaves it unassigned, so callers must handle whatever
				// PagerResult holds by default.
				if (datas.has("ListHotObject")) {
					JsonElement hot = datas.get("ListHotObject");
					if (hot.isJsonArray()) {
						JsonArray hots = hot.getAsJsonArray();
						result.hotItems = new ArrayList<Sobject>();
						 // This per-item mapping is the same as the one used for the main rows
						 // below (and largely in getMyProductList); a field added to one needs
						 // adding to the others.
						 for (JsonElement e : hots) {
							 Sobject item = new Sobject();
							 JsonObject o = e.getAsJsonObject();
							 item.AuctionBeginTime = safeGetString(o, "AuctionBeginTime", "");
							 item.AuctionEndTime = safeGetString(o, "AuctionEndTime", "");
							 item.ContractId = safeGetString(o, "ContractId", "");
							 item.CreateTime = safeGetString(o, "CreateTime", "");
							 item.CurBuyer = safeGetString(o, "CurBuyer", "");
							 item.CurOffer = safeGetFloat(o, "CurOffer", 0);
							 item.ExhibitionBeginTime = safeGetString(o, "ExhibitionBeginTime", "");
							 item.ExhibitionEndTime = safeGetString(o, "ExhibitionEndTime", "");
							 item.FloorPrice = safeGetFloat(o, "FloorPrice", 0);
							 item.Flow = safeGetInt(o, "Flow", 0);
							 item.Hit = safeGetString(o, "Hit", "");
							 item.ObjectAuthor = safeGetString(o, "ObjectAuthor", "");
							 item.ObjectID = safeGetString(o, "ObjectID", "");
							 item.ObjectIcon = safeGetString(o, "ObjectIcon", "");
							 item.ObjectName = safeGetString(o, "ObjectName", "");
							 item.ObjectNum = safeGetString(o, "ObjectNum", "");
							 // ObjectStatus and TradeType are read strictly. A hot item missing
							 // either throws and fails the whole request, unlike the other fields,
							 // which fall back to "" or 0.
							 item.ObjectStatus = o.get("ObjectStatus").getAsInt();
							 item.ObjectType = safeGetString(o, "ObjectType", "");
							 item.PartCount = safeGetString(o, "PartCount", "");
							 item.PartPeopleCount = safeGetString(o, "PartPeopleCount", "");
							 item.PlanId = safeGetString(o, "PlanId", "");
							 item.RealName = safeGetString(o, "RealName", "");
							 item.StepPrice = safeGetFloat(o, "StepPrice", 0);
							 item.TradeType = o.get("TradeType").getAsInt();
							 result.hotItems.add(item);
						 }
					}
				}
				 // Main list mapping: every element must be a JSON object, and each Sobject is
				 // appended in server order.
				 for (JsonElement e : rows) {
					 Sobject item = new Sobject();
					 JsonObject o = e.getAsJsonObject();
					 item.AuctionBeginTime = safeGetString(o, "AuctionBeginTime", "");
					 item.AuctionEndTime = safeGetString(o, "AuctionEndTime", "");
					 item.ContractId = safeGetString(o, "ContractId", "");
					 item.CreateTime = safeGetString(o, "CreateTime", "");
					 item.CurBuyer = safeGetString(o, "CurBuyer", "");
					 item.CurOffer = safeGetFloat(o, "CurOffer", 0);
					 item.ExhibitionBeginTime = safeGetString(o, "ExhibitionBeginTime", "");
					 item.ExhibitionEndTime = safeGetString(o, "ExhibitionEndTime", "");
					 item.FloorPrice = safeGetFloat(o, "FloorPrice", 0);
					 item.Flow = safeGetInt(o, "Flow", 0);
					 item.Hit = safeGetString(o, "Hit", "");
					 item.ObjectAuthor = safeGetString(o, "ObjectAuthor", "");
					 item.ObjectID = safeGetString(o, "ObjectID", "");
					 item.ObjectIcon = safeGetString(o, "ObjectIcon", "");
					 item.ObjectName = safeGetString(o, "ObjectName", "");
					 item.ObjectNum = safeGetString(o, "ObjectNum", "");
					 // Strict reads again: one row without ObjectStatus or TradeType aborts the
					 // entire page.
					 item.ObjectStatus = o.get("ObjectStatus").getAsInt();
					 item.ObjectType = safeGetString(o, "ObjectType", "");
					 item.PartCount = safeGetString(o, "PartCount", "");
					 item.PartPeopleCount = safeGetString(o, "PartPeopleCount", "");
					 item.PlanId = safeGetString(o, "PlanId", "");
					 item.RealName = safeGetString(o, "RealName", "");
					 item.StepPrice = safeGetFloat(o, "StepPrice", 0);
					 item.TradeType = o.get("TradeType").getAsInt();
					 result.items.add(item);
				 }
				return result;
			}
		}, resultCallback, progressCallback);
	}
	
	//获取标的分类
	public static int getSobjectType(ResultCallback<String> resultCallback,ProgressCallback progressCallback) {
		// Returns Data serialised back to JSON text rather than parsing it, leaving interpretation
		// to the caller. No request parameters are sent.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				JsonObject r = get("Api/User/GetSobjectType", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				// If Data is absent, r.get returns null and toString throws. A JSON null Data
				// instead returns the text "null".
				JsonElement data = r.get("Data");
				return data.toString();
			}
		}, resultCallback, progressCallback);
	}
	
	//修改密码接口
	public static int UpdatePassword(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String username,final String passold,final String passnew) {
		// Sends the old and new password with the username. On success, returns the server's
		// Message, which is null when the server omits it.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("username", username));
				params.add(new Pair<String, String>("passold", passold));
				params.add(new Pair<String, String>("passnew", passnew));
				JsonObject r = get("Api/User/UpdatePassword", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				return safeGetString(r, "Message", null);
			}
		}, resultCallback, progressCallback);
	}
	
	//忘记密码接口
	public static int forgetPassword(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String username,final String messagecode,final String passold) {
		// The new password travels under the key passold, alongside messagecode. The success value
		// is again the server's Message, or null.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("username", username));
				params.add(new Pair<String, String>("passold", passold));
				params.add(new Pair<String, String>("messagecode", messagecode));
				JsonObject r = get("Api/User/ResetPassword", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				return safeGetString(r, "Message", null);
			}
		}, resultCallback, progressCallback);
	}
	
	//获取标的详情的数据
	public static int getSobjectDetails(ResultCallback<SobjectDetails> resultCallback,ProgressCallback progressCallback,final String sobjectid,final String userid) {
		// Builds a SobjectDetails from several sub-objects of Data: Obj, SupplierInfo, Plan and
		// SupplierOrg are required, Contra and LastBid are optional, and four arrays are required.
		// Any required part that is missing or of the wrong type fails the whole call.
		return impl(new InvokeImpl<SobjectDetails>() {
			@Override
			SobjectDetails executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("sobjectid", sobjectid));
				// The user id is sent under the parameter name shown here; the server side decides
				// whether it is used.
				params.add(new Pair<String, String>("uerid", userid));
				JsonObject r = get("Api/Sobject/GetObjectDetail", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				SobjectDetails result = new SobjectDetails();
				JsonObject datas = r.getAsJsonObject("Data");
				
				// Obj must be present. getAsJsonObject returns null for a missing key, and the
				// first safeGetString on that null throws.
				JsonObject Obj = datas.getAsJsonObject("Obj");
				result.ObjectID = safeGetString(Obj, "ObjectID", "");
				result.ObjectNum = safeGetString(Obj, "ObjectNum", "");
				result.ObjectName = safeGetString(Obj, "ObjectName", "");
				result.ObjectType = safeGetString(Obj, "ObjectType", "");
				result.Object2Code = safeGetString(Obj, "Object2Code", "");
				result.ObjectSourceDesc = safeGetString(Obj, "ObjectSourceDesc", "");
				result.ObjectImgs = safeGetString(Obj, "ObjectImgs", "");
				// ObjectStatus is read strictly from Obj; a missing value aborts the detail load.
				result.ObjectStatus = Obj.get("ObjectStatus").getAsInt();
				result.ObjectIcon = safeGetString(Obj, "ObjectIcon", "");
				result.ObjectAuthor = safeGetString(Obj, "ObjectAuthor", "");
				result.ObjectCertImgs = safeGetString(Obj, "ObjectCertImgs", "");
				result.CreateTime = safeGetString(Obj, "CreateTime", "");
				result.CreateUserID = safeGetString(Obj, "CreateUserID", "");
				result.SupplierID = safeGetString(Obj, "SupplierID", "");
				result.OfflineMan = safeGetString(Obj, "OfflineMan", "");
				result.OfflineTel = safeGetString(Obj, "OfflineTel", "");
				result.ObjectDesc = safeGetString(Obj, "ObjectDesc", "");
				result.Specifications = safeGetString(Obj, "Specifications", "");
				result.SupplierName = safeGetString(Obj, "SupplierName", "");
				// ShareUrl, CountPrePrice, CurMoney and TotalProfit come from the outer Data
				// object, not from Obj, so they must be looked for there when the response shape
				// changes.
				result.ShareUrl = safeGetString(datas, "ShareUrl", "");
				result.CountPrePrice = safeGetFloat(datas, "CountPrePrice", 0);
				// TradeType, like ObjectStatus, is required in Obj.
				result.TradeType = Obj.get("TradeType").getAsInt();
				result.ActionUrl = safeGetString(Obj, "ActionUrl", "");
				result.ContractId = safeGetString(Obj, "ContractId", "");
				result.PlanId = safeGetString(Obj, "PlanId", "");
				result.Hit = safeGetString(Obj, "Hit", "");
				result.Follow = safeGetInt(Obj, "Follow", 0);
				result.CurMoney = safeGetFloat(datas, "CurMoney", 0);
				result.TotalProfit = safeGetString(datas, "TotalProfit", "");
				
				// SupplierInfo has no presence check. If the key is absent, null reaches
				// safeGetString and throws; if it is JSON null, getAsJsonObject throws a
				// ClassCastException.
				JsonObject jSupplierInfo = datas.getAsJsonObject("SupplierInfo");
				SupplierInfo supplierInfo = new SupplierInfo();
				supplierInfo.ID = safeGetString(jSupplierInfo, "ID", "");
				supplierInfo.SupplierType = safeGetString(jSupplierInfo, "SupplierType", "");
				supplierInfo.SupplieLeader = safeGetString(jSupplierInfo, "SupplieLeader", "");
				supplierInfo.CertificateNumb = safeGetString(jSupplierInfo, "CertificateNumb", "");
				supplierInfo.CertificateImg = safeGetString(jSupplierInfo, "CertificateImg", "");
				supplierInfo.CertificateApproval = safeGetString(jSupplierInfo, "CertificateApproval", "");
				supplierInfo.ApprovalDateBegin = safeGetString(jSupplierInfo, "ApprovalDateBegin", "");
				supplierInfo.ApprovalDateEnd = safeGetString(jSupplierInfo, "ApprovalDateEnd", "");
				supplierInfo.IsSave = safeGetString(jSupplierInfo, "IsSave", "");
				supplierInfo.UserName = safeGetString(jSupplierInfo, "UserName", "");
				supplierInfo.Register = safeGetString(jSupplierInfo, "Register", "");
				supplierInfo.RealName = safeGetString(jSupplierInfo, "RealName", "");
				supplierInfo.Tel = safeGetString(jSupplierInfo, "Tel", "");
				supplierInfo.CodeName = safeGetString(jSupplierInfo, "CodeName", "");
				supplierInfo.LockSign = safeGetString(jSupplierInfo, "LockSign", "");
				supplierInfo.BankUserName = safeGetString(jSupplierInfo, "BankUserName", "");
				supplierInfo.BankNumber = safeGetString(jSupplierInfo, "BankNumber", "");
				supplierInfo.BankFullName = safeGetString(jSupplierInfo, "BankFullName", "");
				supplierInfo.Address = safeGetString(jSupplierInfo, "Address", "");
				result.supplierInfo = supplierInfo;
				
				// Plan is required in the same way as SupplierInfo; each field defaults to "" when
				// missing inside the object.
				JsonObject jPlan = datas.getAsJsonObject("Plan");
				Plan planInfo = new Plan();
				planInfo.PlanID = safeGetString(jPlan, "PlanID", "");
				planInfo.ObjectName = safeGetString(jPlan, "ObjectName", "");
				planInfo.ObjectID = safeGetString(jPlan, "ObjectID", "");
				planInfo.ContractID = safeGetString(jPlan, "ContractID", "");
				planInfo.ExhibitionBeginTime = safeGetString(jPlan, "ExhibitionBeginTime", "");
				planInfo.ExhibitionEndTime = safeGetString(jPlan, "ExhibitionEndTime", "");
				planInfo.AuctionBeginTime = safeGetString(jPlan, "AuctionBeginTime", "");
				planInfo.AuctionEndTime = safeGetString(jPlan, "AuctionEndTime", "");
				planInfo.IsUsed = safeGetString(jPlan, "IsUsed", "");
				planInfo.UserName = safeGetString(jPlan, "UserName", "");
				planInfo.AddTime = safeGetString(jPlan, "AddTime", "");
				planInfo.AddUser = safeGetString(jPlan, "AddUser", "");
				result.plan = planInfo;	
				
				// Contra is optional. When the key is absent or null, result.contra is not assigned.
				if(datas.has("Contra"))
				{
					// Past this null check, Contra must be an object; a primitive or array value
					// would make getAsJsonObject throw.
					if(!datas.get("Contra").isJsonNull())
					{
						JsonObject jContra = datas.getAsJsonObject("Contra");
		                Contra contraInfo = new Contra();
						contraInfo.ObjectName = safeGetString(jContra, "ObjectName", "");
						contraInfo.ObjectID = safeGetString(jContra, "ObjectID", "");
						contraInfo.ContractID = safeGetString(jContra, "ContractID", "");
						contraInfo.IsUsed = safeGetString(jContra, "IsUsed", "");
						contraInfo.UserName = safeGetString(jContra, "UserName", "");
						contraInfo.AddTime = safeGetString(jContra, "AddTime", "");
						contraInfo.AddUser = safeGetString(jContra, "AddUser", "");
						contraInfo.ContractNO = safeGetString(jContra, "ContractNO", "");
						contraInfo.ScanCopy = safeGetString(jContra, "ScanCopy", "");
						contraInfo.TradingType = safeGetString(jContra, "TradingType", "");
						contraInfo.PrePrice = safeGetString(jContra, "PrePrice", "");
						contraInfo.StepPrice = safeGetFloat(jContra, "StepPrice", 0);
						contraInfo.PeopleMinNumber = safeGetString(jContra, "PeopleMinNumber", "");
						contraInfo.ExaminationAdress = safeGetString(jContra, "ExaminationAdress", "");
						contraInfo.ExaminationResult = safeGetString(jContra, "ExaminationResult", "");
						contraInfo.ExaminationRemark = safeGetString(jContra, "ExaminationRemark", "");
						contraInfo.FloorPrice = safeGetFloat(jContra, "FloorPrice", 0);
						contraInfo.PerSupplier = safeGetString(jContra, "PerSupplier", "");
						contraInfo.PerBuyer = safeGetString(jContra, "PerBuyer", "");
						contraInfo.PerParter = safeGetString(jContra, "PerParter", "");
						contraInfo.ExaminationRemark = safeGetString(jContra, "ExaminationRemark", "");
						contraInfo.Commission = safeGetString(jContra, "Commission", "");
						contraInfo.ReferencePrice = safeGetFloat(jContra, "ReferencePrice", 0);
						contraInfo.HaveFloorPrice = safeGetString(jContra, "HaveFloorPrice", "");
						contraInfo.PartCount = safeGetString(jContra, "PartCount", "");
						contraInfo.PartPeopleCount = safeGetString(jContra, "PartPeopleCount", "");
						result.contra = contraInfo;
					}
				}
			
				
				// LastBid is optional. When it is absent, null or not an object (for example an
				// empty string), result.LastBid is left unassigned.
				if(datas.has("LastBid") && !datas.get("LastBid").isJsonNull())
				{
					if (datas.get("LastBid").isJsonObject()) {
						JsonObject jLastBid = datas.getAsJsonObject("LastBid");
		                BuyItem buyitem = new BuyItem();
		                buyitem.RecordID = safeGetString(jLastBid, "RecordID", "");
		                buyitem.ObjectID = safeGetString(jLastBid, "ObjectID", "");
		                buyitem.PlanID = safeGetString(jLastBid, "PlanID", "");
		                buyitem.ContractID = safeGetString(jLastBid, "ContractID", "");
		                // Offer and GainsParter are parsed to float, with 0 as the fallback; the
		                // other gain fields stay as strings exactly as sent.
		                buyitem.Offer = safeGetFloat(jLastBid, "Offer", 0);
		                buyitem.OfferTime = safeGetString(jLastBid, "OfferTime", "");
		                buyitem.AddOffer = safeGetString(jLastBid, "AddOffer", "");
		                buyitem.BuyerID = safeGetString(jLastBid, "BuyerID", "");
		                buyitem.IsOkOffer = safeGetString(jLastBid, "IsOkOffer", "");
		                buyitem.PreRecordID = safeGetString(jLastBid, "PreRecordID", "");
		                buyitem.IsLastOffer = safeGetString(jLastBid, "IsLastOffer", "");
		                buyitem.GainsSupplier = safeGetString(jLastBid, "GainsSupplier", "");
		                buyitem.GainsBuyer = safeGetString(jLastBid, "GainsBuyer", "");
		                buyitem.GainsParter = safeGetFloat(jLastBid, "GainsParter", 0);
		                buyitem.GainsCommission = safeGetString(jLastBid, "GainsCommission", "");
		                buyitem.BuyerName = safeGetString(jLastBid, "BuyerName", "");
		                buyitem.TradingType = safeGetString(jLastBid, "TradingType", "");
		                result.LastBid = buyitem;
					}
				}
				
				// SupplierOrg is required; absence throws just as for SupplierInfo and Plan.
				JsonObject jSupplierOrg = datas.getAsJsonObject("SupplierOrg");
				SupplierOrg supplierOrg = new SupplierOrg();
				supplierOrg.OrgName = safeGetString(jSupplierOrg, "OrgName", "");
				supplierOrg.OrgAdr = safeGetString(jSupplierOrg, "OrgAdr", "");
				supplierOrg.OrgTel = safeGetString(jSupplierOrg, "OrgTel", "");
				supplierOrg.OrgZip = safeGetString(jSupplierOrg, "OrgZip", "");
				result.supplierOrg = supplierOrg;
				
				
				
				// ShowImgs, CertImgs, AttrList and TransList must all be arrays in Data; an absent
				// key throws a NullPointerException on get(...).getAsJsonArray().
				JsonArray jShowImgs = datas.get("ShowImgs").getAsJsonArray();
				 for (JsonElement e : jShowImgs) {
					 ShowImgs item = new ShowImgs();
					 JsonObject o = e.getAsJsonObject();
					 item.FileID = safeGetString(o, "FileID", "");
					 item.ToObjectID = safeGetString(o, "ToObjectID", "");
					 item.FileType = safeGetString(o, "FileType", "");
					 item.FilePath = safeGetString(o, "FilePath", "");
					 item.FileName = safeGetString(o, "FileName", "");

					 // Items are appended to lists that the SobjectDetails instance must already
					 // hold; this method never creates them.
					 result.showImgs.add(item);
				 }
				 // CertImgs reuses the ShowImgs type with the same five fields, collected into
				 // certImgses.
				 JsonArray jCertImgs = datas.get("CertImgs").getAsJsonArray();
				 for (JsonElement e : jCertImgs) {
					 ShowImgs item = new ShowImgs();
					 JsonObject o = e.getAsJsonObject();
					 item.FileID = safeGetString(o, "FileID", "");
					 item.ToObjectID = safeGetString(o, "ToObjectID", "");
					 item.FileType = safeGetString(o, "FileType", "");
					 item.FilePath = safeGetString(o, "FilePath", "");
					 item.FileName = safeGetString(o, "FileName", "");

					 result.certImgses.add(item);
				 }
				 // AttrList entries keep Sort as a string; the order stays as the server sent it
				 // and is not sorted here.
				 JsonArray jAttrList = datas.get("AttrList").getAsJsonArray();
				 for (JsonElement e : jAttrList) {
					 AttrList item = new AttrList();
					 JsonObject o = e.getAsJsonObject();
					 item.RID = safeGetString(o, "RID", "");
					 item.ObjectTypeID = safeGetString(o, "ObjectTypeID", "");
					 item.AttributeName = safeGetString(o, "AttributeName", "");
					 item.AttributeCHName = safeGetString(o, "AttributeCHName", "");
					 item.ObjectVal = safeGetString(o, "ObjectVal", "");
					 item.Sort = safeGetString(o, "Sort", "");

					 result.attrLists.add(item);
				 }
				 
				 // TransList uses the same BuyItem mapping as LastBid above; a field change to one
				 // should be mirrored in the other.
				 JsonArray jTransList = datas.get("TransList").getAsJsonArray();
				 for (JsonElement e : jTransList) {
		                BuyItem item = new BuyItem();
		                JsonObject o = e.getAsJsonObject();
		                item.RecordID = safeGetString(o, "RecordID", "");
		                item.ObjectID = safeGetString(o, "ObjectID", "");
		                item.PlanID = safeGetString(o, "PlanID", "");
		                item.ContractID = safeGetString(o, "ContractID", "");
		                item.Offer = safeGetFloat(o, "Offer", 0);
		                item.OfferTime = safeGetString(o, "OfferTime", "");
		                item.AddOffer = safeGetString(o, "AddOffer", "");
		                item.BuyerID = safeGetString(o, "BuyerID", "");
		                item.IsOkOffer = safeGetString(o, "IsOkOffer", "");
		                item.PreRecordID = safeGetString(o, "PreRecordID", "");
		                item.IsLastOffer = safeGetString(o, "IsLastOffer", "");
		                item.GainsSupplier = safeGetString(o, "GainsSupplier", "");
		                item.GainsBuyer = safeGetString(o, "GainsBuyer", "");
		                item.GainsParter = safeGetFloat(o, "GainsParter", 0);
		                item.GainsCommission = safeGetString(o, "GainsCommission", "");
		                item.BuyerName = safeGetString(o, "BuyerName", "");
		                item.TradingType = safeGetString(o, "TradingType", "");
		                result.TransList.add(item);
		            }
			
				return result;
			}
		}, resultCallback, progressCallback);
	}
		
		//点击出价
		public static int onChujiaAction(ResultCallback<ChujiaObj> resultCallback,ProgressCallback progressCallback,final String sobjectid,final float money) 
		{
			// Places a bid of money on sobjectid. On failure, the server's Data carries a numeric
			// FailStatus that is copied onto the thrown exception so callers can branch on it.
			return impl(new InvokeImpl<ChujiaObj>() {
				@Override
				ChujiaObj executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("sobjectid", sobjectid));
					// The float is sent via String.valueOf. For example, 100f goes out as "100.0"
					// and 99.5f as "99.5".
					params.add(new Pair<String, String>("money", String.valueOf(money)));
					ChujiaObj result = new ChujiaObj();
					JsonObject r = get("Api/Sobject/BidObject", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
					{
						// On failure, Data and its FailStatus are required. If the server omits
						// them, a Gson or null-pointer exception escapes instead of the
						// InvokeException, and failStatusCode is never set.
						JsonObject data = r.get("Data").getAsJsonObject();
						result.FailStatus = data.get("FailStatus").getAsInt();
						result.FailMsgInfo = safeGetString(data, "FailMsgInfo", "");
						// The exception message is FailMsgInfo from Data, not the top-level
						// Message, and it is "" when FailMsgInfo is missing.
						InvokeException exception = new InvokeException(result.FailMsgInfo);
						exception.failStatusCode = result.FailStatus;
						throw exception;
					}
					else
					{
						// On success only mes is set; FailStatus and FailMsgInfo keep their field
						// defaults.
						result.mes = safeGetString(r, "Message", null);
					}
						
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//微信测试支付签名
		public static int testWeiXinPay(ResultCallback<String> resultCallback,ProgressCallback progressCallback) {
			// Unlike the other methods, this one passes a full URL instead of a relative API path.
			// It also skips the Success check and returns the whole response object as JSON text.
			return impl(new InvokeImpl<String>() {
				@Override
				String executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					JsonObject r = get("http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android", params, this).getAsJsonObject();
					return r.toString();
				}
			}, resultCallback, progressCallback);
		}
		
		//收藏
		public static int onFavoriteAction(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String sobjectid) {
			// Sends the object id to the Follow path. On success it returns the server's Message,
			// which may be null.
			return impl(new InvokeImpl<String>() {
				@Override
				String executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("sobjectid", sobjectid));
					JsonObject r = get("Api/Sobject/Follow", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					return safeGetString(r, "Message", null);
				}
			}, resultCallback, progressCallback);
		}
		
		//充值
		public static int onPayRecharge(ResultCallback<Recharge> resultCallback,ProgressCallback progressCallback,final String amount,final int payType) {
			// amount is forwarded as the caller's string, while payType becomes decimal text (2
			// becomes "2"). The returned RedirectUrl and RequestParams are plain strings for the
			// caller to act on; either is "" if missing.
			return impl(new InvokeImpl<Recharge>() {
				@Override
				Recharge executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("amount", amount));
					params.add(new Pair<String, String>("payType", String.valueOf(payType)));
					JsonObject r = get("Api/Pay/Recharge", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					Recharge result = new Recharge();
					result.RedirectUrl = safeGetString(data, "RedirectUrl", "");
					result.RequestParams = safeGetString(data, "RequestParams", "");
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//我的收藏列表
		public static int getMyCollectList(ResultCallback<PagerResult<CollectsItem>> resultCallback,
				ProgressCallback progressCallback, final int size, final int page) {
			// Here Data is itself the array of rows, unlike getSobjectList, where rows sit under
			// Data.ListObject.
			return impl(new InvokeImpl<PagerResult<CollectsItem>>() {
				@Override
				PagerResult<CollectsItem> executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("size", String.valueOf(size)));
					params.add(new Pair<String, String>("page", String.valueOf(page)));
					JsonObject r = get("Api/Sobject/MyFollow", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonArray rows  = r.get("Data").getAsJsonArray();
					PagerResult<CollectsItem> result = new PagerResult<CollectsItem>();
					result.numRequested = size;
					result.numActual = rows.size();
					result.items = new ArrayList<CollectsItem>();
					
					for (JsonElement e : rows) {
						CollectsItem item = new CollectsItem();
						JsonObject o = e.getAsJsonObject();
						item.ObjectID = safeGetString(o, "ObjectID", "");
						item.ObjectIcon = safeGetString(o, "ObjectIcon", "");
						item.ObjectName = safeGetString(o, "ObjectName", "");
						item.ID = safeGetString(o, "ID", "");
						item.UserID = safeGetString(o, "UserID", "");
						item.ObjectType = safeGetString(o, "ObjectType", "");
						// TradeType lands in item.type and ObjectStatus in item.status. Both are
						// strict, so one row lacking either fails the page.
						item.type = o.get("TradeType").getAsInt();
						item.status = o.get("ObjectStatus").getAsInt();
						 result.items.add(item);
					 }
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//账户转移记录列表
		public static int getAccountHistoryList(ResultCallback<PagerResult<AccountHistory>> resultCallback,
				ProgressCallback progressCallback, final int size, final int page) {
			// Paged account records; Data must be an array of objects.
			return impl(new InvokeImpl<PagerResult<AccountHistory>>() {
				@Override
				PagerResult<AccountHistory> executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("size", String.valueOf(size)));
					params.add(new Pair<String, String>("page", String.valueOf(page)));
					JsonObject r = get("Api/Pay/MyAccountRecord", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonArray rows  = r.get("Data").getAsJsonArray();
					PagerResult<AccountHistory> result = new PagerResult<AccountHistory>();
					result.numRequested = size;
					result.numActual = rows.size();
					result.items = new ArrayList<AccountHistory>();
					
					for (JsonElement e : rows) {
						AccountHistory item = new AccountHistory();
						JsonObject o = e.getAsJsonObject();
						item.AccountRecordID = safeGetString(o, "AccountRecordID", "");
						item.AddTime = safeGetString(o, "AddTime", "");
						item.AddUser = safeGetString(o, "AddUser", "");
						item.AddUserName = safeGetString(o, "AddUserName", "");
						item.Amount = safeGetString(o, "Amount", "");
						item.BeforeAmount = safeGetString(o, "BeforeAmount", "");
						item.ChangeReson = safeGetString(o, "ChangeReson", "");
						// ChangeType falls back to -1 rather than 0, so an absent or unparseable
						// value can be told apart from a real zero.
						item.ChangeType = safeGetInt(o, "ChangeType", -1);
						item.CurrentAmount = safeGetString(o, "CurrentAmount", "");
						// RealAmount is the only parsed amount; Amount, BeforeAmount and
						// CurrentAmount stay as strings exactly as the server formats them.
						item.RealAmount = safeGetFloat(o, "RealAmount", 0);
						item.RecordID = safeGetString(o, "RecordID", "");
						item.Remarks = safeGetString(o, "Remarks", "");
						item.State = safeGetString(o, "State", "");
						item.UserID = safeGetString(o, "UserID", "");
						item.UserName = safeGetString(o, "UserName", "");
						 result.items.add(item);
					 }
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//消息列表
		public static int getMymessagesList(ResultCallback<PagerResult<Message>> resultCallback,
				ProgressCallback progressCallback, final int size, final int page) {
			// Paged message list with the same envelope and paging fields as the other list
			// methods.
			return impl(new InvokeImpl<PagerResult<Message>>() {
				@Override
				PagerResult<Message> executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("size", String.valueOf(size)));
					params.add(new Pair<String, String>("page", String.valueOf(page)));
					JsonObject r = get("Api/User/MessageList", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonArray rows  = r.get("Data").getAsJsonArray();
					PagerResult<Message> result = new PagerResult<Message>();
					result.numRequested = size;
					result.numActual = rows.size();
					result.items = new ArrayList<Message>();
					
					for (JsonElement e : rows) {
						Message item = new Message();
						JsonObject o = e.getAsJsonObject();
						item.MessageID = safeGetString(o, "MessageID", "");
						item.UsertID = safeGetString(o, "UsertID", "");
						item.MessageContent = safeGetString(o, "MessageContent", "");
						// MessageStauts falls back to -1 when absent or not an integer, as in
						// getMyMessageInfo.
						item.MessageStauts = safeGetInt(o, "MessageStauts", -1);
						item.AddTime = safeGetString(o, "AddTime", "");
						item.ReadTime = safeGetString(o, "ReadTime", "");
						item.RealName = safeGetString(o, "RealName", "");
						result.items.add(item);
					 }
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//我的账户
		public static int getMyAccountInfo(ResultCallback<MyAccount> resultCallback,ProgressCallback progressCallback) {
			// No parameters are sent. The amounts and Volume are kept as strings, with no numeric
			// parsing, and each defaults to "" when missing.
			return impl(new InvokeImpl<MyAccount>() {
				@Override
				MyAccount executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					JsonObject r = get("Api/Pay/MyAccount", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					MyAccount result = new MyAccount();
					result.CurrentAmount = safeGetString(data, "CurrentAmount", "");
					result.FrozenAmount = safeGetString(data, "FrozenAmount", "");
					result.Volume = safeGetString(data, "Volume", "");
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//消息详情
		public static int getMyMessageInfo(ResultCallback<Message> resultCallback,ProgressCallback progressCallback,final String messageid) {
			// Maps one message with the same field set and defaults as each row of
			// getMymessagesList; keep the two in step.
			return impl(new InvokeImpl<Message>() {
				@Override
				Message executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("messageid", messageid));
					JsonObject r = get("Api/User/MessageDetail", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					Message result = new Message();
					result.MessageID = safeGetString(data, "MessageID", "");
					result.UsertID = safeGetString(data, "UsertID", "");
					result.MessageContent = safeGetString(data, "MessageContent", "");
					result.MessageStauts = safeGetInt(data, "MessageStauts", -1);
					result.AddTime = safeGetString(data, "AddTime", "");
					result.ReadTime = safeGetString(data, "ReadTime", "");
					result.RealName = safeGetString(data, "RealName", "");
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//提现
		public static int onPayCash(ResultCallback<ChujiaObj> resultCallback,ProgressCallback progressCallback,final float requestmoney,final String bankusername,final String bankfullname,final String banknumber) 
		{
			// Requests a withdrawal. requestmoney is sent via String.valueOf, so 50.5f goes out as
			// "50.5", together with the three bank fields as given.
			return impl(new InvokeImpl<ChujiaObj>() {
				@Override
				ChujiaObj executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("requestmoney", String.valueOf(requestmoney)));
					params.add(new Pair<String, String>("bankusername", bankusername));
					params.add(new Pair<String, String>("bankfullname", bankfullname));
					params.add(new Pair<String, String>("banknumber", banknumber));
					ChujiaObj result = new ChujiaObj();
					JsonObject r = get("Api/Pay/Cash", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
					{
						// On failure, Data must be an object with FailStatus; FailMsgInfo is
						// stored on result but not carried by the thrown exception.
						JsonObject data = r.get("Data").getAsJsonObject();
						result.FailStatus = data.get("FailStatus").getAsInt();
						result.FailMsgInfo = safeGetString(data, "FailMsgInfo", "");
						// Unlike onChujiaAction, the exception text here is the top-level Message,
						// which can be null, while failStatusCode still carries FailStatus.
						InvokeException exception = new InvokeException(safeGetString(r, "Message", null));
						exception.failStatusCode = result.FailStatus;
						throw exception;
					}
					else
					{
						// On success Data must be a primitive: getAsString throws for an object or
						// a JSON null. A number such as 1 becomes "1".
						result.mes = r.get("Data").getAsString();
					}
						
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
	  //商城系统配置
		public static int getMobInfo(ResultCallback<MobInfo> resultCallback,ProgressCallback progressCallback) {
			// The four text fields and RegProtect default to "" each. SupplierOrg is kept as raw
			// JSON text for the caller to parse.
			return impl(new InvokeImpl<MobInfo>() {
				@Override
				MobInfo executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					JsonObject r = get("Api/System/GetMobInfo", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					MobInfo result = new MobInfo();
					result.MobileForAbout = safeGetString(data, "MobileForAbout", "");
					result.MobileForHelp = safeGetString(data, "MobileForHelp", "");
					result.MobileForRule = safeGetString(data, "MobileForRule", "");
					result.MobileContactTel = safeGetString(data, "MobileContactTel", "");
					result.RegProtect = safeGetString(data, "RegProtect", "");
					// SupplierOrg must be present in Data; a missing key gives null and toString
					// throws, while JSON null yields the text "null".
					JsonElement supplierOrg = data.get("SupplierOrg");
					result.SupplierOrgJson = supplierOrg.toString();
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//安卓新版本更新接口
		public static int getVersionUpdate(ResultCallback<VersionUpdate> resultCallback,ProgressCallback progressCallback,final String version) {
			// Sends a fixed apptype value with the caller's version string, and maps whether it is
			// the latest version plus the download URL.
			return impl(new InvokeImpl<VersionUpdate>() {
				@Override
				VersionUpdate executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("apptype", "2"));
					params.add(new Pair<String, String>("version", version));
					JsonObject r = get("Api/System/GetMobVersion", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					VersionUpdate result = new VersionUpdate();
					// IsLastVerison is required. Gson accepts a JSON boolean or the string
					// "true"/"false"; a missing key throws before downUrl is read.
					result.isLastVerison = data.get("IsLastVerison").getAsBoolean();
					result.downUrl = safeGetString(data, "DownUrl", "");
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		//获取个人信息
		public static int getBuyerInfo(ResultCallback<UserInfo> resultCallback,
				ProgressCallback progressCallback, final String uid) {
			// Fetches one buyer profile by id; all text fields default to "" while AccountStatus
			// is required.
			return impl(new InvokeImpl<UserInfo>() {
				@Override
				UserInfo executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					// uid is already a String, so String.valueOf here resolves to valueOf(Object):
					// a null uid is sent as the four-letter text "null" rather than being omitted.
					params.add(new Pair<String, String>("userid", String.valueOf(uid)));
					JsonObject r = get("Api/User/GetBuyerInfo", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonObject data = r.get("Data").getAsJsonObject();
					UserInfo result = new UserInfo();
					result.UserId = safeGetString(data, "UserId", "");
					result.BuyerType = safeGetString(data, "BuyerType", "");
					result.RealName = safeGetString(data, "RealName", "");
					result.Tel = safeGetString(data, "Tel", "");
					result.QQinfo = safeGetString(data, "QQinfo", "");
					result.Email = safeGetString(data, "Email", "");
					result.Province = safeGetString(data, "Province", "");
					result.Address = safeGetString(data, "Address", "");
					result.ReceiveAddr = safeGetString(data, "ReceiveAddr", "");
					result.ReceiveUser = safeGetString(data, "ReceiveUser", "");
					result.ReceiveTel = safeGetString(data, "ReceiveTel", "");
					result.CertificateNumb = safeGetString(data, "CertificateNumb", "");
					result.CertificateImg = safeGetString(data, "CertificateImg", "");
					result.BankUserName = safeGetString(data, "BankUserName", "");
					result.BankNumber = safeGetString(data, "BankNumber", "");
					result.BankFullName = safeGetString(data, "BankFullName", "");
					// A profile without AccountStatus, or with a non-numeric value, throws and
					// fails the whole call.
					result.AccountStatus = data.get("AccountStatus").getAsInt();
					return result;
				}
			}, resultCallback, progressCallback);
		}
	   
	  //修改个人信息		  
		public static int modifyBuyerInfo(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String UserId,final String BuyerType,final String RealName,final String Tel, 
				 final String QQinfo,final String Email,final String Province,final String Address, 
				 final String ReceiveAddr,final String ReceiveUser,final String ReceiveTel,
				 final String CertificateNumb,final String CertificateImg,
				 final String BankUserName,final String BankNumber,final String BankFullName) {
			// Posts only the fields that are non-empty: TextUtils.isEmpty treats null and ""
			// alike. As a result, a blank value can never be sent to clear a field through this
			// method.
			return impl(new InvokeImpl<String>() {
				@Override
				String executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					if (!TextUtils.isEmpty(UserId)) 
						 params.add(new Pair<String, String>("UserId", UserId));
					if (!TextUtils.isEmpty(BuyerType)) 
						params.add(new Pair<String, String>("BuyerType", BuyerType));
					if (!TextUtils.isEmpty(RealName)) 
						params.add(new Pair<String, String>("RealName", RealName));
					if (!TextUtils.isEmpty(Tel)) 
						params.add(new Pair<String, String>("Tel", Tel));
					if (!TextUtils.isEmpty(QQinfo)) 
						params.add(new Pair<String, String>("QQinfo", QQinfo));
					if (!TextUtils.isEmpty(Email)) 
						params.add(new Pair<String, String>("Email", Email));
					if (!TextUtils.isEmpty(Province)) 
						params.add(new Pair<String, String>("Province", Province));
					if (!TextUtils.isEmpty(Address)) 
						params.add(new Pair<String, String>("Address", Address));
					if (!TextUtils.isEmpty(ReceiveAddr)) 
						params.add(new Pair<String, String>("ReceiveAddr", ReceiveAddr));
					if (!TextUtils.isEmpty(ReceiveUser)) 
						params.add(new Pair<String, String>("ReceiveUser", ReceiveUser));
					if (!TextUtils.isEmpty(ReceiveTel)) 
						params.add(new Pair<String, String>("ReceiveTel", ReceiveTel));
					if (!TextUtils.isEmpty(CertificateNumb)) 
						params.add(new Pair<String, String>("CertificateNumb", CertificateNumb));
					if (!TextUtils.isEmpty(CertificateImg)) 
						params.add(new Pair<String, String>("CertificateImg", CertificateImg));
					if (!TextUtils.isEmpty(BankUserName)) 
						params.add(new Pair<String, String>("BankUserName", BankUserName));
					if (!TextUtils.isEmpty(BankNumber)) 
						params.add(new Pair<String, String>("BankNumber", BankNumber));
					if (!TextUtils.isEmpty(BankFullName)) 
						params.add(new Pair<String, String>("BankFullName", BankFullName));
					// This is the only call that uses post; the rest go through get.
					JsonObject r = post("Api/User/ModifyBuyerInfo", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					
					// On success it returns Message, falling back to "" (not null, as most other
					// methods do).
					return safeGetString(r, "Message", "");
				}
			}, resultCallback, progressCallback);
		}
		
	   //我的订单列表
		public static int getMyOrderList(ResultCallback<PagerResult<MyOrder>> resultCallback,
				ProgressCallback progressCallback, final int size, final int page) {
			// Always sends an empty status value along with size and page, then maps each order
			// row.
			return impl(new InvokeImpl<PagerResult<MyOrder>>() {
				@Override
				PagerResult<MyOrder> executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("status", "" ));
					params.add(new Pair<String, String>("size", String.valueOf(size)));
					params.add(new Pair<String, String>("page", String.valueOf(page)));
					JsonObject r = get("Api/Sobject/MyOrders", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonArray rows  = r.get("Data").getAsJsonArray();
					PagerResult<MyOrder> result = new PagerResult<MyOrder>();
					result.numRequested = size;
					result.numActual = rows.size();
					result.items = new ArrayList<MyOrder>();
					
					for (JsonElement e : rows) {
						 MyOrder item = new MyOrder();
						 JsonObject o = e.getAsJsonObject();
						 item.AdvancePayment = safeGetString(o, "AdvancePayment", "");
						 item.BuyerID = safeGetString(o, "BuyerID", "");
						 item.BuyerUserName = safeGetString(o, "BuyerUserName", "");
						 // DealPrice and PendingPayment use getAsFloat directly, so they must be
						 // present and numeric (a numeric string such as "12.5" also parses);
						 // OrderStatus and TradingType are strict ints.
						 item.DealPrice = o.get("DealPrice").getAsFloat();
						 item.Express = safeGetString(o, "Express", "");
						 item.ExpressCode = safeGetString(o, "ExpressCode", "");
						 item.ObjectID = safeGetString(o, "ObjectID", "");
						 item.ObjectIcon = safeGetString(o, "ObjectIcon", "");
						 item.ObjectName = safeGetString(o, "ObjectName", "");
						 item.OrderID = safeGetString(o, "OrderID", "");
						 item.OrderTime = safeGetString(o, "OrderTime", "");
						 item.Receiver = safeGetString(o, "Receiver", "");
						 item.ReceiverAdress = safeGetString(o, "ReceiverAdress", "");
						 item.ReceiverTel = safeGetString(o, "ReceiverTel", "");
						 item.ShippingDate = safeGetString(o, "ShippingDate", "");
						 item.OverDate = safeGetString(o, "OverDate", "");
						 item.OrderStatus = o.get("OrderStatus").getAsInt();
						 item.TradingType = o.get("TradingType").getAsInt();
						 // OutboundType is the one optional numeric field: when it is absent or
						 // null, item.OutboundType keeps its default from MyOrder.
						 if(o.has("OutboundType") && !o.get("OutboundType").isJsonNull())
						 {
							 item.OutboundType = o.get("OutboundType").getAsInt();
						 }
						 item.PendingPayment = o.get("PendingPayment").getAsFloat();
						 result.items.add(item);
					 }
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
		 //我的商品列表
		public static int getMyProductList(ResultCallback<PagerResult<MyProduct>> resultCallback,
				ProgressCallback progressCallback, final int size, final int page) {
			// Same request shape as getMyOrderList, with an empty status, against the MySobjects
			// path; rows map to MyProduct.
			return impl(new InvokeImpl<PagerResult<MyProduct>>() {
				@Override
				PagerResult<MyProduct> executeInWorkerThread() throws Exception {
					Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
					params.add(new Pair<String, String>("status", "" ));
					params.add(new Pair<String, String>("size", String.valueOf(size)));
					params.add(new Pair<String, String>("page", String.valueOf(page)));
					JsonObject r = get("Api/Sobject/MySobjects", params, this).getAsJsonObject();
					if (r.get("Success").getAsInt() != 1)
						throw new InvokeException(safeGetString(r, "Message", null));
					JsonArray rows  = r.get("Data").getAsJsonArray();
					PagerResult<MyProduct> result = new PagerResult<MyProduct>();
					result.numRequested = size;
					result.numActual = rows.size();
					result.items = new ArrayList<MyProduct>();
					
					for (JsonElement e : rows) {
						MyProduct item = new MyProduct();
						 JsonObject o = e.getAsJsonObject();
						 // Field mapping copies the Sobject mapping in getSobjectList and adds
						 // three buyer/offer fields at the end; keep them consistent.
						 item.AuctionBeginTime = safeGetString(o, "AuctionBeginTime", "");
						 item.AuctionEndTime = safeGetString(o, "AuctionEndTime", "");
						 item.ContractId = safeGetString(o, "ContractId", "");
						 item.CreateTime = safeGetString(o, "CreateTime", "");
						 item.CurBuyer = safeGetString(o, "CurBuyer", "");
						 item.CurOffer = safeGetFloat(o, "CurOffer", 0);
						 item.ExhibitionBeginTime = safeGetString(o, "ExhibitionBeginTime", "");
						 item.ExhibitionEndTime = safeGetString(o, "ExhibitionEndTime", "");
						 item.FloorPrice = safeGetFloat(o, "FloorPrice", 0);
						 item.Flow = safeGetInt(o, "Flow", 0);
						 item.Hit = safeGetString(o, "Hit", "");
						 item.ObjectAuthor = safeGetString(o, "ObjectAuthor", "");
						 item.ObjectID = safeGetString(o, "ObjectID", "");
						 item.ObjectIcon = safeGetString(o, "ObjectIcon", "");
						 item.ObjectName = safeGetString(o, "ObjectName", "");
						 item.ObjectNum = safeGetString(o, "ObjectNum", "");
						 // ObjectStatus and TradeType are strict here too; a row lacking either
						 // fails the page.
						 item.ObjectStatus = o.get("ObjectStatus").getAsInt();
						 item.ObjectType = safeGetString(o, "ObjectType", "");
						 item.PartCount = safeGetString(o, "PartCount", "");
						 item.PartPeopleCount = safeGetString(o, "PartPeopleCount", "");
						 item.PlanId = safeGetString(o, "PlanId", "");
						 item.RealName = safeGetString(o, "RealName", "");
						 item.StepPrice = safeGetFloat(o, "StepPrice", 0);
						 item.TradeType = o.get("TradeType").getAsInt();
						 item.BuyerID = safeGetString(o, "BuyerID", "");
						 item.BOffer = safeGetString(o, "BOffer", "");
						 item.BOfferTime = safeGetString(o, "BOfferTime", "");
						 result.items.add(item);
					 }
					return result;
				}
			}, resultCallback, progressCallback);
		}
		
	//轮播图（点击查看大图）
    public static void CreateFrameHeaderView(final Activity context, final ConvenientBanner convenientBanner,
        		final List<ShowImgs> banners) {

    	
        // A null argument makes the method return silently without touching the banner. An empty
        // list passes this guard and reaches the non-looping branch below.
        if (context == null || convenientBanner == null || banners == null) {
            return;
        }
		// imageurls is a snapshot of FilePath in banner order, so the click position indexes
		// straight into it; later changes to banners are not reflected in the dialog.
		final ArrayList<String> imageurls = new ArrayList<String>();
		for (ShowImgs imgs : banners) {
			imageurls.add(imgs.FilePath);
		}
        // Height is the screen width times a fixed factor, truncated by the int cast. For example,
        // a width of 1080 gives 838.8, so the height is 838.
        int height = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.7766666666666666);
        // FrameLayout params: the banner's parent must be a FrameLayout here; CreateHeaderView is
        // the LinearLayout counterpart.
        convenientBanner.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height));

        // Each page gets a fresh BannerHolderView, and the ShowImgs list itself is handed to the
        // banner as its data.
        convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                }, banners).setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// Taps open the viewer only when context is a BaseActivity, because a
						// support FragmentManager is needed; in any other Activity a tap does
						// nothing.
						if (context instanceof BaseActivity) {
							BaseActivity activity = (BaseActivity) context;
							ImageShowDialogFragment dialog = ImageShowDialogFragment.newInstance(imageurls, position);
						       dialog.show(activity.getSupportFragmentManager(), "imageshow");
						}
					}
		});
        // Indicators, looping and auto-turning apply only with two or more images; one or zero
        // images gives a static, non-looping banner.
        if (banners.size() > 1) {
            convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator2, R.drawable.ic_page_indicator_focused2});
            convenientBanner.setCanLoop(true);
            // The interval is 300000 * 10, computed in int as 3,000,000 and then widened to long
            // by the 1L factor.
            convenientBanner.startTurning(300000 * 10 * 1L);
        } else {
            convenientBanner.setCanLoop(false);
        }
    }
    
    //轮播图（点击查看大图）
	public static void CreateHeaderView(final Activity context, final ConvenientBanner convenientBanner,
			final List<ShowImgs> banners) {
		// Null guard as in CreateFrameHeaderView; nothing is configured when any argument is null.
		if (context == null || convenientBanner == null || banners == null) {
			return;
		}
		// The URL snapshot keeps the same order as banners, so the position in the tap handler
		// maps to the same image.
		final ArrayList<String> imageurls = new ArrayList<String>();
		for (ShowImgs imgs : banners) {
			imageurls.add(imgs.FilePath);
		}
		// Same height rule: a 720-pixel-wide screen gives 559.2, truncated to 559.
		int height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7766666666666666);
		// LinearLayout params: the banner's parent must be a LinearLayout. Otherwise use
		// CreateFrameHeaderView.
		convenientBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
			@Override
			public BannerHolderView createHolder() {
				return new BannerHolderView();
			}
		}, banners).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// As in the frame variant, only a BaseActivity can show the dialog; other
				// activities ignore the tap.
				if (context instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) context;
					ImageShowDialogFragment dialog = ImageShowDialogFragment.newInstance(imageurls, position);
					dialog.show(activity.getSupportFragmentManager(), "imageshow");
				}
			}
		});
		if (banners.size() > 1) {
			// Same flow as CreateFrameHeaderView, apart from the layout params type and these
			// indicator drawables.
			convenientBanner.setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });
			convenientBanner.setCanLoop(true);
			// Same auto-turning interval as the frame variant: 3,000,000 after the long widening.
			convenientBanner.startTurning(300000 * 10 * 1L);
		} else {
			// With a single image or none, looping is turned off and no page indicator or turning
			// is set up.
			convenientBanner.setCanLoop(false);
		}
	}
	
	//确认订单
	public static int onSureOrder(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String id,final int type,final String name,final String tel,final String addr)
	{
		 
		// Sends orderId and type, then name, tel and addr only when non-empty. The success value
		// is Data as a string, so Data must be a JSON primitive.
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				// String.valueOf on the String id turns a null id into the text "null" instead of
				// dropping the parameter; type 3 goes out as "3".
				params.add(new Pair<String, String>("orderId", String.valueOf(id)));
				params.add(new Pair<String, String>("type", String.valueOf(type)));
				if (!TextUtils.isEmpty(name)) 
					 params.add(new Pair<String, String>("name", name));
				if (!TextUtils.isEmpty(tel)) 
					 params.add(new Pair<String, String>("tel", tel));
				if (!TextUtils.isEmpty(addr)) 
					 params.add(new Pair<String, String>("addr", addr));
				JsonObject r = get("Api/Sobject/SureOrder", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				// If Data is an object or a JSON null, getAsString throws after a successful
				// server reply, and the caller receives an error.
				return r.get("Data").getAsString();
			}
		}, resultCallback, progressCallback);
	}
	
	//获取订单
	public static int onGetOrder(ResultCallback<String> resultCallback,ProgressCallback progressCallback,final String id)
	{
		// Fetches an order by id and returns Data as text; like onSureOrder, Data must be a
		// primitive, and a null id is sent as "null".
		return impl(new InvokeImpl<String>() {
			@Override
			String executeInWorkerThread() throws Exception {
				Collection<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
				params.add(new Pair<String, String>("orderId", String.valueOf(id)));
				JsonObject r = get("Api/Sobject/GetOrder", params, this).getAsJsonObject();
				if (r.get("Success").getAsInt() != 1)
					throw new InvokeException(safeGetString(r, "Message", null));
				return r.get("Data").getAsString();
			}
		}, resultCallback, progressCallback);
	}
	
}
