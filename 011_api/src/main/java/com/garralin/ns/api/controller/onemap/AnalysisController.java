/*
 * Spring MVC controller under /analysis for the real-time overlay analysis tool: it imports
 * geometry and exports analysis results to Excel. Uploaded .txt and .shp files, and
 * space-separated text posted as dataString, are written to disk and converted by ShpUtils into a
 * result map. Multi-file uploads go straight to AnalysisUploadService. The export endpoints give
 * AnalysisExportService a path to an analys.xlsx template and return the file id it produces;
 * export.xlsx streams a stored workbook by id. Upload endpoints report failure inside the returned
 * map (status "FAILURE" plus message), the JSON export endpoints use
 * BaseResponse.buildFailuaResponse, and export.xlsx throws.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.util.ShpUtils;
import com.garralin.ns.onemap.service.analysis.AnalysisExportService;
import com.garralin.ns.onemap.service.analysis.AnalysisUploadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 实时压占分析
 */
@Api(tags="实时压占分析")
@Controller
@RequestMapping("/analysis")
public class AnalysisController {

	/**
	 * Upload directory, taken from the project.uploadDir property.
	 */
	@Value("${project.uploadDir}")
	protected String uploadDir;

	/**
	 * Working directory where uploadJSON writes its temporary text file and exportExcel3.do copies
	 * its template.
	 */
	@Value("${project.workDir}")
	protected String workDir;	
	
	@Autowired
	AnalysisExportService analysisExportService;
	@Autowired
	private AnalysisUploadService analysisUploadService;
	
		  
	@ApiOperation(value = "上传导入")
	@RequestMapping(value = "/upload.do",headers="Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public Map upload(HttpServletRequest request, 
    		@RequestParam(value="fileData",required=false) MultipartFile file){
		// Starts empty, so a file whose extension is neither .txt nor .shp gets an empty map back
		// with no status entry.
		Map rtnMap = new HashMap();
		File tempFile = null;
		try{
			String fileName = file.getOriginalFilename();//文件名称
			// The suffix keeps its dot, so "parcels.shp" gives ".shp". The match below is
			// case-sensitive, so ".SHP" is not read. A name with no dot makes substring(-1) throw,
			// and a missing fileData part (allowed by required=false) throws a
			// NullPointerException; both end in the FAILURE map.
			String prefix = fileName.substring(fileName.lastIndexOf("."));
			// A random UUID keeps concurrent uploads from sharing a temp name, while the original
			// extension is kept on the temp file.
			tempFile = File.createTempFile(UUID.randomUUID().toString(), prefix);
			file.transferTo(tempFile);
			if(".txt".equals(prefix)) {
				rtnMap = ShpUtils.readTxt2WKT(tempFile);
			}
			if(".shp".equals(prefix)) {
				// The shapefile reader takes a path string, whereas the text reader takes the
				// File.
				rtnMap = ShpUtils.readShp2WKT(tempFile.getPath());
			}
			//删除tempFile
			ShpUtils.deleteFile(tempFile);
		}catch(Exception e){
			e.printStackTrace();
			rtnMap.put("status", "FAILURE");
			rtnMap.put("message", e.getMessage());
		}finally{
			// Deletes again in case an exception skipped deleteFile above.
			if(tempFile != null && tempFile.exists()){
				tempFile.delete();
			}
		}
		return rtnMap;
    } 
	
	@ApiOperation(value = "上传导入(新疆)")
	@RequestMapping(value = "/upload2.do",headers="Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public Map upload2(HttpServletRequest request, 
    		@RequestParam(value="fileData",required=false) MultipartFile[] files){
		Map rtnMap = new HashMap();
		try{
			// Temp files, format detection and the shape of the result map are all left to the
			// upload service.
			rtnMap = analysisUploadService.uploadFile(files);
		}catch(Exception e){
			e.printStackTrace();
			// If the service throws, rtnMap is still the initial empty map, so the response holds
			// only status and message.
			rtnMap.put("status", "FAILURE");
			rtnMap.put("message", e.getMessage());
		}
		return rtnMap;
    } 	
	
	@ApiOperation(value = "分析结果导出Excel")
    @RequestMapping(value = "/export.xlsx", method = RequestMethod.GET)
    @ResponseBody
    public void excelFile(HttpServletRequest request, HttpServletResponse response, @RequestParam("id") String id) {
        try {        	
            // The download name is the id plus ".xlsx", so id "a1" becomes "a1.xlsx"; the headers
            // are set before any bytes are written.
            String attName = id + ".xlsx";
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment; filename=" + attName);
            // The whole workbook is held in memory as one byte array and written in a single call.
            byte[] result = analysisExportService.getExcelFile(id);
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            // Any failure becomes a RuntimeException with a fixed message, and the original
            // exception is not attached.
            throw new RuntimeException("下载错误");
        }
    }
	
	@ApiOperation(value = "导入JSON")
	@RequestMapping(value = "/uploadJSON.do", method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Map uploadJSON(HttpServletRequest request,
    	@RequestParam("dataString") String dataString){
		Map returnMap = new HashMap();
		File fpath = null;
		try{
			
			// A UUID with its hyphens removed, giving a 32-character name that is unique per
			// request.
			String fileName = UUID.randomUUID().toString().replaceAll("-", "");//文件名称
			String wfileName = "c:\\外网\\" + fileName +  ".obd";
			// The text file is placed under workDir, and its parent directories are created if
			// missing.
			String path = new File(workDir, fileName + ".txt").getPath();
        	fpath = new File(path);
        	File parentFile = fpath.getParentFile();
			if(!parentFile.exists()){
				parentFile.mkdirs();
			}
			// Each space-separated token becomes its own line, so "a b c" is written as three
			// lines; two spaces in a row produce an empty line. The file is read by the same
			// reader as uploaded .txt files.
			String[] pArry = dataString.split(" ");
        	PrintStream ps=new PrintStream(new FileOutputStream(fpath));
        	for(int i=0;i< pArry.length;i++){
        		ps.println(pArry[i]);
        	}
        	// The stream is closed before the file is read back, so all lines are on disk.
        	ps.close();
        	returnMap = ShpUtils.readTxt2WKT(fpath);
		}catch(Exception e){
			e.printStackTrace();
			returnMap.put("status", "FAILURE");
			returnMap.put("message", e.getMessage());
		}finally{
			// The text file is deleted whether or not conversion succeeded.
			if(fpath != null){
				fpath.delete();
			}
		}
		return returnMap;
    } 
	
	@ApiOperation(value = "导出Excel2")
	@RequestMapping(value = "/exportExcel.do",method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
	public BaseResponse exportResult2Excel(HttpServletRequest request,
			@RequestParam(value="jsonParam",required=true) String jsonParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			//根据ServletContext获取servlet项目根路径
			String templateFile = request.getSession().getServletContext().getRealPath("/data/analys.xlsx");
			// The export is driven by a JSON string parameter; the service returns a file id,
			// which the response carries as data.
			String fileId = this.analysisExportService.exportResult(jsonParam,templateFile);
			response.setData(fileId);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}	
	
	@ApiOperation(value = "分析结果导出(新疆)")
	@RequestMapping(value = "/exportExcel2.do",method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
	public BaseResponse exportResultToExcel2(HttpServletRequest request,
			@RequestBody Map jsonParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			//根据ServletContext获取servlet项目根路径
			String templateFile = request.getSession().getServletContext().getRealPath("/data/analys.xlsx");
			String fileId = this.analysisExportService.exportResult2(jsonParam,templateFile);
			response.setData(fileId);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "分析结果导出(山东)")
	@RequestMapping(value = "/exportExcel3.do",method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
	public BaseResponse exportResult2Excel3(HttpServletRequest request,
			@RequestBody Map<String,Map> jsonParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		File file = null;
		try {
			// 读取模板文件& 拷贝保存到工作目录中
			InputStream is = this.getClass().getClassLoader().getResource("data/analys.xlsx").openStream();
			file = new File(this.workDir, UUID.randomUUID().toString().replaceAll("-", "") + "_analys.xlsx");
			OutputStream os = new FileOutputStream(file);
			byte[] byteStr = new byte[1024] ;
			int len = 0;
			// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
			while((len=is.read(byteStr))>0) {
				os.write(byteStr, 0, len);
			}
			is.close();
			os.flush();
			os.close();
			String templateFile = file.getPath();
			String fileId = this.analysisExportService.exportResult3(jsonParam,templateFile);
			response.setData(fileId);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		} finally {
			// The template copy is deleted once the export returns or fails, so the service must
			// finish with it before returning.
			if(file != null) {
				file.delete();
			}
		}
	}
}
