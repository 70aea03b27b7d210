package com.garralin.ns.onemap.bdc.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * @Description 不动产查询条件DTO
 */
@Data
public class BdcQueryDTO implements Serializable {
    /**
     * 目录ID
     */
    private String cid;
    /**
     * 宗地坐落
     */
    private String zdzl;
    /**
     * 登记号
     */
    private String djh;
    /**
     * 宗地代码
     */
    private String zddm;
    /**
     * 权利项目名称
     */
    private String xmmc;
    /**
     * 幢号
     */
    private String zrzh;
    /**
     * 逻辑幢号
     */
    private String ljzh;
    /**
     * 不动产单元号
     */
    private String bdcdyh;
    /**
     * 户宗楼(栋)
     */
    private String hzl;
    /**
     * 权利人
     */
    private String qlrxm;
    /**
     * 户号
     */
    private String hh;
    /**
     * 登记类别
     */
    private String djType;
    /**
     * 业务号
     */
    private String ywh;

    /**
     * 位置点类型
     */
    private String pointType;

}
