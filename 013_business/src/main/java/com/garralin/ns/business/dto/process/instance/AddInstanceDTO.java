/*
 * Describes the request body for creating a case instance. It extends InstanceBaseDTO with
 * material, client, source and delivery fields, all kept as plain strings, and materialJson is the
 * only field here with a validation constraint.
 */
package com.garralin.ns.business.dto.process.instance;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 后台项目实例：新建
 */
@ApiModel("后台 - 创建 Request VO")
@Data
@EqualsAndHashCode(callSuper = true)
public class AddInstanceDTO extends InstanceBaseDTO {

    @Schema(name = "办件材料json")
    @ApiModelProperty(value = "办件材料json格式:[{\"order\":1,\"name\":\"湖南省规划编制单位资质证书申请表\",\"state\":\"文件是否提交:1 未提交 2 提交\",\"createTime\":\"创建时间格式:yyyy-MM-dd HH:mm:ss\"," +
            "\"files\":[{\"name\":\"材料名称(不带文件类型后缀)\",\"url\":\"文件的下载全路径\",\"size\":\"文件大小,默认单位M\",\"fileType:\":\"文件类型(doc,pdf等)\"}]}]",required = true,example = "1")
    @NotBlank(message = "办件材料json不能为空")
    private String materialJson;

    /**
     * Values such as pc or app appear only in the API documentation; nothing here checks them.
     */
    @ApiModelProperty(value = "申请案件的终端类型：pc、app")
    private String clientType;

    @ApiModelProperty(value = "办件案件来源：1 一体化 2 网上大厅")
    private String source;

    /**
     * The API docs mark this as required, but it has no constraint annotation, so a null delivery
     * payload still passes validation.
     */
    @ApiModelProperty(value = "取件信息，大文本json:{\"deliveryWay\":\"取件方式(1:电子证照；2:快递；3:现场)\",\"email\":\"接收邮箱\",\"phone\":\"联系电话/收件人电话\",\"userName\":\"收件人姓名\"," +
            "\"address\":\"收件地址/取件地址\",\"time\":\"取件时间\",\"tel\":\"咨询电话\"}",required = true)
    private String deliveryInfo;
}
