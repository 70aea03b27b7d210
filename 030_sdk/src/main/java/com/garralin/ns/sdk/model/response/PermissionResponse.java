/*
 * An empty response type that declares no fields, so it carries no data.
 */
package com.garralin.ns.sdk.model.response;

import io.swagger.annotations.ApiModel;

@ApiModel("加密权限控制结果")
public class PermissionResponse {
}
