/*
 * Response carrying only the task id of a watermark job, set through the constructor or the
 * setter.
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
@ApiModel("水印任务")
public class WatermarkResponse {

    @ApiModelProperty("水印服务的任务ID")
    private String taskId;
}
