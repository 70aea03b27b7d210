/*
 * Carries the request parameters for a query: it adds a zncxId, a dataId and a keyword to the
 * fields inherited from FeatureQueryFilterDTO, each read and written through plain accessors.
 */
package com.garralin.ns.onemap.zncx.dto;

import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;

import io.swagger.annotations.ApiModel;

/**
 * 智能查询条件
 */
@ApiModel(value = "智能查询条件")
public class ZNCXQueryFilter extends FeatureQueryFilterDTO {

    private Long zncxId;

    private Long dataId;

    private String keyword;

    public Long getZncxId() {
        return zncxId;
    }

    public void setZncxId(Long zncxId) {
        this.zncxId = zncxId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The keyword is stored exactly as given, with no trimming, null check or empty check.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
