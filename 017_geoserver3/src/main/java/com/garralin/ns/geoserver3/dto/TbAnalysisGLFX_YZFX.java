/*
 * Links one glfx id to one yzfx id, with a year and an order.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 关联分析包含的压占分析
 */
@Data
public class TbAnalysisGLFX_YZFX {
    private String glfxId;
    private String yzfxId;
    private String year;
    private Integer order;
}
