/*
 * Maps each row of tb_share_service_params to one Java object through MyBatis-Plus, with each
 * field bound to its column by annotation. Lombok generates accessors, a builder and both
 * constructors. On insert, MyBatis-Plus fills a null id with a generated value because of
 * ASSIGN_ID, so callers may leave it unset.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务参数表对应实体
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_share_service_params")
public class RestServiceParam implements Serializable {

	/**
	 * Marked as not a column so MyBatis-Plus leaves it out of generated SQL. Changing the number
	 * makes previously serialized instances fail to deserialize.
	 */
	@TableField(exist = false)
	private static final long serialVersionUID = 5428043502625029580L;

	/**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 服务ID
     */
    @TableField(value = "f_serviceid ")
    private String serviceId;

    /**
     * 参数名称
     */
    @TableField(value = "f_name")
    private String name;

    /**
     * 参数别名
     */
    @TableField(value = "f_aliasname")
    private String aliasName;

    /**
     * 参数类型
     */
    @TableField(value = "f_type")
    private Integer type;

    /**
     * 参数方向
     */
    @TableField(value = "f_direction")
    private Integer direction;

    /**
     * 是否必须
     */
    @TableField(value = "f_required")
    private Short required;

    /**
     * 描述
     */
    @TableField(value = "f_desc")
    private String desc;

    /**
     * 默认值
     */
    @TableField(value = "f_default")
    private String defaultValue;

    /**
     * 排序
     */
    @TableField(value = "f_order")
    private Integer order;
}
