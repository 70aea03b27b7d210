/*
 * MyBatis-Plus entity for the hidden_point table, keyed by the hiddenPoint field through @TableId,
 * so selectById and updateById use it as the key. Besides location and area fields, it carries
 * threat descriptions, a cancellation flag with its reason and time, and a creation time.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("hidden_point")
public class HiddenPointPo {
    @TableId
    private String hiddenPoint;
    private String areaCode;
    private String cancelReason;
    private String cancelTime;
    private String city;
    private String county;
    private String hiddenPointName;
    private String hiddenPointType;
    private String hiddenPointUid;
    private Integer isCancel;
    private Double lat;
    private Double lon;
    private String position;
    private String threatPopulation;
    private String threatProperty;
    private String status;
    private Date createTime;
}
