/*
 * Maps one row of table tb_matter_platform, which binds a third-party platform matter to its
 * display details (title, icon, jump address), form type, integration method and accept channel,
 * and to one tb_matter_approve record via approveId. Lombok generates the accessors, builder and
 * both constructors, and MyBatis-Plus uses the field names for column mapping.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 事项-第三方平台事项关系表
 * </p>
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel(value = "tb_matter_platform")
@TableName("tb_matter_platform")
public class Platform implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills this id with a generated UUID string on insert when it
     * is unset, so callers need not supply one.
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;
    /**
     * 第三方平台事项 编码
     */
    private String platformCode;

    /**
     * 第三方平台事项 名称
     */
    private String platform;

    /**
     * 第三方平台事项 引用表单类型，为字典表 tb_basedata_dictionary 字段dic_code - matter_form_type 的 dic_value
     */
    private String formType;

    /**
     * 第三方平台事项 前台展示标题
     */
    private String titleName;

    /**
     * 第三方平台事项 跳转地址
     */
    private String addUrl;

    /**
     * 第三方平台事项 展示图标
     */
    private String titlePic;

    /**
     * 这里把tb_matter_approve的id直接绑定到第三方平台事项上
     */
    private String approveId;

    /**
     * 集成方式
     */
    private String integrationMethod;

    /**
     * 办理受理渠道
     */
    private String acceptChannel;

}
