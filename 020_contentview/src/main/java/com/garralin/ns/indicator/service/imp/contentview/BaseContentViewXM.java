/*
 * Gives project-list content views a shared export path: subclasses implement contentByExcel and
 * can use exportToExcel with a template and an output name. The export reads the indicator's
 * dataset id and queries that dataset for records whose project-name field equals the given name.
 * It then numbers the records, fills an EasyExcel classpath template into a temporary file, and
 * streams that file to the response. The two service beans are injected, and one formatter serves
 * every call.
 */
package com.garralin.ns.indicator.service.imp.contentview;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.fill.FillConfig;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.charts.dto.StatIndicatorDTO;
import com.garralin.adf.dms.charts.service.CountStatConfigService;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.indicator.dto.XMConfig;
import com.garralin.ns.indicator.entity.TbIndexContentViewConfig;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.core.io.ClassPathResource;

/**
 * 按项目列表形式的内容视图：按项目名称查询指标数据集，按 Excel 模板填充后导出
 */
public abstract class BaseContentViewXM {

    @Resource
    protected CountStatConfigService countStatConfigService;

    @Resource
    protected DataSourceService dataSourceService;

    /**
     * FastDateFormat is thread-safe, so one instance per bean can serve concurrent exports.
     */
    protected final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    public abstract void contentByExcel(HttpServletResponse response, TbIndexContentViewConfig config, String xmmc) throws Exception;

    protected InputStream getExcelTemplateStream(String excelTemplate) throws IOException {
        return new ClassPathResource(excelTemplate).getInputStream();
    }

    /**
     * 查询项目的全部记录（加序号）填充模板列表，项目名称与导出时间填充单值，导出到浏览器
     */
    protected void exportToExcel(HttpServletResponse response, TbIndexContentViewConfig config, String xmmc,
                                 String excelTemplate, String outExcelName) throws Exception {
        // The tag must hold an XMConfig, or the cast throws ClassCastException.
        XMConfig xmConfig = (XMConfig) config.getTag();
        StatIndicatorDTO indicator = countStatConfigService.getIndicatorDetail(config.getIndexId());
        QueryFilterDTO filterDTO = new QueryFilterDTO();
        filterDTO.setReturnGeometry(false);
        filterDTO.setReturnCount(false);
        // Single quotes are doubled so the name stays one SQL literal: a'b becomes a''b.
        String escapedXmmc = xmmc == null ? null : xmmc.replace("'", "''");
        filterDTO.setCondition(String.format("%s = '%s'", xmConfig.getXmmcFieldName(), escapedXmmc));
        DataQueryResult queryResult = dataSourceService.queryData(indicator.getDatasetId(), filterDTO);

        List<Map<String, Object>> records = new ArrayList<>();
        // With no data the list stays empty, and only the single values are filled.
        if (queryResult.getData() != null) {
            for (FeatureResult featureResult : queryResult.getData()) {
                Map<String, Object> record = new HashMap<>(featureResult.getAttributes());
                // Numbers follow query order starting at 1, because size() is read before each
                // add: the first record gets 1, the second 2.
                record.put("num", records.size() + 1);
                records.add(record);
            }
        }
        JSONObject objResult = new JSONObject();
        objResult.put("xmmc", xmmc);
        objResult.put("exportTime", dateFormat.format(new Date()));

        // A fresh UUID folder under the working directory keeps concurrent exports apart, and the
        // finally block removes it whether or not the download succeeds.
        File tempDirFile = new File(System.getProperty("user.dir") + File.separator + UUID.randomUUID());
        tempDirFile.mkdir();
        try (InputStream templateStream = getExcelTemplateStream(excelTemplate)) {
            String outputPath = tempDirFile.getPath() + File.separator + outExcelName;
            // The writer is closed by its try block before the download, so the file is complete
            // on disk.
            try (ExcelWriter excelWriter = EasyExcel.write(outputPath).withTemplate(templateStream).build()) {
                WriteSheet writeSheet = EasyExcel.writerSheet().build();
                // forceNewRow turns each list item into a newly inserted row, pushing the template
                // rows below the list down instead of overwriting them.
                excelWriter.fill(records, FillConfig.builder().forceNewRow(Boolean.TRUE).build(), writeSheet);
                excelWriter.fill(objResult, writeSheet);
            }
            UpAndDownloadUtil.downloadFile(response, outputPath);
        } finally {
            FileUtils.deleteQuietly(tempDirFile);
        }
    }
}
