/*
 * JSON body for the permission endpoint, with accessors generated by Lombok. Any user list left
 * out of the JSON stays null, and status follows the 1 = enabled, 0 = disabled convention given in
 * its description.
 */
package com.garralin.ns.sdk.model.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
@ApiModel("加密权限控制请求体")
public class PermissionRequest {

    @ApiModelProperty(value = "权限组ID", required = true, example = "perm_group_001")
    private String permissionId;

    @ApiModelProperty(value = "权限组名称", example = "项目A权限组")
    private String name;

    @ApiModelProperty(value = "可加密的用户ID列表")
    private List<String> encryptUsers;

    @ApiModelProperty(value = "可解密的用户ID列表")
    private List<String> decryptUsers;

    @ApiModelProperty(value = "可查看的用户ID列表")
    private List<String> viewUsers;

    @ApiModelProperty(value = "状态：1=启用，0=禁用", example = "1")
    private Integer status;
}
