package com.garralin.ns.kjgh.dto.sitingAnalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 由选址分析id  返回对应的不同用地类型的 因子明细列表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SitingFactorBookmarkDetailDTO {
    //用地类型类型
    private String ydlx;
    //因子详情
    private String factorInfo;
}
