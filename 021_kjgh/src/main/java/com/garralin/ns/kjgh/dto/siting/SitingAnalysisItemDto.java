/*
 * Carries one siting-analysis filter item and converts it into a SitingAnalysisItem entity through
 * that entity's builder.
 */
package com.garralin.ns.kjgh.dto.siting;

import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisItem;

import lombok.Data;

@Data
public class SitingAnalysisItemDto {
    private String id;
    private Integer filterType;
    private String filterValue;
    /**
     * 转换成entity对象
     */
    public SitingAnalysisItem parseToSitingAnalysisItem(){
        // The field names change on the way: id becomes factorId, and filterValue becomes filter.
        return SitingAnalysisItem.builder()
                .factorId(this.id)
                .filterType(this.filterType)
                .filter(this.filterValue)
                .build();
    }

}
