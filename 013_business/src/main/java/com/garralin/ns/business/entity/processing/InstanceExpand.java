/*
 * Maps one row of tb_processing_instance_expand, which holds extra data for a processing instance:
 * serial number, courier address flag, applicant certificate number, source, client type, creation
 * time, check status and pickup details. Lombok generates the accessors, builder and constructors,
 * MyBatis-Plus maps the fields to columns, and Jackson and Spring convert the creation time to and
 * from text.
 */
package com.garralin.ns.business.entity.processing;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.sys.support.JsonTypeHandlerPg;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@TableName("tb_processing_instance_expand")
@ApiModel("办件基本信息扩展表")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InstanceExpand implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * MyBatis-Plus fills this id on insert when it is left null.
     */
    @TableId(value = "id",type = IdType.ASSIGN_ID)
    private String id;

    @ApiModelProperty("办件id")
    private String instanceId;

    @ApiModelProperty("案件流水号")
    private String serialNumber;

    /**
     * Being an Integer, this flag stays null unless set.
     */
    @ApiModelProperty("是否修复快递地址：1 已修改 0 未修改。默认为0")
    private Integer modifyCourierAddress;

    @ApiModelProperty("快递id")
    private String courierId;

    @ApiModelProperty("申请人证件号")
    private String certificateNum;

    @ApiModelProperty("办件案件来源：1 一体化 2 网上大厅")
    private String source;

    @ApiModelProperty("申请案件的终端类型：pc、app")
    private String clientType;

    /**
     * Both annotations use the same pattern, so JSON bodies and request parameters are parsed
     * alike; JSON output is rendered in GMT+8.
     */
    @ApiModelProperty("案件创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //@DateTimeFormat支持接收request请求参数(内容为String)自动封装成日期对象
    private Date createTime;

    @ApiModelProperty("该受理案件是否已审核，0 待办 1 已办 2 审核完成")
    private Integer isCheck;

    /**
     * The type handler converts between the JSON column and this Object, so the map-like structure
     * described here is stored as one JSON value.
     */
    @TableField(typeHandler = JsonTypeHandlerPg.class)
    @ApiModelProperty("取件信息，大文本json:{\"deliveryWay\":\"取件方式(1:电子证照；2:快递；3:现场)\",\"email\":\"接收邮箱\",\"phone\":\"联系电话/收件人电话\",\"userName\":\"收件人姓名\",\"address\":\"收件地址/取件地址\",\"time\":\"取件时间\",\"tel\":\"咨询电话\"}")
    private Object deliveryInfo;

}
