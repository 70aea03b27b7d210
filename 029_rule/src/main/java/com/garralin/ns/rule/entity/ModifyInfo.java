/*
 * Holds one field change as text: the field's name and its content before and after the change.
 * Lombok generates the accessors, a builder and both constructors.
 */
package com.garralin.ns.rule.entity;

import io.swagger.annotations.ApiParam;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修改信息
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModifyInfo {

    @ApiParam(name = "modifyField",value = "修改字段")
    private String modifyField;

    @ApiParam(name = "beforeModify",value = "修改前内容")
    private String beforeModify;

    @ApiParam(name = "beforeModify",value = "修改后内容")
    private String afterModify;
}
