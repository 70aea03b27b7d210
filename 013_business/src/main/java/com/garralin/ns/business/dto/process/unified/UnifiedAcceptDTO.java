/*
 * Paged filter for the unified-acceptance work list, covering pending or done, acceptor, status,
 * case type and keyword.
 */
package com.garralin.ns.business.dto.process.unified;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class UnifiedAcceptDTO extends PageParam {

    /**
     * This is an Integer, unlike the other filters: 0 selects pending items and 1 selects
     * completed ones.
     */
    @Schema(name = "办理类型")
    @ApiModelProperty(value = "办理类型: 0 待办 1 已办",required = true, example = "0" )
    private Integer isCheck;

    /**
     * hidden=true keeps this field out of the generated API docs.
     */
    @Schema(name = "受理人员id")
    @ApiModelProperty(value = "受理人员id",hidden = true, example = "0" )
    private String acceptUserId;


    /**
     * Status codes 0 to 8 are strings, for example "4" for accepted.
     */
    @Schema(name = "办理状态")
    @ApiModelProperty(value = "办理状态: 0 正常 1 预警 2 预期 3 严重预期 4 受理 5 补证补齐 6 不予受理 7 预审通过 8 预审不通过", example = "0" )
    private String status;

    @Schema(name = "办件类型")
    @ApiModelProperty(value = "办件类型 1 即办件 2 承诺件", example = "0" )
    private String transType;

    @Schema(name = "关键字")
    @ApiModelProperty(value = "关键字", example = "0" )
    private String keyWord;
}
