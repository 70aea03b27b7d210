/*
 * Builds the current land-class check spreadsheet for one project and sends it in the HTTP
 * response. contentByExcel creates a temporary folder for the call. generateExcel resolves the
 * indicator's column names through queryFields and queries the dataset for rows whose project
 * field equals the given name. caculateDLMJ then groups those rows by parcel in hectares and
 * appends a grand-total row. The records, the project name, the year and the export time are
 * filled into the template, the file is downloaded, and the folder is deleted afterwards.
 */
package com.garralin.ns.indicator.service.imp.contentview;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.fill.FillConfig;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.charts.dto.IndicatorFieldDTO;
import com.garralin.adf.dms.charts.dto.StatIndicatorDTO;
import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.ns.indicator.annotation.ContentViewAnnotation;
import com.garralin.ns.indicator.annotation.ContentViewXMAnnotation;
import com.garralin.ns.indicator.dto.XMConfig;
import com.garralin.ns.indicator.dto.XZDLHCRecord;
import com.garralin.ns.indicator.entity.TbIndexContentViewConfig;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@ContentViewAnnotation(viewType = "ByXM", viewTypeAlias = "按项目列表形式")
@ContentViewXMAnnotation(headerType = "XZDLHC", headerTypeAlias = "现状地类核查结果")
public class XZDLHCContentViewXM extends BaseContentViewXM {

    //总计行字段与地块名称字段相同

    private final String excelTemplate = "data/template/03-XZDLHC.xlsx";
    private final String outExcelName = "现状地类核查结果表.xlsx";

    @Override
    public void contentByExcel(HttpServletResponse response, TbIndexContentViewConfig config, String xmmc) throws Exception {

        //获取模板文件
        InputStream templateStream = getExcelTemplateStream(excelTemplate);

        //获取导出路径
        String curProjectPath = System.getProperty("user.dir");
        // A random UUID folder under the working directory keeps each export's file apart, so
        // concurrent requests writing the same file name do not overwrite each other.
        String tempDirPath = curProjectPath + File.separator + UUID.randomUUID().toString();
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();

        try{
            String outputPath = tempDirPath + File.separator + outExcelName;
            //生成Excel
            generateExcel(config, xmmc, templateStream,outputPath);

            //导出到浏览器
            UpAndDownloadUtil.downloadFile(response,outputPath);

        } finally {
            // Runs whether generation or download fails or not, removing the folder with the
            // workbook in it; the template stream is closed only after the workbook has been
            // written.
            FileUtils.deleteQuietly(tempDirFile);

            if(templateStream != null){
                templateStream.close();
            }
        }
    }

    /**
     * The config's tag must be an XMConfig, or the cast throws; the template stream is read here
     * but closed by contentByExcel.
     */
    private void generateExcel(TbIndexContentViewConfig config, String xmmc,
                               InputStream templateStream, String outExcelPath) throws Exception {

        //获取属性配置
        XMConfig xmConfig = (XMConfig)config.getTag();

        //查询数据
        StatIndicatorDTO indicator = countStatConfigService.getIndicatorDetail(config.getIndexId());
        String datasetId = indicator.getDatasetId();
        QueryFilterDTO filterDTO = new QueryFilterDTO();
        // Column names are resolved before querying so their comma-joined list limits the returned
        // columns; geometry and count are switched off because only attribute values are read.
        XZDLHCFields xzdlhcFields = queryFields(indicator);
        filterDTO.setFields(xzdlhcFields.toString());
        filterDTO.setReturnGeometry(false);
        filterDTO.setReturnCount(false);
        // 单引号转义，避免项目名称破坏查询条件
        String escapedXmmc = xmmc == null ? null : xmmc.replace("'", "''");
        filterDTO.setCondition(String.format("%s = '%s'",xmConfig.getXmmcFieldName(),escapedXmmc));
        DataQueryResult queryResult = dataSourceService.queryData(datasetId,filterDTO);

        // Placeholder year that stays when the query returns no rows.
        String year = "xxxx";
        //获取年度字段
        if(queryResult.getData() != null && queryResult.getData().size() > 0){
            // Only the first row's time value is used, whatever the other rows hold.
            year = queryResult.getData().get(0).getAttributes().get(xzdlhcFields.timeField).toString();
        }

        JSONObject objResult = new JSONObject();
        objResult.put("xmmc", xmmc);
        objResult.put("year", year);
        objResult.put("exportTime", dateFormat.format(new Date()));
        //计算地类面积
        List<XZDLHCRecord> records = caculateDLMJ(queryResult,xzdlhcFields);
        //按模板填充excel
        try (ExcelWriter excelWriter = EasyExcel.write(outExcelPath).withTemplate(templateStream).build()) {

            // 这里注意,如果同一个sheet只要创建一次
            WriteSheet writeSheet = EasyExcel.writerSheet().build();

            // forceNewRow makes EasyExcel insert a row per list record, pushing template content
            // below the list down instead of writing over it; the list is filled before the single
            // header values.
            FillConfig fillConfig = FillConfig.builder().forceNewRow(Boolean.TRUE).build();
            excelWriter.fill(records,fillConfig,writeSheet);
            excelWriter.fill(objResult,writeSheet);

        }
    }

    /**
     * Matches by lowercase substring: a group field containing dlbm is the land-class code, one
     * containing dkmc the parcel name, and an indicator field containing mj the area. If several
     * match, the last wins. Stored names are lowercased, while the time field keeps its case. A
     * missing match throws.
     */
    private XZDLHCFields queryFields(StatIndicatorDTO indicator) throws Exception{


        if(org.apache.commons.lang3.StringUtils.isEmpty(indicator.getTimeField())){
            throw new RuntimeException("未设置时序字段");
        }

        XZDLHCFields xzdlhcFields = new XZDLHCFields();
        xzdlhcFields.timeField = indicator.getTimeField();

        //获取分组字段
        for(FieldDTO fieldDTO:indicator.getGroupFields()){
            if(fieldDTO.getName().toLowerCase().contains("dlbm")){
                xzdlhcFields.dlbmFieldName = fieldDTO.getName().toLowerCase();
            }
            if(fieldDTO.getName().toLowerCase().contains("dkmc")){
                xzdlhcFields.dkmcFieldName = fieldDTO.getName().toLowerCase();
            }
        }

        //查询统计字段
        for(IndicatorFieldDTO fieldDTO:indicator.getIndicatorFields()){
            if(fieldDTO.getName().toLowerCase().contains("mj")){
                xzdlhcFields.dlmjFieldName = fieldDTO.getName().toLowerCase();
            }
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(xzdlhcFields.dlbmFieldName)){
            throw new RuntimeException("分组字段中未匹配到地类编码字段");
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(xzdlhcFields.dkmcFieldName)){
            throw new RuntimeException("分组字段中未匹配到地块名称字段");
        }

        if(org.apache.commons.lang3.StringUtils.isEmpty(xzdlhcFields.dlmjFieldName)){
            throw new RuntimeException("统计字段中未匹配到面积字段");
        }

        return xzdlhcFields;
    }

    /**
     * 计算地类面积
     */
    private List<XZDLHCRecord> caculateDLMJ(DataQueryResult queryResult, XZDLHCFields xzdlhcFields){
        // No rows yields an empty list, without even the total row.
        if(queryResult.getData() == null || queryResult.getData().size() == 0){
            return new ArrayList<>();
        }

        Map<String,XZDLHCRecord> mapRecords = new HashMap<>();
        String dkmc = null;
        String dlbm = null;
        double dlmj = 0;
        // The total row uses the parcel-name column for its label and receives every row's area
        // alongside the parcel rows.
        XZDLHCRecord totalRecord = new XZDLHCRecord();
        totalRecord.setDkmc("总计");
        XZDLHCRecord tempRecord = null;

        for(FeatureResult featureResult:queryResult.getData()) {

            dkmc = featureResult.getAttributes().get(xzdlhcFields.dkmcFieldName).toString();
            dlbm = featureResult.getAttributes().get(xzdlhcFields.dlbmFieldName).toString();
            // For example, 12345.67 square metres becomes 1.234567 and rounds to 1.2346 hectares
            // below; rounding happens per row, before any summing.
            dlmj = Double.parseDouble(featureResult.getAttributes().get(xzdlhcFields.dlmjFieldName).toString());

            // 平方米转换为公顷
            dlmj = convertDoubleScale(dlmj / 10000,4);

            // Rows sharing a parcel name merge into one record, which receives each row's code and
            // area through addDlmj.
            if (mapRecords.containsKey(dkmc)) {
                tempRecord = mapRecords.get(dkmc);
            } else {
                tempRecord = new XZDLHCRecord();
                tempRecord.setDkmc(dkmc);
                mapRecords.put(dkmc, tempRecord);
            }

            tempRecord.addDlmj(dlbm, dlmj);

            totalRecord.addDlmj(dlbm, dlmj);
        }

        // HashMap values have no defined order, so parcel rows come out in hash order; the total
        // is appended afterwards and is always last.
        List<XZDLHCRecord> records = mapRecords.values().stream().collect(Collectors.toList());

        records.add(totalRecord);

        // Numbers start at 1 and include the total row, so two parcels give 1 and 2, and the total
        // gets 3.
        for(int i=0;i<records.size();i++){
            records.get(i).setNum(i+1);
        }

        return records;
    }

    /**
     * Uses reflection to divide every declared field except num and dkmc by 10000, rounding to 4
     * places; each such field must hold a non-null Double, or the cast or unboxing throws.
     */
    private void convertUnit(List<XZDLHCRecord> records) throws Exception{

        Double fieldValue = null;
        for(XZDLHCRecord record:records){

            for(Field field:record.getClass().getDeclaredFields()){

                if("num".equals(field.getName()) || "dkmc".equals(field.getName())){
                    continue;
                }

                //私有和保护变量反射
                field.setAccessible(true);
                fieldValue = (Double) field.get(record);

                // 平方米转换为公顷
                fieldValue = convertDoubleScale(fieldValue / 10000, 4);
                field.set(record,fieldValue);
            }
        }
    }

    private double convertDoubleScale(double value, int scale){

        // Going through Double.toString gives BigDecimal the short decimal text rather than the
        // binary expansion, so 0.00005 rounds half-up to 0.0001 at 4 places.
        BigDecimal bg = new BigDecimal(Double.toString(value));

        //返回转换后的值
        double retainedValue = bg.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return retainedValue;
    }

    /**
     * Holds the four resolved column names for one export: queryFields fills them, and the query
     * and caculateDLMJ read them.
     */
    class XZDLHCFields{
        //年度
        private String timeField;

        //地块名称字段名
        private String dkmcFieldName;

        //地类编码字段名
        private String dlbmFieldName;

        //地类面积字段名
        private String dlmjFieldName;

        @Override
        public String toString(){

            // Joins the names as time, parcel name, land-class code and area, separated by commas,
            // to form the query's field list.
            StringBuilder queryFieldBuilder = new StringBuilder();
            queryFieldBuilder.append(timeField).append(",");
            queryFieldBuilder.append(dkmcFieldName).append(",");
            queryFieldBuilder.append(dlbmFieldName).append(",");
            queryFieldBuilder.append(dlmjFieldName);
            return queryFieldBuilder.toString();
        }
    }
}
