/*
 * Extends TbAnalysisBaseInfo with a list of TbAnalysisGLHS_YZFX entries, and Lombok generates the
 * accessors.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.util.List;

@Data
public class TbAnalysisGLHSDetail extends TbAnalysisBaseInfo {

    /**
     * 验证分析集合
     */
    private List<TbAnalysisGLHS_YZFX> yzfxList;

}
