/*
 * Adds evaluation text and a source code to the inherited record for paged listings; dataSource is
 * a code string documented with values 1 to 4.
 */
package com.garralin.ns.business.vo.evaluation;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class PageEvaluationVO extends DoneEvaluationVO {

    @ApiModelProperty(value = "评价内容")
    private String evaluationContent;

    @ApiModelProperty(value = "数据来源(1网厅；2国家平台接口；3省级平台接口；4数据交换；)")
    private String dataSource;
}
