/*
 * Request body carrying one ciphertext to decrypt.
 */
package com.garralin.ns.sdk.model.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("数据解密请求体")
public class DecryptRequest {

    /**
     * required=true only marks the field in the Swagger docs; nothing in this class rejects a null
     * value.
     */
    @ApiModelProperty(value = "需要解密的密文", required = true)
    private String cipherText;
}
