package com.garralin.ns.kjgh.dto.sitingAnalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 选址分析书签dto
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SitingAnalysisBookmarkDTO {
    //选址分析书签id
    private String id;
    //选址分析名
    private String name;
    //用地类型类型  一个选址分析结果对应的所有用地类型
    private String ydlx;
    //选址分析因子
    private String factors;
}
