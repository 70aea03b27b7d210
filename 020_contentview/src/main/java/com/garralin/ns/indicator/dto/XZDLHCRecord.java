/*
 * Holds one parcel row of the land-class check: a total and one running sum per first-level class,
 * all starting at 0 and fed by addDlmj.
 */
package com.garralin.ns.indicator.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 现状地类核查结果行：地块的合计面积与各一级地类面积（公顷）
 */
@Data
public class XZDLHCRecord {

    private Integer num;

    private String dkmc;

    //合计
    private Double hj = 0d;
    //00 湿地
    private Double sd = 0d;
    //01 耕地
    private Double gd = 0d;
    //02 种植园用地
    private Double zzy = 0d;
    //03 林地
    private Double ld = 0d;
    //04 草地
    private Double cd = 0d;
    //05 商业服务业用地
    private Double syfwy = 0d;
    //06 工矿用地
    private Double gky = 0d;
    //07 住宅用地
    private Double zzyd = 0d;
    //08 公共管理与公共服务用地
    private Double ggfw = 0d;
    //09 特殊用地
    private Double tsyd = 0d;
    //10 交通运输用地
    private Double jtys = 0d;
    //11 水域及水利设施用地
    private Double sy = 0d;
    //12 其他土地
    private Double qt = 0d;

    /**
     * 按地类编码的前两位（一级地类）累加面积，同时计入合计
     */
    public void addDlmj(String dlbm, double dlmj) {
        hj = add(hj, dlmj);
        // Codes shorter than two characters are switched on whole. Anything outside 00 to 11, such
        // as 12 or a one-character code, goes to qt. dlbm must not be null.
        String code = dlbm.length() >= 2 ? dlbm.substring(0, 2) : dlbm;
        switch (code) {
            case "00": sd = add(sd, dlmj); break;
            case "01": gd = add(gd, dlmj); break;
            case "02": zzy = add(zzy, dlmj); break;
            case "03": ld = add(ld, dlmj); break;
            case "04": cd = add(cd, dlmj); break;
            case "05": syfwy = add(syfwy, dlmj); break;
            case "06": gky = add(gky, dlmj); break;
            case "07": zzyd = add(zzyd, dlmj); break;
            case "08": ggfw = add(ggfw, dlmj); break;
            case "09": tsyd = add(tsyd, dlmj); break;
            case "10": jtys = add(jtys, dlmj); break;
            case "11": sy = add(sy, dlmj); break;
            default: qt = add(qt, dlmj);
        }
    }

    /**
     * Adds through BigDecimal built from each double's decimal string, so 0.1 plus 0.2 gives 0.3
     * instead of 0.30000000000000004.
     */
    private static Double add(Double sum, double value) {
        return BigDecimal.valueOf(sum).add(BigDecimal.valueOf(value)).doubleValue();
    }
}
