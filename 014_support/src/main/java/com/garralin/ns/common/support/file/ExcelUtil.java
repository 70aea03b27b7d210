/*
 * Reads a spreadsheet into rows of cell values. Both public readers share readFirstSheet, so xls
 * and xlsx take the same path.
 */
package com.garralin.ns.common.support.file;

import cn.hutool.poi.excel.ExcelReader;

import java.io.InputStream;
import java.util.List;

/**
 * Excel 读取：第一个工作表的全部行（每行一组单元格值）
 */
public class ExcelUtil {

    public static List<List<Object>> readXlsFirstSheet(InputStream inputStream) {
        return readFirstSheet(inputStream);
    }

    public static List<List<Object>> readXlsxFirstSheet(InputStream inputStream) {
        return readFirstSheet(inputStream);
    }

    private static List<List<Object>> readFirstSheet(InputStream inputStream) {
        // Sheet index 0 selects the first sheet, and try-with-resources closes the reader after
        // reading.
        try (ExcelReader reader = cn.hutool.poi.excel.ExcelUtil.getReader(inputStream, 0)) {
            return reader.read();
        }
    }
}
