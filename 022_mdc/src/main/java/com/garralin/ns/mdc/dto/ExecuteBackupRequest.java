/*
 * Holds the inputs of a manual backup request, with getters, setters, equals, hashCode and
 * toString generated by Lombok and field descriptions exposed to Swagger.
 */
package com.garralin.ns.mdc.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
@ApiModel("手动触发备份请求")
public class ExecuteBackupRequest {
    @ApiModelProperty("目标 schema（为空则使用任务默认配置）")
    private String schema;

    @ApiModelProperty("指定备份的表名列表（为空则对整个 schema 做全库备份）")
    private List<String> tables;

    @ApiModelProperty("备份输出的文件存储服务dbkey")
    private String dbKey;

    @ApiModelProperty("备份文件输出路径（对象存储中的目录路径，为空则使用默认配置）")
    private String outputPath;
}
