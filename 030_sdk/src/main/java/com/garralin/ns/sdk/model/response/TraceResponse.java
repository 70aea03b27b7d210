/*
 * Response wrapping the encrypt tool's operation records found by a trace lookup.
 */
package com.garralin.ns.sdk.model.response;

import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("数据溯源结果")
public class TraceResponse {

    /**
     * SdkTraceTest expects an empty list here, not null, when no record matches.
     */
    @ApiModelProperty("加密、解密的操作记录")
    private List<BizEncryptRecords> records;
}
