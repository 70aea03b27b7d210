/*
 * Writes a list of maps to an Excel workbook and streams it to the HTTP response as an .xlsx
 * attachment. It uses Hutool's big (streaming) writer.
 */
package com.garralin.ns.common.support;

import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 将 Map 列表导出为 Excel 下载；useAlias 时只导出 keys 中的列并以 aliases 作表头
     */
    public static void exportListMapToExcel(HttpServletResponse response, List<? extends Map> exportDataList, String[] keys,
                                            String[] aliases, String fileName, boolean useAlias) throws Exception {
        ExcelWriter writer = ExcelUtil.getBigWriter();
        try {
            if (useAlias) {
                // Only indexes present in both arrays are aliased, so the shorter array sets the
                // count; with setOnlyAlias, keys without an alias are left out.
                for (int i = 0; i < keys.length && i < aliases.length; i++) {
                    writer.addHeaderAlias(keys[i], aliases[i]);
                }
                writer.setOnlyAlias(true);
            }
            writer.write(exportDataList, true);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            // URLEncoder turns spaces into '+', which is replaced with %20 so the file name keeps
            // its spaces.
            response.setHeader("Content-Disposition", "attachment;Filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + ".xlsx");
            ServletOutputStream out = response.getOutputStream();
            // Passing true closes the response output stream after writing; the finally block
            // closes the writer even when writing fails.
            writer.flush(out, true);
        } finally {
            writer.close();
        }
    }
}
