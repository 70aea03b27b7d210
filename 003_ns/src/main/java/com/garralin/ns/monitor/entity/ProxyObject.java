/*
 * Maps each row of tb_proxy_object to one object, each field bound to its f_-prefixed column by
 * MyBatis-Plus, while the Swagger annotations label fields in generated API docs and drop those
 * marked hidden from the documented model. Lombok generates getters, setters, toString and
 * equals/hashCode over every instance field, including the two that are never stored.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

@TableName("tb_proxy_object")
@ToString
@Setter
@Getter
@EqualsAndHashCode
public class ProxyObject implements Serializable {

    /**
     * No id type is given here, so how f_id gets a value on insert follows the MyBatis-Plus global
     * id setting.
     */
    @TableId(value = "f_id")
    @ApiModelProperty(value = "id",hidden = true)
    private String id;

    @TableField(value = "f_token")
    @ApiModelProperty(value = "关联token",example = "",required = false)
    private String token;

    @TableField(value = "f_oname")
    @ApiModelProperty(value = "服务原始名",example = "",required = true)
    private String oname;

    @TableField(value = "f_aname")
    @ApiModelProperty(value = "服务别名",example = "",required = true)
    private String aname;

    @TableField(value = "f_serviceid")
    @ApiModelProperty(value = "关联资源服务id",example = "",required = true)
    private String serviceid;

    @TableField(value = "f_servicename")
    @ApiModelProperty(value = "关联资源服务名称",hidden = true)
    private String servicename;

    @TableField(value = "f_servicetype")
    @ApiModelProperty(value = "服务类型",example = "",required = true)
    private String servicetype;

    @TableField(value = "f_frequency")
    @ApiModelProperty(value = "访问频率限制",example = "",required = false)
    private String frequency;

    @TableField(value = "f_ipscope")
    @ApiModelProperty(value = "IP范围限制",example = "",required = false)
    private String ipscope;

    @TableField(value = "f_refererscope")
    @ApiModelProperty(value = "域名白名单",example = "",required = false)
    private String refererscope;

    @TableField(value = "f_xzqlimit")
    @ApiModelProperty(value = "行政区限制(针对矢量瓦片过滤）",example = "",required = false)
    private String xzqlimit;

    /**
     * FieldFill.INSERT lets a registered MyBatis-Plus MetaObjectHandler set this on insert; with
     * none registered it keeps whatever value the object already holds.
     */
    @TableField(value = "f_createtime",fill = FieldFill.INSERT)
    @ApiModelProperty(value = "创建时间",hidden = true)
    private Date createtime;

    /**
     * When both are set, Spring's pattern takes precedence over iso, so bound request parameters
     * must look like yyyy-MM-dd HH:mm:ss, with no time zone.
     */
    @TableField(value = "f_expiretime")
    @ApiModelProperty(value = "过期时间",example = "",required = false)
    @DateTimeFormat(
            iso = DateTimeFormat.ISO.DATE_TIME,
            pattern = "yyyy-MM-dd HH:mm:ss"
    )
    private Date expiretime;

    /**
     * Defaults to 2, one of the two codes the API label lists, so an insert stores 2 unless a
     * setter replaces it.
     */
    @TableField(value = "f_authway")
    @ApiModelProperty(value = "授权类型（1.申请 2.主动授权）",example = "",required = false)
    private Integer authway=2;

    /**
     * Defaults to 2, the last of the three codes the API label lists.
     */
    @TableField(value = "f_authtype")
    @ApiModelProperty(value = "授权对象类型（0.用户  1.部门   2.应用)",example = "",required = false)
    private Integer authtype=2;

    @TableField(value = "f_applyid")
    @ApiModelProperty(value = "申请id",example = "",required = false)
    private String applyid;

    @TableField(value = "f_params")
    @ApiModelProperty(value = "其他参数",example = "",required = false)
    private String params;

    /**
     * Hidden from the API model, so a new object starts at 1 unless server code changes it.
     */
    @TableField(value = "f_status")
    @ApiModelProperty(value = " 状态（1.启用 2.停用）",hidden = true)
    private Integer status = 1;

    @TableField(value = "f_extension")
    @ApiModelProperty(value = "扩展信息",example = "",required = false)
    private String extension;

    /**
     * Not columns: MyBatis-Plus leaves these out of SQL, yet they still count in equals, hashCode
     * and toString.
     */
    @TableField(exist = false)
    private String serviceNewname;
    @TableField(exist = false)
    private Boolean oldAuthService;
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
