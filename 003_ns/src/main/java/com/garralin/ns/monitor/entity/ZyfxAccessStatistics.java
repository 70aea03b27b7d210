/*
 * Maps one row of tb_proxy_access_statistics through MyBatis-Plus, holding an access count, a
 * failure count and a cost time alongside the accessor, resource, parameters and token of the
 * access. Lombok generates the accessors, builder and both constructors; with the builder, the
 * counters and isHide start at zero unless set. The id is assigned by MyBatis-Plus as a UUID
 * string on insert. Jackson writes accessTime in the given pattern in GMT+8. Fields from name
 * onward are not columns and carry extra values alongside the stored ones.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 服务访问统计记录
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("tb_proxy_access_statistics")
public class ZyfxAccessStatistics implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id ;

    /**
    * 访问次数
    */
    @TableField("f_accesscount")
    @Builder.Default
    private Long accessCount = 0L ;

    /**
     * 访问失败次数
     */
    @TableField("f_exception")
    @Builder.Default
    private Long exception = 0L ;

    /**
    * 访问耗时
    */
    @TableField("f_costtime")
    @Builder.Default
    private Double costTime = 0D ;

    /**
    * 访问时间
    */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField("f_accesstime")
    private Date accessTime ;

    /**
    * 访问精度
    */
    @TableField("f_precision")
    private Integer precision ;

    /**
    * 用户访问ID
    */
    @TableField("f_accessid")
    private String accessId ;

    /**
    * 用户访问类型
    */
    @TableField("f_accesstype")
    private Integer accessType ;

    /**
     * 资源ID
     */
    @TableField("f_resourceid")
    private String resourceId ;


    /**
    * 资源类型
    */
    @TableField("f_resourcetype")
    private Integer resourceType ;

    /**
    * 访问参数
    */
    @TableField("f_params")
    private String params ;

    /**
     * 访问令牌
     */
    @TableField("f_authorizetoken")
    private String token;

    /**
     * 访问分类
     */
    @TableField("f_resourcecategory")
    private String resourceCategory;

    /**
     * 是否隐藏统计记录
     */
    @TableField("f_ishide")
    @Builder.Default
    private Integer isHide = 0;

    /**
     * Marked exist = false, so MyBatis-Plus leaves this out of its generated SQL; it is only
     * filled when a caller or a custom query sets it.
     */
    @TableField(exist = false)
    private String name;

    // 服务名
    @TableField(exist = false)
    private String resourceName ;

    /**
     * Not a column either, like the fields after it. Only counts has a builder default, zero; the
     * raw List and the others start as null.
     */
    @TableField(exist = false)
    private String serviceType ;


    // 统计数
    @TableField(exist = false)
    @Builder.Default
    private Long counts = 0L ;

    // 异常列表
    @TableField(exist = false)
    private List exceptionList;

    // 总次数ID
    @TableField(exist = false)
    private String rollId;

    // 是否为总次数
    @TableField(exist = false)
    private Integer roll;
}
