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
 * 服务接收者实体
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(value = { "handler" })
@TableName(value = "tb_share_service_user")
public class ShareServiceUser implements Serializable {
    /**
     * serialVersionUID
     */
    @ApiParam(hidden = true)
    @TableField(exist = false)
    private static final long serialVersionUID = 2851978991463462607L;

    /**
     * id
     */
    @ApiParam(name = "id", value = "唯一标识")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    /**
     * applyId
     */
    @ApiParam(name = "applyId", value = "任务id")
    @TableField(value = "f_applyid")
    private String applyId;
    /**
     * receiveDate
     */
    @ApiParam(name = "receiveDate", value = "接收日期")
    @TableField(value = "f_receivedate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date receiveDate;
    /**
     * userId
     */
    @ApiParam(name = "userId", value = "接收人id")
    @TableField(value = "f_userid")
    private String userId;
    /**
     * userName
     */
    @ApiParam(name = "userName", value = "接收人名称")
    @TableField(value = "f_username")
    private String userName;

    /**
     * isReceive
     */
    @ApiParam(name = "isReceive", value = "接收状态:默认是0 未接受 1是已接收")
    @TableField(value = "f_isreceive")
    private Integer isReceive;
}
