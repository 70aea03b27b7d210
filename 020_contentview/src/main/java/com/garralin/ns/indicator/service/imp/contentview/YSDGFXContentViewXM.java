/*
 * Exports the suspected construction-start analysis table for one project by passing its template
 * path and output file name to the inherited exportToExcel.
 */
package com.garralin.ns.indicator.service.imp.contentview;

import com.garralin.ns.indicator.annotation.ContentViewAnnotation;
import com.garralin.ns.indicator.annotation.ContentViewXMAnnotation;
import com.garralin.ns.indicator.entity.TbIndexContentViewConfig;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

@Service
@ContentViewAnnotation(viewType = "ByXM", viewTypeAlias = "按项目列表形式")
@ContentViewXMAnnotation(headerType = "YSDGFX", headerTypeAlias = "疑似动工分析结果表")
public class YSDGFXContentViewXM extends BaseContentViewXM {

    private final String excelTemplate = "data/template/02-YSDGFX.xlsx";
    private final String outExcelName = "疑似动工分析结果表.xlsx";

    @Override
    public void contentByExcel(HttpServletResponse response, TbIndexContentViewConfig config, String xmmc) throws Exception {


        // Only the template and file name differ from the other list views that delegate to this
        // base method.
        exportToExcel(response, config, xmmc,excelTemplate,outExcelName);
    }
}
