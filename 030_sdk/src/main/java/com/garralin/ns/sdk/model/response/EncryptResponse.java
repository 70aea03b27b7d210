/*
 * Response pairing a ciphertext with its trace id.
 */
package com.garralin.ns.sdk.model.response;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("数据加密结果")
public class EncryptResponse {

    /**
     * The all-args constructor takes (cipherText, traceId) in declaration order, so swapping these
     * fields also swaps its parameters.
     */
    @ApiModelProperty("密文")
    private String cipherText;

    @ApiModelProperty("溯源ID")
    private String traceId;
}
