/*
 * Holds three query paths for the analysis features, which Spring fills from the analysQueryYZFX,
 * analysQuerySJCX and analysQueryLSHS properties when it creates this class as a component bean.
 */
package com.garralin.ns.onemap.dto.catalog;

import lombok.Builder;
import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Description 分析功能查询接口路径配置
 */
@Component
@Data
@Builder
public class AnalysURlDTO {

    @Value("${analysQueryYZFX}")
    private String analysQueryYZFX;
    @Value("${analysQuerySJCX}")
    private String analysQuerySJCX; // 数据查询
    @Value("${analysQueryLSHS}")
    private String analysQueryLSHS; // 历史回溯

    public AnalysURlDTO() {

    }

    /**
     * The Lombok builder calls this constructor, so its parameter order must stay the same as the
     * field order.
     */
    public AnalysURlDTO(String analysQueryYZFX, String analysQuerySJCX, String analysQueryLSHS) {
        this.analysQueryYZFX = analysQueryYZFX;
        this.analysQuerySJCX = analysQuerySJCX;
        this.analysQueryLSHS = analysQueryLSHS;
    }
}
