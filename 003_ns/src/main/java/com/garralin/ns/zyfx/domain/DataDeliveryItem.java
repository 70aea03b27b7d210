/*
 * Persistent record mapped by MyBatis-Plus to table tb_share_datadelivery_item, with every stored
 * field tied to its column by @TableField and the key by @TableId. Lombok generates accessors,
 * equals/hashCode, toString, both constructors and a builder, so the class holds state but has no
 * behaviour of its own. Jackson formats the Date fields when they are written to or read from
 * JSON, Spring binds them from request parameters, and the Swagger annotations only document the
 * fields. One field, index, is carried in memory but never persisted.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName("tb_share_datadelivery_item")
public class DataDeliveryItem implements Serializable {

    /**
     * ASSIGN_UUID makes MyBatis-Plus generate a UUID string without hyphens on insert when id is
     * null; an id that is already set is kept.
     */
    @ApiModelProperty(value = "唯一标识" ,example = "")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiModelProperty(value = "汇交单编号" ,example = "")
    @TableField(value = "f_number")
    private String number;

    @ApiModelProperty(value = "数据名称" ,example = "")
    @TableField(value = "f_dataname")
    private String dataName;

    @ApiModelProperty(value = "数据量" ,example = "0.0")
    @TableField(value = "f_datasize")
    private Double dataSize;

    @ApiModelProperty(value = "数据类型" ,example = "")
    @TableField(value = "f_datatype")
    private String dataType;

    @ApiModelProperty(value = "数据格式" ,example = "")
    @TableField(value = "f_gs")
    private String gs;

    /**
     * quantity/quantityUnit and amount/amountUnit share the same Swagger text but are separate
     * columns, each number with its own unit column.
     */
    @ApiModelProperty(value = "数目" ,example = "0.0")
    @TableField(value = "f_quantity")
    private Double quantity;

    @ApiModelProperty(value = "数目单位" ,example = "")
    @TableField(value = "f_quantityunit")
    private String quantityUnit;

    @ApiModelProperty(value = "数目" ,example = "0.0")
    @TableField(value = "f_amount")
    private Double amount;

    @ApiModelProperty(value = "数目单位" ,example = "")
    @TableField(value = "f_amountunit")
    private String amountUnit;

    @ApiModelProperty(value = "数据明细" ,example = "")
    @TableField(value = "f_datadetails")
    private String dataDetails;

    @ApiModelProperty(value = "数据阶段" ,example = "")
    @TableField(value = "f_datastage")
    private String dataStage;

    /**
     * The same pattern and GMT+8 zone are used for JSON in both directions, so an instant at 00:30
     * UTC is written as 08:30 and parsed back unchanged.
     */
    @ApiModelProperty(value = "创建时间" ,example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(value = "f_createtime")
    private Date createTime;

    @ApiModelProperty(value = "更新时间" ,example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(value = "f_updatetime")
    private Date updateTime;

    @ApiModelProperty(value = "备注" ,example = "")
    @TableField(value = "f_remark")
    private String remark;

    @ApiModelProperty(value = "路径" ,example = "")
    @TableField(value = "f_savepath")
    private String savePath;

    @ApiModelProperty(value = "（0.不可用 1.可用）" ,example = "0")
    @TableField(value = "f_status")
    private Integer status;

    @TableField(value = "f_xmin")
    @ApiModelProperty(value = "数据范围X最小值",example = "")
    private Double xmin;

    @TableField(value = "f_ymin")
    @ApiModelProperty(value = "数据范围Y最小值",example = "")
    private Double ymin;

    @TableField(value = "f_xmax")
    @ApiModelProperty(value = "数据范围X最大值",example = "")
    private Double xmax;

    @TableField(value = "f_ymax")
    @ApiModelProperty(value = "数据范围Y最大值",example = "")
    private Double ymax;

    @ApiModelProperty(value = "数据范围" ,example = "")
    @TableField(value = "f_boundary")
    private String boundary;

    @TableField(value = "f_cjsb")
    @ApiModelProperty(value = "采集设备",example = "")
    private String cjsb;

    @TableField(value = "f_gxpc")
    @ApiModelProperty(value = "更新频次",example = "")
    private Integer gxpc;

    @TableField(value = "f_srs")
    @ApiModelProperty(value = "坐标系", example = "")
    private String srs;

    @TableField(value = "f_prj")
    @ApiModelProperty(value = "投影信息", example = "")
    private String prj;

    @TableField(value = "f_kjfbl")
    @ApiModelProperty(value = "空间分辨率", example = "")
    private String kjfbl;

    @TableField(value = "f_gcjz")
    @ApiModelProperty(value = "高程基准", example = "")
    private String gcjz;

    @TableField(value = "f_aqjb")
    @ApiModelProperty(value = "安全级别(1.公开 2机密 3绝密）", example = "")
    private String aqjb;

    @TableField(value = "f_sjjb")
    @ApiModelProperty(value = "数据级别", example = "")
    private String sjjb;

    /**
     * The date-only pattern drops the time of day: a value parsed from a day string is midnight
     * GMT+8, which is 16:00 UTC of the previous day, and any stored time is lost when serialized.
     */
    @TableField(value = "f_sjfwks")
    @ApiModelProperty(value = "数据时间范围（开始时间）", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date sjfwks;

    @TableField(value = "f_sjfwjs")
    @ApiModelProperty(value = "数据时间范围（结束时间）", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date sjfwjs;

    /**
     * Kept as an Integer, so null is possible besides the codes -1 to 3 listed in the description.
     */
    @TableField(value = "f_fgfw")
    @ApiModelProperty(value = "覆盖范围（-1全球 0.全国 1.全省 2.市 3县）",example = "1")
    private Integer fgfw;

    @ApiModelProperty(value = "分发表单id",example = "")
    @TableField(value = "f_formid")
    private String formId;

    @ApiModelProperty(value = "文件id",example = "")
    @TableField(value = "f_fileid")
    private String fileId;

    /**
     * exist = false keeps this field out of generated SQL, so it is never written and is not
     * filled from query results; it only travels in memory and JSON.
     */
    @TableField(exist = false)
    private  Integer  index;

}
