package cc.mibelor.mobile.sevenpa.model;

import java.util.ArrayList;

/**
 * The lists start empty, while LastBid, contra, plan, supplierOrg and supplierInfo start null
 * until filled.
 */
public class SobjectDetails {
    /*Object*/
    public String ObjectID;//	["商品编号"]
    public String ObjectName;//	["商品名称"]
    public String Object2Code;//	["批文编码"]
    public String ObjectAuthor;//	["作者"]
    public String ObjectNum;//	["商品条码"]
    public String OfflineTel;//	["线下联系电话"]
    public String OfflineMan;//	["线下联系人"]
    public String ObjectDesc;//	["商品描述"]
    public String ObjectImgs;//	["中图"]
    public String ObjectType;//	["类型"]
    public int ObjectStatus;//	["状态"]
    public String ActionUrl;//	["关联链接"]
    public String ObjectSourceDesc;//	["来源描述"]
    public String ObjectIcon;//	["缩略图"]
    public String ObjectCertImgs;//	["证书中图"]
    public String CreateTime;//	["创作时间"]
    public String CreateUserID;//	["供应商编号"]
    public String Hit;//	["点击率"]
    public String ShareUrl;//	["分享链接"]
    public String PlanId;//	["计划Id"]
    public String ContractId;//	["合同Id"]
    /**
     * Primitive float, so it reads 0 when no price was set.
     */
    public float CurMoney;//	["最高出价"]
    public String TotalProfit;//	["总利润"]
    public String SupplierID;//	["供应商编号"]
    public String SupplierName;//	["供应商名称"]
    /**
     * An unset TradeType reads 0, the first listed type.
     */
    public int TradeType; //0 小竞拍1大竞拍2定拍
    public float CountPrePrice;//	["总预算"]
    /**
     * Numeric flag; reads 0 when unset.
     */
    public int Follow; //是否已经关注了
    public String Specifications; // 商品规格


    /*showImgs*/
    public ArrayList<ShowImgs> showImgs = new ArrayList<>();
    /*certImgs*/
    public ArrayList<ShowImgs> certImgses = new ArrayList<>();

    /*attrList*/
    public ArrayList<AttrList> attrLists = new ArrayList<>();

    /*TransList*/
    public BuyItem LastBid;
    public ArrayList<BuyItem> TransList = new ArrayList<>();

    /*contra*/
    public Contra contra;

    /*plan*/
    public Plan plan;

    /*supplierOrg*/
    public SupplierOrg supplierOrg;

    /*supplierInfo*/
    public SupplierInfo supplierInfo;
}
