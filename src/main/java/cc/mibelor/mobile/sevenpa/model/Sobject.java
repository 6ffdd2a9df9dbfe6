package cc.mibelor.mobile.sevenpa.model;

/**
 * CurOffer, FloorPrice and StepPrice are floats and read 0 when unset.
 */
public class Sobject {
    public String ObjectID;//	["商品编号"]
    public String ObjectName;//	["商品名称"]
    public String ObjectNum;//	["商品条码"]
    public int ObjectStatus;//	["状态"]
    public String ObjectIcon;//	["缩略图"]
    public String ObjectType;//	["类型"]
    public String CreateTime;//	["创作时间"]
    public String Hit;//	["点击率，收藏"]
    public String PlanId;//	["计划Id"]
    public String ContractId;//	["合同Id"]
    public String ExhibitionBeginTime;//	["展示开始时间格式：yyyy-mm-dd"]
    public String ExhibitionEndTime;//	["展示结束时间格式：yyyy-mm-dd"]
    public String AuctionBeginTime;//	["拍卖开始时间格式：yyyy-mm-dd"]
    public String AuctionEndTime;//	["拍卖结束时间格式：yyyy-mm-dd"]
    public float CurOffer;//	["最高出价"]
    public String CurBuyer;//	["当前买家"]
    public String RealName;//	["最高报价会员"]
    public float FloorPrice;//	["起拍"]
    public float StepPrice;//	["步价"]
    public String PartPeopleCount;//	["分拍人数"]
    public String PartCount;//	["份数"]
    /**
     * An unset Flow reads 0, the first stage.
     */
    public int Flow;// 流程阶段  预拍中为0  展示中为1  拍卖中为2  结束竞拍为3  结拍为4
    public String ObjectAuthor;//作者
    public int TradeType = 0; //默认为小竞拍 TradeType 0小竞拍 1 大竞拍 2 定拍
}
