/*
 * Paged filter request for approval items that extends PageParam and adds its own filters. The
 * multi-select dictionary-code filters are held as lists. The yes/no flags are "1"/"0" strings,
 * and there is a free-text keyword. Because of @EqualsAndHashCode(callSuper = true), equals and
 * hashCode also compare the inherited PageParam state. The last three fields are hidden from the
 * API docs.
 */
package com.garralin.ns.business.dto.matter;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 审核事项分页查询
 */

@EqualsAndHashCode(callSuper = true)
@Data
@ApiModel("事项处理请求dto")
public class ApproveInfoHandlePageReqDTO extends PageParam {

    /***
     * 服务主体
     */
    @Schema(name = "服务主体")
    @ApiModelProperty(value = "服务主体(数据字典:serveObject，仅有自然人为个人服务，除此都为法人服务)", example = "0")
    private List<String> serveObject;

    /***
     * 行使层级
     */
    @Schema(name = "行使层级")
    @ApiModelProperty(value = "行使层级(数据字典:schemeLevels)", example = "1")
    private List<String> schemeLevels;

    /***
     * 业务类型
     */
    @Schema(name = "业务类型")
    @ApiModelProperty(value = "业务类型(数据字典:businessType)", example = "1")
    private List<String> businessType;

    /***
     * 责任处室
     */
    @Schema(name = "责任处室")
    @ApiModelProperty(value = "责任处室(数据字典:responsibilityOffice)", example = "1")
    private List<String> responsibilityOffice;

    /***
     * 网上预约   1 是，0 否
     */
    @Schema(name = "网上预约")
    @ApiModelProperty(value = "网上预约:1 是 0 否", example = "1")
    private String makeTransaction;

    /***
     * 全程网办   1 是，0 否
     */
    @Schema(name = "全程网办")
    @ApiModelProperty(value = "全程网办:1 是 0 否", example = "1")
    private String transactLevel;

    /***
     * 关键字
     */
    @Schema(name = "关键字")
    @ApiModelProperty(value = "关键字", example = "审核")
    private String keyWord;

    /**
     * Setting hidden = true only removes this field from the documentation. Lombok still generates
     * its setter, so it can be filled like the other fields.
     */
    @Schema(name = "目录id")
    @ApiModelProperty(value = "目录id", hidden = true, example = "123456789")
    private String rightId;

    /**
     * Directory code that sits alongside rightId and is hidden from the docs in the same way.
     */
    @Schema(name = "目录编码")
    @ApiModelProperty(value = "目录编码", hidden = true, example = "123456789")
    private String rightCode;

    /**
     * User id, hidden like the two fields above. Nothing in this class sets it, so it stays null
     * until a caller assigns it.
     */
    @Schema(name = "用户id")
    @ApiModelProperty(value = "用户id", hidden = true, example = "123456789")
    private String userId;

}
