/*
 * Holds one factor of a siting analysis model as sent by a caller, and converts it into the domain
 * item type.
 */
package com.garralin.ns.onemap.dto.siting;

import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisItem;

import lombok.Data;

/**
* @desc 选址分析模型详情
 **/
@Data
public class SitingAnalysisItemDto {

    /**
     * 因子ID
     */
    private String id;

    /**
     * 过滤类型
     */
    private Integer filterType;

    /**
     * 过滤值
     */
    private String filterValue;

    /**
     * Maps id to factorId and filterValue to filter, while filterType is passed through under the
     * same name.
     */
    public SitingAnalysisItem parseToSitingAnalysisItem() {
        return SitingAnalysisItem.builder()
                .factorId(this.id)
                .filterType(this.filterType)
                .filter(this.filterValue)
                .build();
    }
}
