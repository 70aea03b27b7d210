package com.garralin.ns.zyfx.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 折线图统计数据
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ShareExLineChartDTO {

    //月份
    private String month;
    //数据量大小
    private double dataSize;
    //数据数量
    private long dataCount;
}
