/*
 * Carries a user's favorite count and evaluation count, with accessors generated by Lombok's
 * @Data.
 */
package com.garralin.ns.business.vo.usercenter;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * @Description 用户收藏评价
 **/
@Data
public class FavoriteEvaluationVO {

    /**
     * Both counts are held as Strings rather than numeric types.
     */
    @ApiModelProperty("收藏数")
    private String favoriteNum;

    @ApiModelProperty("评价数")
    private String evaluationNum;
}
