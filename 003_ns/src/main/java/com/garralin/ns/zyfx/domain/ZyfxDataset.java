/*
 * Maps one row of the tb_zyfx_dataset table to a Java object for MyBatis-Plus, and doubles as the
 * JSON body and request model for the web layer. Lombok's @Data generates the getters, setters,
 * equals, hashCode and toString, so adding a field here also adds it to equality and to every
 * generated accessor. On insert, if id is null, MyBatis-Plus fills it through its ASSIGN_ID
 * strategy (a generated number stored as a String), so callers need not supply the key. Each Date
 * field carries the same pair of formats: Jackson writes and reads it as yyyy-MM-dd in GMT+8, and
 * Spring binds request parameters with the same pattern. Because of this, any time of day is lost
 * when the value goes out as JSON. For example, a stored 2:30 on some day shows only that day's
 * date, so it comes back as that date at midnight. The sjl and wjs fields are BigDecimal rather
 * than integers, so sizes and counts keep whatever decimal scale the column holds.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 入库数据集 tb_zyfx_dataset
 */
@Data
@TableName(" tb_zyfx_dataset")
public class ZyfxDataset implements Serializable {
    /**
     * id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 数据id(库管存储id)
     */
    @ApiModelProperty(value = "数据id(库管存储id)", example = "")
    @TableField(value = "f_dataid")
    private String dataid;

    /**
     * 数据分类（1.专项调查）
     */
    @ApiModelProperty(value = "数据分类（1.专项调查）", example = "")
    @TableField("f_sjfl")
    private Integer sjfl;

    /**
     * 数据汇交时间
     */
    @ApiModelProperty(value = "数据汇交时间", example = "")
    @TableField("f_hjtime")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date hjtime;

    /**
     * 数据结束汇交时间
     */
    @ApiModelProperty(value = "数据结束汇交时间", example = "")
    @TableField("f_hjjstime")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date hjjstime;

    /**
     * 文件大小KB
     */
    @ApiModelProperty(value = "文件大小KB", example = "")
    @TableField("f_sjl")
    private BigDecimal sjl;

    /**
     * 文件个数
     */
    @ApiModelProperty(value = "文件个数", example = "")
    @TableField("f_wjs")
    private BigDecimal wjs;

    /**
     * 数据文件信息（富文本存储）
     */
    @ApiModelProperty(value = "数据文件信息（富文本存储）", example = "")
    @TableField("f_info")
    private String info;

    /**
     * 数据包含的字典信息
     */
    @ApiModelProperty(value = "数据包含的字典信息", example = "")
    @TableField("f_dicts")
    private String dicts;

    /**
     * 数据生产时间
     */
    @ApiModelProperty(value = "数据生产时间", example = "")
    @TableField("f_scsj")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date scsj;

    /**
     * 生产单位
     */
    @ApiModelProperty(value = "生产单位", example = "")
    @TableField("f_scdw")
    private String scdw;

    /**
     * 坐标系
     */
    @ApiModelProperty(value = "坐标系", example = "")
    @TableField("f_srs")
    private String srs;

    /**
     * 投影信息
     */
    @ApiModelProperty(value = "投影信息", example = "")
    @TableField("f_prj")
    private String prj;

    /**
     * 空间分辨率
     */
    @ApiModelProperty(value = "空间分辨率", example = "")
    @TableField("f_kjfbl")
    private String kjfbl;

    /**
     * 高程基准
     */
    @ApiModelProperty(value = "高程基准", example = "")
    @TableField("f_gcjz")
    private String gcjz;

    /**
     * 采集设备
     */
    @ApiModelProperty(value = "采集设备", example = "")
    @TableField("f_cjsb")
    private String cjsb;

    /**
     * 更新频次
     */
    @ApiModelProperty(value = "更新频次", example = "")
    @TableField("f_gxpc")
    private Integer gxpc;

    /**
     * 数据版本
     */
    @ApiModelProperty(value = "数据版本", example = "")
    @TableField("f_version")
    private String version;

    /**
     * 业务名称
     */
    @ApiModelProperty(value = "业务名称", example = "")
    @TableField("f_ywmc")
    private String ywmc;

    /**
     * 业务编码
     */
    @ApiModelProperty(value = "业务编码", example = "")
    @TableField("f_ywbm")
    private String ywbm;

    /**
     * 数据应用场景（文本描述）
     */
    @ApiModelProperty(value = "数据应用场景（文本描述）", example = "")
    @TableField("f_yycj")
    private String yycj;

    /**
     * 信息资源格式类型
     */
    @ApiModelProperty(value = "信息资源格式类型", example = "")
    @TableField("f_xxzygslx")
    private String xxzygslx;

    /**
     * 信息资源格式类型
     */
    @ApiModelProperty(value = "信息资源格式类型", example = "")
    @TableField("f_xxzygsms")
    private String xxzygsms;

    /**
     * 数据访问地址
     */
    @ApiModelProperty(value = "数据访问地址", example = "")
    @TableField("f_url")
    private String url;

    /**
     * 比例尺
     */
    @ApiModelProperty(value = "比例尺", example = "")
    @TableField("f_scales")
    private String scales;

    /**
     * 更新频次其他描述（更新频次选择其他时录入）
     */
    @TableField("f_gxpcms")
    @ApiModelProperty(value = "更新频次其他描述（更新频次选择其他时录入）", example = "")
    private String gxpcms;

    /**
     * 数据时间范围（开始时间）
     */
    @ApiModelProperty(value = "数据时间范围（开始时间）", example = "")
    @TableField("f_sjfw")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date sjfw;

    /**
     * 数据时间范围（结束时间）
     */
    @ApiModelProperty(value = "数据时间范围（结束时间）", example = "")
    @TableField("f_sjfwjs")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date sjfwjs;

    /**
     *  扩展参数，JSON存储扩展
     */
    @ApiModelProperty(value = " 扩展参数，JSON存储扩展", example = "")
    @TableField("f_otherparams")
    private String otherparams;

    /**
     * Fixes the serialization version, so a serialized instance can still be read after
     * recompiling as long as this value stays the same. Changing it makes older serialized copies
     * fail to load. exist = false tells MyBatis-Plus that this is not a table column, which keeps
     * it out of generated SELECT and INSERT statements.
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;

}
