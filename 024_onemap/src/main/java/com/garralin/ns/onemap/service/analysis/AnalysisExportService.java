/*
 * Turns analysis results into an .xlsx file in the work directory and reads that file back by id.
 * Each exportResult variant turns its input into a fastjson object and passes it to write. write
 * clears the template's sheets, writes one sheet per result entry and saves the workbook under a
 * fresh random id, which getExcelFile later reads back.
 */
package com.garralin.ns.onemap.service.analysis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 分析结果导出Excel：每个结果项 {sheet, header:[{field,title}], column:[{field:value}]} 写成一个工作表，
 * 以模板为底（模板不存在时用空工作簿），保存到工作目录下的 {fileId}.xlsx，由 getExcelFile(fileId) 取回。
 */
@Service
public class AnalysisExportService {

    @Value("${project.workDir}")
    private String workDir;

    public byte[] getExcelFile(String id) throws Exception {
        // getName keeps only the last path segment, so an id such as a/b reads b.xlsx from
        // workDir.
        return Files.readAllBytes(new File(workDir, new File(id).getName() + ".xlsx").toPath());
    }

    public String exportResult(String jsonParam, String templateFile) throws Exception {
        return write(JSON.parseObject(jsonParam), templateFile);
    }

    public String exportResult2(Map jsonParam, String templateFile) throws Exception {
        return write(new JSONObject(jsonParam), templateFile);
    }

    public String exportResult3(Map<String, Map> jsonParam, String templateFile) throws Exception {
        return write(new JSONObject((Map) jsonParam), templateFile);
    }

    private String write(JSONObject results, String templateFile) throws Exception {
        File template = templateFile == null ? null : new File(templateFile);
        // The template is opened only when it names an existing regular file; otherwise a blank
        // workbook is used, and try-with-resources skips closing the null stream.
        try (InputStream in = template != null && template.isFile() ? new FileInputStream(template) : null;
             XSSFWorkbook wb = in != null ? new XSSFWorkbook(in) : new XSSFWorkbook()) {
            // Every template sheet is removed, so only workbook-level settings such as styles
            // carry over.
            while (wb.getNumberOfSheets() > 0) {
                wb.removeSheetAt(0);
            }
            for (String key : results.keySet()) {
                JSONObject item = results.getJSONObject(key);
                // The sheet is named by the entry's sheet value, or by its key when that is
                // absent; if two entries give the same name, POI throws.
                XSSFSheet sheet = wb.createSheet(item.getString("sheet") != null ? item.getString("sheet") : key);
                JSONArray header = item.getJSONArray("header");
                JSONArray column = item.getJSONArray("column");
                XSSFRow row = sheet.createRow(0);
                for (int i = 0; i < header.size(); i++) {
                    row.createCell(i).setCellValue(header.getJSONObject(i).getString("title"));
                }
                // When the column array is absent, the sheet gets only the title row.
                for (int r = 0; column != null && r < column.size(); r++) {
                    row = sheet.createRow(r + 1);
                    for (int i = 0; i < header.size(); i++) {
                        // Each cell is looked up by its header field. With header [{field dlmc,
                        // title 地类}] and column [{dlmc 耕地}], row 0 holds 地类 and row 1 holds 耕地; a
                        // missing field leaves a blank cell.
                        row.createCell(i).setCellValue(column.getJSONObject(r).getString(header.getJSONObject(i).getString("field")));
                    }
                }
            }
            String fileId = UUID.randomUUID().toString().replace("-", "");
            try (OutputStream out = new FileOutputStream(new File(workDir, fileId + ".xlsx"))) {
                wb.write(out);
            }
            return fileId;
        }
    }
}
