/*
 * Wraps an existing DataQueryResult and adds a key field list and a data id to it.
 */
package com.garralin.ns.onemap.zncx.dto;

import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "智能查询结果")
public class ZNCXQueryResult extends DataQueryResult {

    @ApiModelProperty(value = "主键字段")
    List<TbZNCXTableField> keyFields;

    @ApiModelProperty(value = "数据ID")
    Long dataId;

    /**
     * The constructor copies id, name, total, data, fields, alias name and error message from the
     * source into the inherited properties, so source must not be null. The list is stored by
     * reference, so later changes to the caller's list show through getKeyFields.
     */
    public ZNCXQueryResult(DataQueryResult source, List<TbZNCXTableField> keyFields, Long DataId){
        super.setId(source.getId());
        super.setName(source.getName());
        super.setTotal(source.getTotal());
        super.setData(source.getData());
        super.setFields(source.getFields());
        super.setAliasName(source.getAliasName());
        super.setErrorMessage(source.getErrorMessage());

        this.dataId = DataId;
        this.keyFields = keyFields;
    }

    public List<TbZNCXTableField> getKeyFields() {
        return keyFields;
    }

    public void setKeyFields(List<TbZNCXTableField> keyFields) {
        this.keyFields = keyFields;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }
}
