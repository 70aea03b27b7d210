/*
 * Carries one approval item's material record as a request body, with Swagger annotations
 * documenting each field and Bean Validation constraints marking the required ones. Constraints
 * take effect only when a caller validates the object, for example through @Valid; then blank
 * required strings or a null orderNum are rejected with the Chinese message on each annotation.
 */
package com.garralin.ns.business.dto.matter.approve.material;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ApproveMaterialBaseDTO {

    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890", required = true)
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @ApiModelProperty(value = "区域编码", example = "1234567890", required = true)
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @ApiModelProperty(value = "材料id唯一标识", example = "1234567890", required = true)
    @NotBlank(message = "材料id唯一标识不能为空")
    private String materialId;

    /**
     * Ties this material to its approval item, which is why it cannot be blank.
     */
    @ApiModelProperty(value = "事项id(对应7.1.2中approve_id)", example = "1234567890", required = true)
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    /**
     * The descriptions of typeId and materialType point to the same dictionary, 9.19, and neither
     * carries a constraint.
     */
    @ApiModelProperty(value = "材料类型id（取字典数据9.19）", example = "1234567890")
    private String typeId;

    @ApiModelProperty(value = "材料名称", example = "1234567890", required = true)
    @NotBlank(message = "材料名称不能为空")
    private String materialTitle;

    @ApiModelProperty(value = "材料拼音", example = "1234567890")
    private String materialPy;

    /**
     * The count is held as a String, so any text, not only digits, passes validation.
     */
    @ApiModelProperty(value = "材料份数", example = "1234567890")
    private String copiesNum;

    @ApiModelProperty(value = "材料形式（取字典数据9.25）", example = "1234567890")
    private String materialStandard;

    /**
     * Flags like this are plain Strings with no pattern constraint, so any value, in either letter
     * case, is accepted.
     */
    @ApiModelProperty(value = "是否需要电子材料（y：是；n：否）", example = "Y")
    private String isElectronicMaterial;

    @ApiModelProperty(value = "提交方式（取字典数据）", example = "Y",required = true)
    @NotBlank(message = "提交方式不能为空")
    private String commitWay;

    @ApiModelProperty(value = "受理标准", example = "Y")
    private String acceptStandard;

    @ApiModelProperty(value = "排序", example = "Y",required = true)
    @NotNull(message = "排序不能为空")
    private Integer orderNum;

    @ApiModelProperty(value = "是否有空白模板", example = "Y")
    private String isBlank;

    @ApiModelProperty(value = "空白模板名称", example = "Y")
    private String blankName;

    @ApiModelProperty(value = "是否有示范文本", example = "Y")
    private String isModel;

    @ApiModelProperty(value = "示范文本名称", example = "Y")
    private String modelName;

    @ApiModelProperty(value = "来源渠道（取字典数据9.18;如果来源渠道是政府部门核发，请说明部门）", example = "Y")
    private String sourceChannel;

    @ApiModelProperty(value = "填报须知", example = "Y")
    private String materialExplain;

    @ApiModelProperty(value = "材料类型（取字典数据9.19）", example = "Y")
    private String materialType;

    @ApiModelProperty(value = "实施编码", example = "Y", required = true)
    @NotBlank(message = "实施编码不能为空")
    private String taskCode;

    @ApiModelProperty(value = "业务办理项编码（有业务办理项;该项必填，）", example = "Y")
    private String taskHandleItem;

    @ApiModelProperty(value = "材料必要性;见数据字典9.35", example = "Y", required = true)
    @NotBlank(message = "材料必要性不能为空")
    private String isMust;

    @ApiModelProperty(value = "来源渠道说明", example = "Y")
    private String sourceExplain;

    @ApiModelProperty(value = "纸质材料规格", example = "Y")
    private String pageFormat;

    @ApiModelProperty(value = "要求提供申请材料;须有相应的法律法规、规章及规范性文件作为依据", example = "Y")
    private String byLaw;

    @ApiModelProperty(value = "备注", example = "Y")
    private String remark;

    @ApiModelProperty(value = "材料是否有效‘y’有效;‘n’无效", example = "Y", required = true)
    @NotBlank(message = "材料是否有效不能为空")
    private String isEffective;

    /**
     * Only non-blank is checked, so values other than "1" or "2" pass validation.
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", example = "1", required = true)
    @NotBlank(message = "数据来源不能为空")
    private String source;

}
