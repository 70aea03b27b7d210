/*
 * Fills one of two Word XML templates bundled on the classpath with JSON posted by a client, then
 * serves the generated file by name. exportWord copies both templates into a templates folder
 * under the configured work directory. It then picks a template and a data builder from the
 * request's type field, writes a .doc with a random UUID name into the work directory, and returns
 * only that name. downloadWord later reads that file back by name from the same directory. The two
 * private builders reshape the posted land-class figures into a map holding text, images and a
 * list of row maps for ExportWordUtil.
 */
package com.garralin.ns.api.controller.document;

import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.support.file.ExportWordUtil;
import com.garralin.ns.onemap.service.analysis.AnalysisExportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "应用分析结果导出")
@Controller
@RequestMapping(value = "/export")
public class ExportWordController {
	
    /**
     * This directory holds both the copied templates and the generated documents. exportWord
     * creates it if it is missing.
     */
    @Value("${project.workDir}")
    protected String workDir;
    
    @Autowired
    AnalysisExportService analysisExportService;

    @ApiOperation("将数据写入word模板，并返回word文件名称")
    @RequestMapping(value = "/exportWord", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse exportWord(HttpServletRequest request, @RequestBody Map<String, Object> jsonParam) throws Exception{
    	BaseObjectResponse response = new BaseObjectResponse();
    	File workDirFile = new File(workDir);
    	if(!workDirFile.exists()) {
    		workDirFile.mkdirs();
    	}
        String outFilePath = workDir;
        // A random UUID name keeps concurrent exports from overwriting each other. The caller must
        // later pass this returned name to downloadWord.
        String outFileName = UUID.randomUUID().toString()+".doc";
        // 模板随程序发布（classpath templates/），复制到工作目录供模板加载
        String templatePath = workDir + File.separator + "templates";
        // Both templates are copied on every request, overwriting earlier copies, so the working
        // copy matches the classpath version.
        for (String name : new String[]{"yzfxCommon.xml", "landSurvey.xml"}) {
            FileUtils.copyURLToFile(getClass().getResource("/templates/" + name), new File(templatePath, name));
        }
        String type = (String) jsonParam.get("type");
        Map datamap = null;
        // type "1" uses getDataMapCommon with yzfxCommon.xml, and "2" uses getDataMap with
        // landSurvey.xml. Any other value, including a missing type, throws before a file is
        // written.
        if("1".equals(type)) {
        	datamap = getDataMapCommon(jsonParam);
        	ExportWordUtil.exportWord(datamap, templatePath, "yzfxCommon.xml", outFilePath, outFileName);
        }else if("2".equals(type)) {
        	datamap = getDataMap(jsonParam);
        	ExportWordUtil.exportWord(datamap, templatePath, "landSurvey.xml", outFilePath, outFileName);
        }else {
        	throw new IllegalArgumentException("unsupported export type: " + type);
        }

        response.setData(outFileName);
        return response;
    }
    
    @ApiOperation("根据文件名称下载对应的报告")
    @RequestMapping(value = "/downloadWord", produces = "application/json;charset=UTF-8", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<byte[]> downloadWord(HttpServletRequest request, @RequestParam("fileName") String fileName) throws Exception {
    	
    	String outFilePath = workDir;
    	// only the bare file name is used, so the file stays inside the work directory
    	File file = new File(outFilePath+File.separator+new File(fileName).getName());
    	byte[] body=null;
    	// The whole file is held in memory as the response body. A missing file makes
    	// FileInputStream throw FileNotFoundException out of the handler.
    	InputStream is = new FileInputStream(file);
    	body=new byte[is.available()];
		is.read(body);
		is.close();
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Disposition", "attchement;filename=" + file.getName());
		HttpStatus statusCode = HttpStatus.OK;
		ResponseEntity<byte[]> entity = new ResponseEntity<byte[]>(body, headers, statusCode);
		return entity;
    }
    
    /**
     * Builds the landSurvey data. msg is column.msg with each space replaced by a full-width
     * comma, and each image keeps only the text after "base64,". An image string without that
     * marker fails at index 1 with ArrayIndexOutOfBoundsException.
     */
    private Map getDataMap(Map jsonMap) {
    	Map dataMap = new HashMap();
    	List<Map> dataList = new ArrayList<Map>();
    	Map column = (Map) jsonMap.get("column");
    	String msg = column.get("msg").toString().replace(" ", "，");
    	dataMap.put("msg", msg);
    	dataMap.put("zmj", jsonMap.get("zmj"));
    	String res_img = (String) jsonMap.get("res_img");
    	String fl_img = (String) jsonMap.get("fl_img");
    	dataMap.put("res_img", res_img.split("base64,")[1]);
    	dataMap.put("fl_img", fl_img.split("base64,")[1]);
    	Map modelMap = null;
    	List yjList = (List) column.get("data");
    			
    	// Each first-level class adds a "合计" total row with an empty ejdlbm, then one row per
    	// child. For example, a class with two children yields three rows.
    	for(int i=0;i<yjList.size();i++) {
    		modelMap = new HashMap();
    		Map yjdlObject = (Map) yjList.get(i);
    		List ejdlList = (List) yjdlObject.get("children");
    		modelMap.put("dlmc", yjdlObject.get("name"));//一级地类名称
			modelMap.put("dlbm", yjdlObject.get("code"));//一级地类编码
			modelMap.put("ejdlmc", "合计");//二级地类名称
			modelMap.put("ejdlbm", "");//二级地类编码
			modelMap.put("mj", yjdlObject.get("value"));//面积
			dataList.add(modelMap);
			for(int j=0;j<ejdlList.size();j++) {
				modelMap = new HashMap();
				modelMap.put("dlmc", yjdlObject.get("name"));//一级地类名称
				modelMap.put("dlbm", yjdlObject.get("code"));//一级地类编码
				Map ejdlObject = (Map) ejdlList.get(j);
				modelMap.put("ejdlmc", ejdlObject.get("name"));//二级地类名称
				modelMap.put("ejdlbm", ejdlObject.get("code"));//二级地类编码
				modelMap.put("mj", ejdlObject.get("value"));//面积
				dataList.add(modelMap);
			} 
    	} 
    	dataMap.put("list", dataList);
    	return dataMap;
    }
    
    /**
     * title must contain a hyphen: the part before it becomes title and the part after it becomes
     * year. For example, "X-Y" gives title X and year Y, and a title with no hyphen fails at index
     * 1.
     */
    private Map getDataMapCommon(Map jsonMap){
    	Map dataMap = new HashMap();
    	List<Map> dataList = new ArrayList<Map>();
    	List column = (List) jsonMap.get("column");
    	String title = (String) jsonMap.get("title");
    	dataMap.put("title", title.split("-")[0]);
    	dataMap.put("year", title.split("-")[1]);
    	String res_img = (String) jsonMap.get("res_img");
    	String fl_img = (String) jsonMap.get("fl_img");
    	dataMap.put("res_img", res_img.split("base64,")[1]);
    	dataMap.put("fl_img", fl_img.split("base64,")[1]);
    	StringBuilder msgBuilder = new StringBuilder();
    	List header = (List) jsonMap.get("header");
    	Map modelMap = null;
    	// Entries whose field is "name" set headerName, and every other entry sets headerValue.
    	// With several such entries, the last one wins.
    	for(int i=0;i<header.size();i++) {
    		Map headerObject = (Map) header.get(i);
    		String field = (String) headerObject.get("field");
    		if("name".equals(field)) {
    			dataMap.put("headerName", headerObject.get("title"));
    		}else {
    			dataMap.put("headerValue", headerObject.get("title"));
    		}
    	}
    	double zmj = 0;
    	for(int i=0;i<column.size();i++) {
    		modelMap = new HashMap();
    		Map dataObject = (Map) column.get(i);
    		modelMap.put("name", dataObject.get("name"));
    		// value is parsed through toString, so both numbers and numeric strings work. A null
    		// value throws a NullPointerException.
    		Double dataValue = Double.valueOf(dataObject.get("value").toString());
    		modelMap.put("value", dataValue);
    		zmj = zmj + dataValue;
    		msgBuilder.append(dataObject.get("name"));
    		msgBuilder.append("面积为");
    		msgBuilder.append(dataObject.get("value"));
    		msgBuilder.append("平方米，");
    		dataList.add(modelMap);
    	}
    	dataMap.put("list", dataList);
    	// The total is rounded to two decimals. For example, 12.346 times 100 is 1234.6, which
    	// rounds to 1235 and gives 12.35.
    	dataMap.put("zmj", Math.round(zmj*100)/100.0);
    	// The text puts the part after the hyphen first, then the part before it, then the rounded
    	// total. Each item keeps its raw, unrounded value.
    	String msg = title.split("-")[1] + title.split("-")[0] + "总面积为" + Math.round(zmj*100)/100.0 + "，其中"+msgBuilder.toString()+"统计结果如图。";
    	dataMap.put("msg", msg);
    	return dataMap;
    }
}
