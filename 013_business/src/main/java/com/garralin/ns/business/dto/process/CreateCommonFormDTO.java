/*
 * Holds the input for creating a case form: free-form maps of basic, handler and pickup
 * information, a list of material entries, the case identifiers, an optional session token and
 * optional dynamic form data. Lombok's @Data generates the accessors, equals, hashCode and
 * toString, and the constraint annotations apply only when Bean Validation runs on an instance.
 */
package com.garralin.ns.business.dto.process;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CreateCommonFormDTO {

    @ApiModelProperty(value = "基本信息",required = true, example = "{}")
    @NotNull(message = "基本信息不能为空")
    private Map<String, Object> basicInfo;

    @ApiModelProperty(value = "经办人信息",required = true, example = "{}")
    @NotNull(message = "经办人信息不能为空")
    private Map<String, Object> handlerInfo;

    @ApiModelProperty(value = "取件信息",required = true, example = "{}")
    @NotNull(message = "取件信息不能为空")
    private Map<String, Object> qjInfo;

    /**
     * Entries are untyped maps, so the order, state and nested file fields described above are not
     * validated, and an empty list passes.
     */
    @ApiModelProperty(value = "办件材料json格式:[{\"order\":1,\"name\":\"湖南省规划编制单位资质证书申请表\",\"state\":\"文件是否提交:1 未提交 2 提交\",\"createTime\":\"创建时间格式:yyyy-MM-dd HH:mm:ss\",\"files\":[{\"name\":\"材料名称(不带文件类型后缀)\",\"url\":\"文件的下载全路径\",\"size\":\"文件大小,默认单位M\",\"fileType:\":\"文件类型(doc,pdf等)\"}]}]", required = true, example = "[{}]")
    @NotNull(message = "办件材料json不能为空")
    private List<Map<String, Object>> materialList;

    @ApiModelProperty(value = "事项id", required = true, example = "1")
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    @ApiModelProperty(value = "案件名称", required = true, example = "1")
    @NotBlank(message = "案件名称不能为空")
    private String instanceName;

    /**
     * 用户会话token
     * 非必传
     */
    @ApiModelProperty(value = "用户会话token", hidden = true, example = "1")
    private String token;

    @ApiModelProperty(value = "案件流水号", required = true, example = "1")
    @NotBlank(message = "案件流水号不能为空")
    private String serialNumber;

    @ApiModelProperty(value = "办件实例主键ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例主键ID不能为空")
    private String instanceId;

    /**
     * This map has no constraint, so it may be null.
     */
    @ApiModelProperty(value = "配置的个性化动态表单填报数据", example = "{}")
    private Map<String, Object> valueJson;
}
