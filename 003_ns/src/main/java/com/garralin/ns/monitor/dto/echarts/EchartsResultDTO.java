/*
 * Chart name/value pair, made through the builder or created empty and filled by setters.
 */
package com.garralin.ns.monitor.dto.echarts;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 图表数据项
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EchartsResultDTO {
    private String name;
    private Object value;
}
