/*
 * Request body naming a watermark operation, its input and output paths and the text to embed.
 */
package com.garralin.ns.sdk.model.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("水印管理请求体")
public class WatermarkRequest {

    /**
     * This is a plain string; embed and detect appear only in the docs, and nothing here checks
     * the value.
     */
    @ApiModelProperty(value = "操作：embed=嵌入，detect=提取", example = "embed")
    private String type;

    @ApiModelProperty(value = "数据路径", required = true)
    private String inPath;

    @ApiModelProperty(value = "嵌入结果路径（可选）")
    private String outPath;

    @ApiModelProperty(value = "嵌入的水印文字", example = "内部使用")
    private String watermarkText;
}
