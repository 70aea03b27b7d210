/*
 * Request body for deleting several favorites of one type at once; validation rejects a null or
 * empty id list and a blank type.
 */
package com.garralin.ns.business.dto.usercenter;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * 批量删除用户收藏DTO
 */
@Data
public class FavoriteDeleteListDTO {

    @ApiModelProperty(value = "业务主键id,多个以逗号分隔", required = true, example = "1")
    @NotEmpty(message = "业务主键id分隔不能为空")
    private List<String> businessIdList;

    @ApiModelProperty(value = "收藏类型（事项1，通知公告2，办件3，政策法规4）", required = true, example = "1")
    @NotBlank(message = "收藏类型不能为空")
    private String favoriteType;
}
