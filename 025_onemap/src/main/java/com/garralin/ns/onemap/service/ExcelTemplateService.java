/*
 * Fills an Excel template with service results and streams the workbook out. exportExcel picks a
 * template by name from the ExcelTemplate_DIC dictionary tree. It opens the matching .xlsx file,
 * resolved from the configured directory or copied there from the classpath. It then runs either
 * the statistics or the query service, replaces {key} placeholders in the sheet using translated
 * filter values, and writes each result row from the template's start cell. Both the dictionary
 * service and the template file on disk are read on every export.
 */
package com.garralin.ns.onemap.service;

import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.ns.geoserver3.service.IQueryService;
import com.garralin.ns.geoserver3.service.IStatService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.util.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;

@Service
public class ExcelTemplateService {

    @Autowired
    private DictionaryService dictionaryService;
    /**
     * ExcelTemplate_DIC is the dictionary whose children describe templates; Translate_DIC names
     * the child of that same tree holding custom translations.
     */
    private final static String ExcelTemplate_DIC = "ExcelTemplate_DIC";
    private final static String Translate_DIC = "Translate_DIC";
    /**
     * Relative by default ("templates"), so it resolves against the process working directory.
     */
    @Value("${project.template:templates}")
    private String excelTempltePath;
    @Autowired
    private IStatService statService;
    @Autowired
    private IQueryService queryService;

    /**
     * Expects srcDic to hold a "filter" map; each filter value that is a key of valueDic becomes
     * its translation, anything else its toString, keyed by the filter key.
     */
    private Map<String, String> getTransDict(Map<String, Object> srcDic, Map<String, String> valueDic) {
        Map<String, Object> filterObject = (Map<String, Object>) srcDic.get("filter");
        Map<String, String> result = new HashMap<String, String>();
        filterObject.forEach((k, v) -> {
            if (valueDic.containsKey(v)) {
                result.put(k, valueDic.get(v));
            } else {
                result.put(k, v.toString());
            }
        });
        return result;
    }

    /**
     * Orders entries by parsing each key as a double, so keys "10" and "2" sort as 2 then 10; a
     * non-numeric key makes Double.valueOf throw.
     */
    public List<Map.Entry> sortMap(Map map) {
        List<Map.Entry> list = new ArrayList<Map.Entry>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry>() {
            @Override
            public int compare(Map.Entry o1, Map.Entry o2) {
                return Double.valueOf(o1.getKey().toString()).compareTo(Double.valueOf(o2.getKey().toString()));
            }
        });
        return list;
    }

    public void exportExcel(OutputStream outputStream, String modelName,Map<String,Object> params){
        List<ExcelTemplate> templates = getTemplates();
        // The first template whose name equals modelName wins; no match is an error before any
        // file is opened.
        ExcelTemplate excelTemplate = templates.stream().filter(f -> f.getName().equals(modelName)).findFirst().orElse(null);
        if (excelTemplate == null) throw new RuntimeException("没有在字典【ExcelTemplate_DIC】配置模板：" + modelName);
        List<Map> statResult = null;
        ExcelWriter excelWriter = ExcelUtil.getWriter(getTemplateFile(modelName));
        try {
            // Only the exact type "统计" uses statService; every other value, including the default,
            // goes to queryService.
            if (excelTemplate.getServiceType().equals("统计")){
                statResult = statService.analysis(params, excelTemplate.getServiceName());
            }else{
                statResult = queryService.analysis(params, excelTemplate.getServiceName());
            }
            replaceDynamicsParams(excelWriter,params);
            if (statResult != null && statResult.size() != 0) {
                // Template positions are 1-based; with startRow 3, startCol 2 and 4 result maps of
                // 5 entries each, cells rows 2..5 and columns 1..5 (0-based) are written.
                int rowStart = excelTemplate.getStartRow() - 1;//映射excel中的行
                int rowEnd = rowStart + statResult.size();
                int colStart = excelTemplate.getStartCol() - 1;
                int colEnd = colStart + statResult.get(0).size();
                for (int i = rowStart; i < rowEnd; i++) {
                    // Column count comes from the first map, so every row needs at least that many
                    // entries; values land in numeric key order, not insertion order.
                    List<Map.Entry> sortMap = sortMap(statResult.get(i - rowStart));
                    for (int j = colStart; j < colEnd; j++) {

                        Object value = sortMap.get(j - colStart).getValue();
                        excelWriter.writeCellValue(j, i, value);
                    }
                }
            }
            // Passing true closes the output stream after flushing.
            excelWriter.flush(outputStream, true);
        } finally {
            // Closes the workbook even if a service call or write fails.
            IOUtils.closeQuietly(excelWriter.getWorkbook());
        }
    }

    /**
     * 替换动态参数
     * @param excelWriter
     * @param params
     */
    private void replaceDynamicsParams(ExcelWriter excelWriter,Map<String,Object> params){
        Map<String, String> tranParam = getTransDict(params, getTransDict());
        // Every row is scanned, but only the first 100 columns, so placeholders beyond that are
        // left as-is.
        for (int i = 0; i < excelWriter.getRowCount(); i++) {
            for (int j = 0; j < 100; j++) {
                Cell cell = excelWriter.getCell(j, i);
                if (cell!=null){
                    String value = cell.toString();
                    if (value != null){
                        boolean replaced = false;
                        for (Map.Entry<String, String> kv : tranParam.entrySet()) {
                            // A cell may hold several placeholders; each matching {key} is
                            // replaced in turn.
                            if (!value.contains(String.format("{%s}", kv.getKey()))) continue;
                            value = value.replace(String.format("{%s}", kv.getKey()), kv.getValue());
                            replaced = true;
                        }
                        // Only changed cells are rewritten, and they become string values.
                        if (replaced)excelWriter.writeCellValue(j, i, value);
                    }
                }
            }
        }
    }

    private File getTemplateFile(String templateName){
        //首先查找配置目录下模板文件
        try {
            //在配置目录找不到，再从classpath目录找
            String targetPath = Paths.get(excelTempltePath, templateName + ".xlsx").toFile().getAbsolutePath();
            File targetFile = new File(targetPath);
            // A missing file is seeded from classpath data/template/<name>.xlsx, so later calls
            // read the disk copy and edits there take precedence.
            if(!targetFile.exists()) {
                Resource resource=new PathMatchingResourcePatternResolver().getResource(String.format("data/template/%s.xlsx",templateName));
                if(!resource.exists()) {
                    throw new RuntimeException("Excel【"+templateName+"】，模板不存在");
                }
                if(!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                try (InputStream inputStream = resource.getInputStream()) {
                    IOUtils.copy(inputStream,targetFile);;
                }
            }
            return targetFile;
        } catch (Exception exception) {
            // Every failure, including copy errors, surfaces as the same not-found message.
            throw new RuntimeException("Excel【"+templateName+"】，模板不存在");
        }
    }

    private List<ExcelTemplate> getTemplates(){
        List<ExcelTemplate> templates = new ArrayList<>();
        DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(ExcelTemplate_DIC);
        if (dictionaryTree==null) throw new RuntimeException("没有配置字典：ExcelTemplate_DIC");
        // Each child becomes one template; its code is the name exportExcel matches against, and
        // its children supply the settings by label.
        for (DmDictValueDTO valueDTO1:dictionaryTree.getChildren()){
            ExcelTemplate excelTemplate = new ExcelTemplate();
            excelTemplate.setName(valueDTO1.getCode());
            for (DmDictValueDTO valueDTO2:valueDTO1.getChildren()){
                if (valueDTO2.getName().equals("起始行")) excelTemplate.setStartRow(Integer.parseInt(valueDTO2.getCode()));
                if (valueDTO2.getName().equals("起始列")) excelTemplate.setStartCol(Integer.parseInt(valueDTO2.getCode()));
                if (valueDTO2.getName().equals("服务名称")) excelTemplate.setServiceName(valueDTO2.getCode());
                if (valueDTO2.getName().equals("服务类型")) excelTemplate.setServiceType(valueDTO2.getCode());
            }
            templates.add(excelTemplate);
        }
        return templates;
    }

    private Map<String, String> getTransDict() {
        Map<String, String> dic = new HashMap<>();
        dic.put("SD", "三调");
        dic.put("ED", "二调");
        dic.put("SDTKJ", "三调同口径");
        //自定义转译数据字典
        DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(ExcelTemplate_DIC);
        if (dictionaryTree == null) return dic;
        // The translation node may be identified by either its name or its code.
        DmDictValueDTO dictionaryTran = (DmDictValueDTO)dictionaryTree.getChildren().stream().filter(f -> f.getName().equals(Translate_DIC) || f.getCode().equals(Translate_DIC)).findFirst().orElse(null);
        if (dictionaryTran == null) return dic;
        for (DmDictValueDTO valueDTO1 : dictionaryTran.getChildren()) {
            // Entries are stored in both directions, so a name or a code can be translated; a
            // later collision overwrites earlier values, including the built-in abbreviations.
            dic.put(valueDTO1.getName(), valueDTO1.getCode());
            dic.put(valueDTO1.getCode(), valueDTO1.getName());
        }
        return dic;
    }

    @Data
    private static class ExcelTemplate{
        private String Name;
        private int startRow;
        private int startCol;
        private String serviceName;
        /**
         * Used when the dictionary lacks a service-type entry.
         */
        private String serviceType="查询";
    }
}
