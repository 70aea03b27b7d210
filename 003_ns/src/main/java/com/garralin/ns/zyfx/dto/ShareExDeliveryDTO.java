/*
 * Row shape filled by queryShareExDeliveryTableData in DataDeliveryMapper. The dataSize field is a
 * boxed Double, so it may be null and needs a null check before any arithmetic.
 */
package com.garralin.ns.zyfx.dto;

import lombok.Data;

import java.util.Date;

/**
 * 已入库汇交记录（表格行）
 */
@Data
public class ShareExDeliveryDTO {
    private String id;
    private Integer type;
    private String number;
    private String dataName;
    private Double dataSize;
    private String unit;
    private String person;
    private String phone;
    private Date time;
    private String receiver;
    private String unitType;
    private String projectLeader;
    private String projectLeaderTel;
    private String dataStage;
    private String dataSummary;
}
