/*
 * Maps one row of tb_share4_service_apply_detail, linking one service application to one service
 * along with that grant's administrative-region limit, access token, style ids and vector service
 * types. Fields marked exist=false have no column, so default MyBatis-Plus inserts and updates
 * skip them and reads leave them null.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors, toString, equals and hashCode, and equality covers only this class's
 * fields, including the non-column ones.
 */
@Data
@TableName("tb_share4_service_apply_detail")
@EqualsAndHashCode(callSuper = false)
public class ShareServiceApplyDetail implements Serializable {

    /**
     * Marked as a non-column so the serialization constant is not mapped to a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    @TableId("f_id")
    private String  id;

    /**
     * 服务申请ID
     */
    @TableField("f_applyid")
    private String  applyId;

    /**
     * 服务ID
     */
    @TableField("f_serviceid")
    private String  serviceId;

    /**
     * These service details are not stored with the row and must be set by calling code or a query
     * that returns matching columns.
     */
    @TableField(exist = false)
    private String  serviceOid;

    @TableField(exist = false)
    private String  serviceType;

    @TableField(exist = false)
    private String  serviceName;

    /**
     * The service time is held as a String, so no date pattern or time zone formatting applies to
     * it.
     */
    @TableField(exist = false)
    private String  serviceTime;

    /**
     * 服务分组ID
     */
    @TableField(exist = false)
    private Short serviceGroupid;

    /**
     * 行政区限制
     */
    @TableField("f_xzqlimit")
    private String xzqLimit;

    /**
     * 行政区名称
     */
    @TableField("f_xzqlimitname")
    private String xzqLimitName;

    /**
     * 代理访问地址
     */
    @TableField(exist=false)
    private String proxyUrl;
    
    /**
     * 访问令牌
     */
    @TableField("f_token")
    private String  token;
    
    /**
     * 样式ID
     */
    @TableField("f_styleids")
    private String  styleIds;
    
    /**
     * 矢量服务类型
     */
    @TableField("f_vectorservicetypes")
    private String vectorServiceTypes;
}
