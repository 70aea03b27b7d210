package com.garralin.ns.zyfx.dto;

import lombok.Data;

import java.util.Date;

/**
 * 已入库条件参数
 */
@Data
public class ShareExDeliveryParams extends PageQureyParam {

    //数据入库类型
    private int type;
    //数据名称
    private String dataName;
    //入库编号
    private String number;
    //交出单位
    private String unit;
    //交出人
    private String person;
    //交出开始时间
    private Date strTime;
    //交出结束时间
    private Date endTime;
    //接收人
    private String receiver;
    //交出单位类型
    private String unitType;
    //交出人电话
    private String phone;
    //项目负责人
    private String projectLeader;
    //项目负责人电话
    private String projectLeaderTel;
    //数据阶段
    private String dataStage;
    //中文摘要
    private String dataSummary;
    //项目名称
    private String project;
    //主管处室
    private String office;
    //数据量大小：最小
    private Double minDataSize;
    //最大
    private Double maxDataSize;
    //数据量：数量
    private Integer quantity;
    //数据量单位
    private String quantityUnit;
    //图件类型
    private String dataType;
    //比例尺
    private String scale;
    //存储路径
    private String savePath;
    //数据年份
    private String belongYear;
    //是否上线综合服务系统
    private String isOnPlatform;
    //备注
    private String remark;
    //交出时间
    private String sTime;
    /**
     * String end of the handover-time range, kept alongside Date endTime. Lombok names the sTime
     * and eTime accessors getSTime and getETime, which Jackson by default maps to JSON keys stime
     * and etime.
     */
    private String eTime;
}
