/*
 * Carries one message record's id, creator certificate number, topic, tag, send state and content;
 * when bean validation runs, every field except certificateNum must be present, and strings are
 * rejected if null or whitespace-only.
 */
package com.garralin.ns.business.dto.system.message;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 消息基础DTO
 */
@Data
public class MessageBaseDTO {

    @ApiModelProperty(value = "消息id", required = true, example = "123456789")
    @NotBlank(message = "消息id不能为空")
    private String messageId;

    @ApiModelProperty(value = "消息创建人证件号", example = "123456789")
    private String certificateNum;

    @ApiModelProperty(value = "消息topic", required = true, example = "123456789")
    @NotBlank(message = "消息topic不能为空")
    private String topic;

    @ApiModelProperty(value = "消息tag", required = true, example = "123456789")
    @NotBlank(message = "消息tag不能为空")
    private String tag;

    @ApiModelProperty(value = "消息状态：0(默认) 未发送 1 发送成功 2 正在发送 -1 发送失败", required = true, example = "0")
    @NotNull(message = "消息状态不能为空")
    private Integer state;

    @ApiModelProperty(value = "消息内容", required = true, example = "123456789")
    @NotBlank(message = "消息内容不能为空")
    private String messageContent;

}
