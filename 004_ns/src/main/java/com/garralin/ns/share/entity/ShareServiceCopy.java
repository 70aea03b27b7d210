package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * 分享服务拷贝表
 * </p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(value = { "handler" })
@TableName(value = "tb_share_service_copy")
public class ShareServiceCopy implements Serializable {

    /**
     * 序列id
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -1096044067525633533L;

    //region  属性

    /**
     * 唯一标识
     */
    @ApiParam(name = "id", value = "唯一标识")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 申请id
     */
    @ApiParam(name = "applyId", value = "申请id")
    @TableField(value = "f_applyid")
    private String applyId;

    /**
     * 拷贝人名称
     */
    @ApiParam(name = "copyUserName", value = "拷贝人名称")
    @TableField(value = "f_copyusername")
    private String copyUserName;

    /**
     * 拷贝人所在单位名称
     */
    @ApiParam(name = "copyUnitName", value = "拷贝人所在单位名称")
    @TableField(value = "f_copyunitname")
    private String copyUnitName;

    /**
     * 拷贝日期
     */
    @ApiParam(name = "copyDate", value = "拷贝日期")
    @TableField(value = "f_copydate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date copyDate;

    /**
     * 数据下载状态：默认为1 已下载 0 未下载
     */
    @TableField(exist = false)
    @ApiParam(name = "status", value = "数据下载状态：默认为1 已下载 0 未下载")
    private Integer status;
    //endregion
}
