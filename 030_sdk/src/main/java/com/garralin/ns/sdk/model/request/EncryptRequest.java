/*
 * JSON body for the encrypt endpoint, with accessors generated by Lombok. The required flags only
 * shape the generated API docs and do not reject missing fields.
 */
package com.garralin.ns.sdk.model.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("数据加密请求体")
public class EncryptRequest {

    @ApiModelProperty(value = "需要加密的明文内容", required = true, example = "需要加密的内容")
    private String data;

    @ApiModelProperty(value = "加密算法，如 AES 或 SM4", required = true, example = "AES/SM4")
    private String encryptType;

    @ApiModelProperty(value = "操作用户ID", required = true, example = "user001")
    private String userId;

    @ApiModelProperty(value = "水印文字（可选）", example = "内部使用")
    private String watermarkText;

    @ApiModelProperty(value = "权限组ID", example = "perm_group_001")
    private String permissionId;
}
