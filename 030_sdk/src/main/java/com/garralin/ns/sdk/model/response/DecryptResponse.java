/*
 * Response holding the plaintext that a decrypt call returns, filled through the one-argument
 * constructor or the setter.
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
@ApiModel("数据解密结果")
public class DecryptResponse {

    @ApiModelProperty("明文")
    private String data;
}
