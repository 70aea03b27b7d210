/*
 * Provides generic file endpoints: image upload, reading the geometry of an uploaded shapefile as
 * WKT, and exporting WKT geometries to a shape or text file. getShape saves the upload under a
 * dated temporary path in uploadDir, parses it only when the suffix is .shp, and then deletes it.
 * exportWkt2Shape reduces the requested name to a bare file name, turns one WKT string or a JSON
 * array of WKT strings into JTS geometries, and picks ShpUtils or TxtUtil by fileType. Each
 * endpoint catches its exceptions and returns them as a failure status and message.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.SnowflakeIdWorker;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.geo.util.GeometryUtil;
import com.garralin.ns.geo.util.ShpUtils;
import com.garralin.ns.geo.util.TxtUtil;
import org.locationtech.jts.geom.Geometry;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 通用工具类
 */
@Api(tags = "通用工具类")
@RestController
@RequestMapping("commonToolController")
public class CommonToolControl {
    /**
     * Passed to buildJsonResponse in uploadImage, so that call can log what it writes.
     */
    private final Logger logger = LoggerFactory.getLogger(CommonToolControl.class);

    /**
     * Root folder for getShape's temporary copies; each upload goes into a per-day subfolder below
     * it.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;

    /**
     * Injected instance used by exportWkt2Shape; getShape calls a static ShpUtils method instead
     * of this field.
     */
    @Resource
    private ShpUtils shpUtils;

    /**
     * Used only for the ".txt" branch of exportWkt2Shape.
     */
    @Resource
    private TxtUtil txtUtil;

    /**
     * 图片上传
     */
    @ApiOperation("上传图片")
    @RequestMapping(value = "/uploadImage.do", headers = "Accept=*/*", method = { RequestMethod.POST })
    @ResponseBody
    public void uploadImage(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "file",required = true) MultipartFile multipartFile) throws Exception {
        // Nothing is returned: the outcome is written straight to the servlet response at the end,
        // which is why the method is void.
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        try {
            // Goes through the static fileUploadUtil instance held by FileUploadUtil, not an
            // injected bean.
            FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(multipartFile);
            baseObjectResponse.setData(fileUploadResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the exception message and status FAILURE replace the data; the response
            // is still written below.
            baseObjectResponse.setMessage(e.getMessage());
            baseObjectResponse.setStatus("FAILURE");
        }
      // Runs on both success and failure, so the client always gets a JSON body.
      baseObjectResponse.buildJsonResponse(response,baseObjectResponse,logger);
    }

    @ApiOperation("获取shp文件范围")
    @RequestMapping(path = "/getShape.do", headers = "Accept=*/*", method = { RequestMethod.POST })
    public @ResponseBody Map getShape(HttpServletRequest request, @RequestParam(value = "fileData", required = false) MultipartFile file,
                                      @RequestParam(value = "union", required = false,defaultValue = "1") int union) {
        // Replaced by the map from readShp2WKT on success; otherwise only "status" and "message"
        // are put into it.
        Map rtnMap = new HashMap<>();
        // Declared outside the try so the finally block can delete whatever was saved.
        File tempFile = null;
        try {
            //保存为临时文件
            SnowflakeIdWorker worker=new SnowflakeIdWorker();
            // getName keeps only the text after the last path separator, so any folders the client
            // puts in its file name are dropped. If no file is sent (it is optional), a
            // NullPointerException here ends in the catch and gives the generic failure message.
            String fileName=FilenameUtils.getName(file.getOriginalFilename());
            // The suffix keeps its dot and its case: "roads.v2.SHP" gives ".SHP". A name with no
            // dot makes lastIndexOf return -1, and substring(-1) throws, so the catch reports the
            // format error.
            String suffix=fileName.substring(fileName.lastIndexOf("."));
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            // The client's name is not used in the path apart from its suffix: the result is
            // uploadDir, then the current day as yyyy-MM-dd, then a snowflake id plus the suffix.
            String tempFileName=uploadDir+ "/" +sdf.format(new Date())+"/"+worker.nextId()+suffix;
            tempFile = new File(tempFileName);
            // Creates the per-day folder if it is missing; the boolean result is ignored, and a
            // real failure shows up in transferTo.
            tempFile.getParentFile().mkdirs();
            file.transferTo(tempFile);
            //shp文件
            if (".shp".equalsIgnoreCase(suffix)) {
                // union is true only for 1, which is the default; any other number passes false.
                rtnMap = ShpUtils.readShp2WKT(tempFileName, union == 1);
            }else{
                rtnMap.put("status", "FAILURE");
                rtnMap.put("message", "数据格式有问题，请核实！");
            }
            // Deleted here and again in finally; deleteQuietly does not throw on a file that is
            // already gone, so the second call does no harm.
            FileUtils.deleteQuietly(tempFile);
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", "数据格式有问题，请核实！");
        } finally {
            FileUtils.deleteQuietly(tempFile);
        }
        return rtnMap;
    }

    @ApiOperation("把图形wkt数据转成shapeZip包")
    @PostMapping("/exportWkt2Shape")
    public BaseResponse exportWkt2Shape(@ApiParam(name = "wkt",value = "需要转的wkt字符串")@RequestParam(value = "wkt",required = false)String wkt,
                                        @ApiParam(name = "fileName",required = true,value = "导出的文件名")@RequestParam("fileName")String fileName,
                                        @ApiParam(name = "fileType",required = true,value = "导出的文件类型，默认为.shp")@RequestParam(value = "fileType",defaultValue = ".shp")String fileType){

        BaseObjectResponse response = new BaseObjectResponse();
        String zipPath = null;
        try {
            fileName = baseFileName(fileName);
            //wkt数据不为空时
            if (StrUtil.isNotBlank(wkt)){
                List<Geometry> geometryList = new ArrayList<>();
                // Any "[" makes the input be parsed as a JSON array of WKT strings, e.g. ["POINT
                // (1 2)","POINT (3 4)"] yields two geometries; otherwise the whole string is
                // parsed as one WKT.
                if (wkt.contains("[")){
                    List<String> paramWktList = JSONObject.parseArray(wkt,String.class);
                    // An empty array "[]" leaves geometryList empty, so nothing is written and the
                    // data stays null.
                    if (!paramWktList.isEmpty()){
                        paramWktList.forEach(s->{
                            geometryList.add(GeometryUtil.wkt2Geometry(s));
                        });
                    }
                }
                else{
                    geometryList.add(GeometryUtil.wkt2Geometry(wkt));
                }
                if (!geometryList.isEmpty()){
                    // The match is exact and case-sensitive; a value other than ".shp" or ".txt"
                    // leaves zipPath null, and null is set as the data.
                    switch (fileType){
                        case ".shp":
                            // The type of the first geometry (e.g. "Polygon") is passed as the
                            // shape type for the whole list.
                            zipPath = shpUtils.write2Shape(fileName,fileType, CharsetUtil.defaultCharset(),geometryList.get(0).getGeometryType(),geometryList);
                            break;
                        case ".txt":
                            zipPath = txtUtil.write2Txt(fileName,fileType,CharsetUtil.defaultCharset(),geometryList);
                            break;
                    }
                    response.setData(zipPath);
                }
            }
            //导出空对象
            else{
                switch (fileType){
                    case ".shp":
                        // A blank wkt still produces a file, with no features and a fixed
                        // "MultiPolygon" type.
                        zipPath = shpUtils.write2Shape(fileName,fileType, CharsetUtil.defaultCharset(),"MultiPolygon",new ArrayList<>());
                        break;
                    case ".txt":
                        zipPath = txtUtil.write2Txt(fileName,fileType,CharsetUtil.defaultCharset(),new ArrayList<>());
                        break;
                }
                response.setData(zipPath);
            }
            return response;
        }catch (Exception e){
            e.printStackTrace();
            // Covers name validation, JSON or WKT parse errors, and writer failures alike.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Accepts only a bare name: "../a/roads" becomes "roads". Blank input, ".", and "..",
     * including a name that ends with a separator and so leaves nothing behind, throw
     * IllegalArgumentException, which exportWkt2Shape turns into a failure response.
     */
    private static String baseFileName(String fileName) {
        String name = FilenameUtils.getName(fileName);
        if (StrUtil.isBlank(name) || ".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("文件名无效");
        }
        return name;
    }
}
