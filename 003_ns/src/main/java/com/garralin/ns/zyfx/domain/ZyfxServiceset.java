/*
 * Maps one row of tb_zyfx_serviceset through MyBatis-Plus. Each persisted field is bound to its
 * f_-prefixed column by @TableField, and the key comes from IdType.ASSIGN_ID, so MyBatis-Plus
 * generates an id on insert when none is set. The three Date fields are written to JSON as
 * day-only yyyy-MM-dd strings in GMT+8, which drops their time of day, while @DateTimeFormat
 * parses the same pattern from Spring request parameters. virtualUrl uses FieldStrategy.IGNORED,
 * so an update-by-entity writes it even when it is null, and a null value clears the stored
 * address. Other fields are skipped on update when null. isTempUrl and apiList have no column and
 * must be filled by the caller.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@TableName("tb_zyfx_serviceset")
public class ZyfxServiceset implements Serializable {

    /**
     * 主键ID
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 数据id(库管存储id)
     */
    @TableField("f_dataid")
    @ApiModelProperty(value = "数据id(库管存储id)")
    private String dataid;

    /**
     * 支持的方法类型,多个用逗号隔开（1.get 2.post 3.put 4.delete)
     */
    @TableField("f_method")
    @ApiModelProperty(value = "支持的方法类型,多个用逗号隔开（1.get 2.post 3.put 4.delete)", example = "")
    private String method;

    /**
     * 接口参数(json存储）
     */
    @TableField("f_inputparams")
    @ApiModelProperty(value = "接口参数(json存储）", example = "")
    private String inputparams;

    /**
     * 输出参数(json存储）
     */
    @TableField("f_outputparams")
    @ApiModelProperty(value = "输出参数(json存储）", example = "")
    private String outputparams;

    /**
     * 请求示例(json存储）
     */
    @TableField("f_requestexample")
    @ApiModelProperty(value = "请求示例(json存储）", example = "")
    private String requestexample;

    /**
     * 返回示例(json存储）
     */
    @TableField("f_reponseexample")
    @ApiModelProperty(value = "返回示例(json存储）", example = "")
    private String reponseexample;

    /**
     * 坐标系
     */
    @TableField("f_srs")
    @ApiModelProperty(value = "坐标系", example = "")
    private String srs;

    /**
     * 数据源ID
     */
    @TableField("f_databaseid")
    @ApiModelProperty(value = "数据源ID", example = "")
    private String databaseid;

    /**
     * 关联的数据id
     */
    @TableField("f_tableid")
    @ApiModelProperty(value = "关联的数据id", example = "")
    private String tableid;

    /**
     * 关联的数据表名称
     */
    @TableField("f_tablename")
    @ApiModelProperty(value = "关联的数据表名称", example = "")
    private String tablename;

    /**
     * 服务地址
     */
    @TableField("f_url")
    @ApiModelProperty(value = "服务地址", example = "")
    private String url;

    /**
     * 业务类别
     */
    @TableField("f_ywlx")
    @ApiModelProperty(value = "业务类别", example = "")
    private String ywlx;

    /**
     * 服务容量
     */
    @TableField("f_fwrl")
    @ApiModelProperty(value = "服务容量", example = "")
    private String fwrl;

    /**
     * 填写该服务包含的图层，多个图层以英文分号分隔（地图服务）
     */
    @TableField("f_sjnr")
    @ApiModelProperty(value = "填写该服务包含的图层，多个图层以英文分号分隔（地图服务）", example = "")
    private String sjnr;

    /**
     * 投影信息
     */
    @TableField("f_prj")
    @ApiModelProperty(value = "投影信息", example = "")
    private String prj;

    /**
     * 高程基准
     */
    @TableField("f_gcjz")
    @ApiModelProperty(value = "高程基准", example = "")
    private String gcjz;

    /**
     * 空间分辨率
     */
    @TableField("f_kjfbl")
    @ApiModelProperty(value = "空间分辨率", example = "")
    private String kjfbl;

    /**
     * 比例尺
     */
    @TableField("f_scales")
    @ApiModelProperty(value = "比例尺", example = "")
    private String scales;

    /**
     * 采集设备
     */
    @TableField("f_cjsb")
    @ApiModelProperty(value = "采集设备", example = "")
    private String cjsb;

    /**
     * 更新频次
     */
    @TableField("f_gxpc")
    @ApiModelProperty(value = "更新频次", example = "")
    private Integer gxpc;

    /**
     * 应用场景（文本描述）
     */
    @TableField("f_yycj")
    @ApiModelProperty(value = "应用场景（文本描述）", example = "")
    private String yycj;

    /**
     * 扩展参数(json 存储）
     */
    @TableField("f_otherparams")
    @ApiModelProperty(value = "扩展参数(json 存储）", example = "")
    private String otherparams;

    /**
     * 数据建设时间
     */
    @TableField("f_jssj")
    @ApiModelProperty(value = "数据建设时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date jssj;

    /**
     * 数据注册时间
     */
    @TableField("f_zcsj")
    @ApiModelProperty(value = "数据注册时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date zcsj;

    /**
     * 数据更新时间
     */
    @TableField("f_gxsj")
    @ApiModelProperty(value = "数据更新时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date gxsj;

    /**
     * 更新人
     */
    @TableField("f_gxr")
    @ApiModelProperty(value = "更新人", example = "")
    private String gxr;

    /**
     * 更新说明
     */
    @TableField("f_gxsm")
    @ApiModelProperty(value = "更新说明", example = "")
    private String gxsm;

    /**
     * 配置要求（运行环境要求）
     */
    @TableField("f_pzyq")
    @ApiModelProperty(value = "配置要求（运行环境要求）", example = "")
    private String pzyq;

    /**
     * 维护信息（json存储，记录每一次服务更新情况）
     */
    @TableField("f_whxx")
    @ApiModelProperty(value = "维护信息（json存储，记录每一次服务更新情况）", example = "")
    private String whxx;

    /**
     * 虚拟地址
     */
    @TableField(value = "f_virtualurl", updateStrategy = FieldStrategy.IGNORED)
    @ApiModelProperty(value = "虚拟地址", example = "")
    private String virtualUrl;

    /**
     * 服务类型一级类
     */
    @TableField("f_servicetype1")
    @ApiModelProperty(value = "服务类型一级类", example = "")
    private String servicetype1;

    /**
     * 服务类型二级类
     */
    @TableField("f_servicetype")
    @ApiModelProperty(value = "服务类型二级类", example = "")
    private String servicetype;

    /**
     * Exists only in memory and in JSON, never in the table. It starts as false rather than null,
     * so a new object, or a JSON body that omits the key, reads false without a null check.
     */
    @TableField(exist = false)
    private Boolean isTempUrl = false;

    /**
     * Being static, this is not an instance property and never reaches the SQL mapping. The fixed
     * value 1 keeps Java-serialized copies readable across rebuilds for as long as it is left
     * unchanged.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Holds the service's API entries, which MyBatis-Plus does not load from this table, so the
     * list stays null until code fills it. It is hidden from the Swagger model.
     * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a request send one object instead of an array; for
     * example, "apiList": {...} deserializes to a list of size 1.
     */
    @TableField(exist = false)
    @ApiModelProperty(hidden = true)
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private List<ZyfxServicesetApi> apiList;
}
