/*
 * Carries one FAQ entry for an approval matter, with its question title, question body and reply
 * text. Lombok @Data generates getters, setters, equals, hashCode and toString. Each field carries
 * both Swagger 2 and OpenAPI 3 annotations, so it is documented under either generator.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * FAQ表vo
 *
 */
@Data
@ApiModel(value = "问题表vo")
public class ApproveFaqVO {
    /**
     * Ids are held as strings; the example value 0 only shows the format in the API docs.
     */
    @Schema(name = "问题id")
    @ApiModelProperty(value = "问题id", example = "0")
    private String faqId;

    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @Schema(name = "问题名称")
    @ApiModelProperty(value = "问题名称")
    private String faqTitle;

    @Schema(name = "问题内容")
    @ApiModelProperty(value = "问题内容")
    private String faqContent;

    @Schema(name = "回复内容")
    @ApiModelProperty(value = "回复内容")
    private String replyContent;
}
