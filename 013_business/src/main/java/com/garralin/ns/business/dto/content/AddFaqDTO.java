/*
 * Carries the fields for creating an FAQ entry. When the DTO is validated, blank title, answer,
 * authorid or authorname values are rejected with the messages given.
 */
package com.garralin.ns.business.dto.content;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AddFaqDTO {

    @ApiModelProperty(value = "问题", required = true)
    @NotBlank(message = "问题不能为空")
    private String title;

    @ApiModelProperty(value = "问题描述",
            notes = "预留字段")
    private String titleDesc;

    @ApiModelProperty(value = "答案", required = true)
    @NotBlank(message = "答案不能为空")
    private String answer;

    /**
     * authorid and authorname share the same message, so the error text alone does not tell which
     * one was blank.
     */
    @ApiModelProperty(value = "作者id", required = true)
    @NotBlank(message = "创建人不能为空")
    private String authorid;

    @ApiModelProperty(value = "作者",
            notes = "创建人",
            required = true)
    @NotBlank(message = "创建人不能为空")
    private String authorname;

    @ApiModelProperty("排序")
    private Integer sort;

    /**
     * isTop and status are plain Integers with no range check, so null and values other than 0 or
     * 1 pass validation.
     */
    @ApiModelProperty(value = "是否置顶",
            notes = "1：置顶，0：默认")
    private Integer isTop;

    @ApiModelProperty(value = "是否发布",
            notes = "1：发布，0：默认")
    private Integer status;

}
