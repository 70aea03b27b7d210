/*
 * Builds Word reports with Apache POI from a query's summary and a per-service result map, writes
 * each one to a new file, and streams a saved file back over HTTP. Both report methods start from
 * report() for the header paragraphs, resolve each service name against serviceMap through item(),
 * and finish through save(), whose returned path is the one down() later reads. The only shared
 * state is workDir, which is fixed at injection.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.dto.CloudQueryDTO;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.smart.znts.service.IExportCloudDOCService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Cloud-query compliance report as a Word file: the query (range, area, time) and, for each
 * provincial service that has a result in vectormap (record tag -> service name -> result), its
 * name and result rows under the service's table columns. Files go to
 * ${project.workDir}/cloudQuery; the path is returned for downReport.
 */
@Service
public class ExportCloudDOCServiceImpl implements IExportCloudDOCService {

    /**
     * Falls back to the JVM temp directory when project.workDir is not configured.
     */
    @Value("${project.workDir:${java.io.tmpdir}}")
    private String workDir;

    @Override
    public String getCloudComplianceReports(CloudQueryDTO cloudQuery, List<CloudQueryItemSj> serviceMap, JSONObject vectormap) throws Exception {
        XWPFDocument doc = report(cloudQuery);
        // Each value of vectormap must be a JSON object of service name to result object; any
        // other value makes the cast throw ClassCastException. Services appear in vectormap's
        // iteration order.
        for (Object group : vectormap.values()) {
            for (Map.Entry<String, Object> service : ((JSONObject) group).entrySet()) {
                CloudQueryItemSj item = item(serviceMap, service.getKey());
                // The bold heading is the service alias when serviceMap has one for this name,
                // else the raw service name.
                text(doc, item == null || item.getServicealias() == null ? service.getKey() : item.getServicealias(), true);
                // A result object without a Results array passes null, which prints 无结果.
                rows(doc, item, ((JSONObject) service.getValue()).getJSONArray("Results"));
            }
        }
        return save(doc);
    }

    @Override
    public String getCloudComplianceReportsMerge(CloudQueryDTO cloudQuery, List<CloudQueryItemSj> serviceMap, JSONObject vectormap) throws Exception {
        XWPFDocument doc = report(cloudQuery);
        // Header row only; one row is appended per service below it.
        XWPFTable table = doc.createTable(1, 2);
        table.getRow(0).getCell(0).setText("服务");
        table.getRow(0).getCell(1).setText("结果");
        for (Object group : vectormap.values()) {
            for (Map.Entry<String, Object> service : ((JSONObject) group).entrySet()) {
                CloudQueryItemSj item = item(serviceMap, service.getKey());
                var row = table.createRow();
                row.getCell(0).setText(item == null || item.getServicealias() == null ? service.getKey() : item.getServicealias());
                // The whole result object goes in as its JSON text, not as a table.
                row.getCell(1).setText(String.valueOf(service.getValue()));
            }
        }
        return save(doc);
    }

    @Override
    public void down(HttpServletResponse response, String path, CloudQueryDTO cloudQueryDTO, String type) {
        File file = new File(path);
        // Keeps the saved file's extension while type, when given, replaces the base name: path
        // .../cloudQuery/ab12.docx with type 报告 downloads as 报告.docx, and with type null or empty
        // it downloads as ab12.docx.
        String name = (type == null || type.isEmpty() ? FileUtil.mainName(file) : type) + "." + FileUtil.extName(file);
        // The file is opened before the response stream, so a missing file leaves the response
        // uncommitted for the caller's error status.
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = response.getOutputStream()) {
            response.setContentType("application/octet-stream");
            // URLEncoder encodes spaces as +, which browsers keep literally in a filename, so they
            // are turned into %20.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8.name()).replace("+", "%20"));
            in.transferTo(out);
        } catch (Exception e) {
            // Any failure, a missing file included, is rethrown unchecked with the cause attached.
            throw new RuntimeException("报告下载失败:" + e.getMessage(), e);
        }
    }

    /**
     * Header paragraphs: a bold title, then one line each for request id, query time, area, centre
     * point and range, in that order; null values print as null.
     */
    private XWPFDocument report(CloudQueryDTO cloudQuery) {
        XWPFDocument doc = new XWPFDocument();
        text(doc, "云查询合规性审查报告", true);
        text(doc, "查询编号：" + cloudQuery.getF_requestid(), false);
        text(doc, "查询时间：" + cloudQuery.getQuerytime(), false);
        text(doc, "面积(亩)：" + cloudQuery.getMj(), false);
        text(doc, "中心点：" + cloudQuery.getLon() + "," + cloudQuery.getLat(), false);
        text(doc, "查询范围：" + cloudQuery.getWkt(), false);
        return doc;
    }

    private static CloudQueryItemSj item(List<CloudQueryItemSj> serviceMap, String serviceName) {
        // Returns the first entry whose servicename equals the key, or null; entries with a null
        // servicename never match.
        return serviceMap.stream().filter(s -> serviceName.equals(s.getServicename())).findFirst().orElse(null);
    }

    /** The result rows as a table: the columns of the service's chart config, else the first row's fields. */
    private static void rows(XWPFDocument doc, CloudQueryItemSj item, JSONArray rows) {
        // A missing or empty array gets a 无结果 line and no table.
        if (rows == null || rows.isEmpty()) {
            text(doc, "无结果", false);
            return;
        }
        // Columns come from chartdata's tableConfig.tableColumn, each an object with prop (the row
        // key) and label (the header text).
        JSONObject config = item == null || item.getChartdata() == null ? null : JSON.parseObject(item.getChartdata()).getJSONObject("tableConfig");
        JSONArray columns = config == null ? null : config.getJSONArray("tableColumn");
        if (columns == null) {
            columns = new JSONArray();
            // The fallback uses the first row's keys as both prop and label; keys that appear only
            // in later rows get no column.
            for (String key : rows.getJSONObject(0).keySet()) {
                columns.add(new JSONObject().fluentPut("prop", key).fluentPut("label", key));
            }
        }
        // One header row plus one row per result, so 3 results under 2 columns make a 4 by 2
        // table.
        XWPFTable table = doc.createTable(rows.size() + 1, columns.size());
        for (int c = 0; c < columns.size(); c++) {
            table.getRow(0).getCell(c).setText(columns.getJSONObject(c).getString("label"));
            for (int r = 0; r < rows.size(); r++) {
                String value = rows.getJSONObject(r).getString(columns.getJSONObject(c).getString("prop"));
                // A row lacking the prop gets an empty cell.
                table.getRow(r + 1).getCell(c).setText(value == null ? "" : value);
            }
        }
    }

    private static void text(XWPFDocument doc, String text, boolean bold) {
        XWPFRun run = doc.createParagraph().createRun();
        run.setBold(bold);
        run.setText(text);
    }

    private String save(XWPFDocument doc) throws Exception {
        // A fresh 32-character UUID name on each call keeps reports from overwriting each other.
        File file = FileUtil.file(workDir, "cloudQuery", IdUtil.fastSimpleUUID() + ".docx");
        // Creates workDir/cloudQuery on first use.
        FileUtil.mkParentDirs(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        // Closed only after writing, since write needs the open document.
        doc.close();
        return file.getPath();
    }
}
