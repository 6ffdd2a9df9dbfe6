package cc.mibelor.mobile.sevenpa.model;

/**
 * All four fields, the codes included, are kept as strings.
 */
public class CityModel {
    /**
     * < CODE > 210100 </ CODE > 地市编码（长码）
     * < ID > 141 </ ID > 城市编号（短码）
     * < NAME > 黄石 </ NAME > 城市名称
     * < PROVINCE_CODE > 210000 </ PROVINCE_CODE > 直属省编号
     */
    public String CODE;
    public String ID;
    public String NAME;
    public String PROVINCE_CODE;
}
