/*
 * Links one glhs id to one yzfx id, with a year and an order.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 关联核实包含的压占分析
 */
@Data
public class TbAnalysisGLHS_YZFX {
    private String glhsId;
    private String yzfxId;
    private String year;
    private Integer order;
}
