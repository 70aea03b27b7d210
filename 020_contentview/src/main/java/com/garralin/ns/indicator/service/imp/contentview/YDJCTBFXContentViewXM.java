/*
 * Exports the monthly monitoring patch analysis table for one project by passing its template path
 * and output file name to the inherited exportToExcel.
 */
package com.garralin.ns.indicator.service.imp.contentview;

import com.garralin.ns.indicator.annotation.ContentViewAnnotation;
import com.garralin.ns.indicator.annotation.ContentViewXMAnnotation;
import com.garralin.ns.indicator.entity.TbIndexContentViewConfig;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

@Service
@ContentViewAnnotation(viewType = "ByXM", viewTypeAlias = "按项目列表形式")
@ContentViewXMAnnotation(headerType = "YDJCTBFX", headerTypeAlias = "月度监测图斑分析结果表")
public class YDJCTBFXContentViewXM extends BaseContentViewXM {

    private final String excelTemplate = "data/template/01-YDJCTBFX.xlsx";
    private final String outExcelName = "月度监测图斑分析结果表.xlsx";

    @Override
    public void contentByExcel(HttpServletResponse response, TbIndexContentViewConfig config, String xmmc) throws Exception {


        // Everything beyond choosing the template and the downloaded file name is handled by the
        // base class method.
        exportToExcel(response, config, xmmc,excelTemplate,outExcelName);
    }
}
