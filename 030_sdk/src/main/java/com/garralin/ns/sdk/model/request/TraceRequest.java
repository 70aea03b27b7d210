/*
 * JSON body for trace. If both fields are null the result is empty, and if both are set, a record
 * must match both.
 */
package com.garralin.ns.sdk.model.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("数据溯源请求体")
public class TraceRequest {

    @ApiModelProperty(value = "溯源ID（与 cipherText 二选一）", example = "trace_001")
    private String traceId;

    @ApiModelProperty(value = "密文（与 traceId 二选一）", example = "xxxxxxxx")
    private String cipherText;
}
