/*
 * Exposes the resource object-set endpoints under zyfx/object, each of which wraps one service
 * call in a response object and turns any exception into a logged failure. Most requests go
 * straight to ZyfxObjectService; toggleYykj goes to ZyfxToolsetService instead. The three save
 * endpoints first run WrapperObjectStatus, which asks ITokenService for the current user and sets
 * the object's status from it before saving. frequencyKeywords keeps its results in Redis as JSON
 * for one day. dataBatchExport builds an Excel workbook with Apache POI and writes it straight to
 * the servlet response instead of returning JSON.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.service.ZyfxImageService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.ns.zyfx.service.ZyfxToolsetService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "对象集接口")
@RestController
@RequestMapping("zyfx/object")
public class ZyfxObjectController {
    /**
     * Every handler logs the caught exception with its stack trace here before it marks the
     * response failed, so the client gets only the message text.
     */
    private static final Logger log = LoggerFactory.getLogger(ZyfxObjectController.class);
    /**
     * The main delegate: nearly every endpoint below forwards its parameters to one method of this
     * service without changing them.
     */
    @Autowired
    ZyfxObjectService zyfxObjectService;

    @Autowired
    private ITokenService iTokenService;

    @Autowired
    ZyfxImageService zyfxImageService;

    @Autowired
    ZyfxToolsetService zyfxToolsetService;

    /**
     * Raw-typed template used only by frequencyKeywords, which stores a JSON string per key and
     * reads it back with toString().
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @ApiOperation(value = "查询资源对象集列表")
    @RequestMapping(value = "/list", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse queryDataCatalogList(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(value = "page", required = true) Integer page,
            @RequestParam(value = "size", required = true) Integer size) {

        RowsResponse<ZyfxObject> response = new RowsResponse();
        try {
            // StrUtil.isEmpty is true for both null and "", so a missing sort falls back to
            // ascending creation time; any non-empty value is passed through unchecked.
            if (StrUtil.isEmpty(sortParam))
                sortParam = "SORT_createtime_ASC";

            IPage<ZyfxObject> objectList = zyfxObjectService.queryPageByFilter(
                    filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "热点对象集列表")
    @RequestMapping(value = "/hots", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse hotZxfxObjects(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "groupType", required = true) Integer groupType,
            @RequestParam(value = "schemeId", required = false, defaultValue = "") String schemeId,
            @RequestParam(value = "isApplication", required = false) Integer isApplication,
            @RequestParam(value = "maxcount", defaultValue = "50", required = false) Integer maxcount) {

        RowsResponse<ZyfxObject> response = new RowsResponse();
        try {

            List<ZyfxObject> objectList = zyfxObjectService.queryHots(filterParam, groupType, schemeId, isApplication, maxcount);
            response.setRows(objectList);
            response.setTotal((long) objectList.size());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "高频关键字列表")
    @RequestMapping(value = "/frequencyKeywords", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse frequencyKeywords(
            HttpServletRequest request,
            @RequestParam(value = "groupType", required = true) String groupType) {

        RowsResponse<ZyfxObject> response = new RowsResponse();
        try {
            // The raw groupType string is part of the key, so "3-7" and "3" are cached separately,
            // and so are spellings such as "03" that parse to the same number.
            String key = "frequencyKeywords" + groupType;
            // On a hit the cached JSON is parsed back into ZyfxObject instances and returned at
            // once, skipping the service and leaving the expiry untouched.
            if(redisTemplate.hasKey(key)){
                ObjectMapper mapper = new ObjectMapper();
                List<ZyfxObject> objectList = mapper.readValue(redisTemplate.boundValueOps(key).get().toString(), new TypeReference<List<ZyfxObject>>(){});
                response.setRows(objectList);
                return response;
            }
            // A value like "3-7" splits into ["3","7"] and calls the two-argument service method
            // with 3 and 7; "3" gives one element and calls the one-argument form. Parts after the
            // second are ignored, and a non-numeric part throws NumberFormatException, which the
            // catch turns into a failure with nothing cached.
            String[] types = groupType.split("-");
            List<ZyfxObject> objectList = new ArrayList<>();
            if (types.length > 1) {
                objectList = zyfxObjectService.frequencyKeywords(Integer.valueOf(Integer.parseInt(types[0])), Integer.valueOf(Integer.parseInt(types[1])));
            } else {
                objectList = zyfxObjectService.frequencyKeywords(Integer.valueOf(Integer.parseInt(types[0])));
            }
            // The result is written to the cache only after the service call succeeds, and the
            // expiry is set separately right after, so the entry lives one day from this miss.
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(objectList);
            redisTemplate.boundValueOps(key).set(json);
            redisTemplate.expire(key, 1, TimeUnit.DAYS);
            response.setRows(objectList);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("服务详情--运维接口")
    @RequestMapping(value = "/detailSimple", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public DataResponse<ZyfxObjectDetail> detailSimple(
            HttpServletRequest request,
            @RequestParam(value = "id") String id,
            @RequestParam(value = "havaDataSet", defaultValue = "false", required = false) Boolean havaDataSet) {

        DataResponse<ZyfxObjectDetail> detailDataResponse = new DataResponse<>();

        try {
            ZyfxObjectDetail detail = zyfxObjectService.findDetailWithOriUrlById(id, havaDataSet);
            detailDataResponse.setResult(detail);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

    @ApiOperation("服务详情--门户接口")
    @RequestMapping(value = "/detail", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public DataResponse<ZyfxObjectDetail> detail(
            HttpServletRequest request,
            @RequestParam(value = "id") String id,
            @RequestParam(value = "havaDataSet", defaultValue = "false", required = false) Boolean havaDataSet) {

        DataResponse<ZyfxObjectDetail> detailDataResponse = new DataResponse<>();

        try {
            // Fixed to true for this portal endpoint; /metadata/detail passes the same value.
            boolean isTempUrl = true;
            ZyfxObjectDetail detail = zyfxObjectService.findDetailById(id, havaDataSet, isTempUrl);
            detailDataResponse.setResult(detail);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

    @ApiOperation("保存数据集")
    @PostMapping(value = "/saveDataset", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public BaseResponse saveDataset(HttpServletRequest request
            , @ModelAttribute ZyfxObject zyfxObject
            , @ModelAttribute ZyfxDataset zyfxDataset
            , @RequestPart(value = "file", required = false) MultipartFile file
            , @RequestPart(value = "otherfiles", required = false) MultipartFile[] otherfiles) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Must run before the save so the status the service persists comes from the current
            // user and the object's lylx, not from anything the client sent.
            WrapperObjectStatus(zyfxObject);

            String id = zyfxObjectService.saveOneDataSet2(zyfxObject, zyfxDataset, file, otherfiles);
            // On success the data field carries the id returned by the service; after a failure it
            // stays unset.
            response.setData(id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }


    @ApiOperation("保存服务集")
    @PostMapping(value = "saveServerset", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public BaseResponse saveServerset(HttpServletRequest request
            , @ModelAttribute ZyfxObject zyfxObject
            , @ModelAttribute ZyfxServiceset zyfxServiceset
            , @RequestPart(value = "file", required = false) MultipartFile file
            , @RequestPart(value = "otherfiles", required = false) MultipartFile[] otherfiles) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            WrapperObjectStatus(zyfxObject);
            String id = zyfxObjectService.saveOneServiceSet2(zyfxObject, zyfxServiceset, file, otherfiles);
            response.setData(id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }


    @ApiOperation("保存工具集")
    @PostMapping(value = "saveToolset", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public BaseResponse saveToolset(HttpServletRequest request
            , @ModelAttribute ZyfxObject zyfxObject
            , @ModelAttribute ZyfxToolset zyfxToolset
            , @RequestPart(value = "file", required = false) MultipartFile file
            , @RequestPart(value = "otherfiles", required = false) MultipartFile[] otherfiles) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            WrapperObjectStatus(zyfxObject);
            String id = zyfxObjectService.saveOneToolSet2(zyfxObject, zyfxToolset, file, otherfiles);
            response.setData(id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }


    @ApiOperation("数据节点移动")
    @RequestMapping(value = "/move", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public BaseResponse move(
            HttpServletRequest request,
            @RequestParam(value = "catalogid") String catalogid,
            @RequestParam(value = "objectid") String objectid) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            zyfxObjectService.moveDataNode(catalogid, objectid);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }


    @ApiOperation("上传模板")
    @PostMapping(value = "uploadTemplate", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public BaseResponse uploadTemplate(
            HttpServletRequest request
            , @RequestParam("nodeId") String nodeId
            , @RequestParam("schemeId") String schemeId
            , @RequestParam("type") String type
            , @RequestPart(value = "file", required = false) MultipartFile file) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<String> errorMessageList = zyfxObjectService.uploadTemplate(type, file, nodeId, schemeId);

            // With errors the messages are joined by newlines after the failure prefix, so two row
            // errors give a three-line message. An exception thrown by the service skips this and
            // reports its own message instead.
            if(errorMessageList.size()==0)
                response.setData("导入成功！");
            else
                response.markFailure("导入失败！"+String.join("\n",errorMessageList));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation("删除对象集")
    @PostMapping(value = "logicDel", produces = "application/json;charset=UTF-8")
    public BaseResponse logicDel(
            HttpServletRequest request
            , @RequestParam(value = "ids", defaultValue = "") String ids
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.logicDelObjectSets(ids);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("数据元数据批量导出")
    @GetMapping("dataBatchExport")
    public void dataBatchExport(
            HttpServletRequest request
            , HttpServletResponse response
            , @RequestParam(value = "grouptype", defaultValue = "") Integer groupType
    ) {
        try {
            // Each map becomes one spreadsheet row, its keys being column names and its values the
            // cells.
            List<Map<String, Object>> objectList = zyfxObjectService.dataBatchExport(groupType);

            // 创建一个工作簿
            try (Workbook workbook = new XSSFWorkbook()) {

            // 创建一个工作表
            Sheet sheet = workbook.createSheet("Data");

            // 创建表头行
            Row headerRow = sheet.createRow(0);

            // The header columns come from the first map's key order only. If the service returns
            // an empty list, get(0) throws IndexOutOfBoundsException, which the outer catch logs,
            // and no file is written.
            Map<String, Object> firstRow = objectList.get(0);
            int columnIndex = 0;
            // Example: if the first map has keys name, type, then the header cells are A1=name and
            // B1=type.
            for (String key : firstRow.keySet()) {
                Cell cell = headerRow.createCell(columnIndex++);
                cell.setCellValue(key);
            }

            // 填充数据
            int rowIndex = 1;
            // Row 0 holds the header, so data starts at index 1 and the first map shows up twice,
            // once as headers and once as the first data row.
            for (Map<String, Object> rowData : objectList) {
                Row row = sheet.createRow(rowIndex++);
                columnIndex = 0;
                // Columns always follow the first map's keys: a key missing from a later map
                // leaves a blank cell, and keys only later maps have are dropped.
                for (String key : firstRow.keySet()) {
                    Cell cell = row.createCell(columnIndex++);
                    Object value = rowData.get(key);
                    // Null values leave the cell uncreated-value (blank); everything else is
                    // written as its toString() text, so numbers are stored as text cells.
                    if (value != null) {
                        cell.setCellValue(value.toString());
                    }
                }
            }

            // 将工作簿写入响应输出流
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            // The content type, encoding and disposition header must be set before the output
            // stream is fetched and written, since headers can't change once the body is
            // committed.
            response.setCharacterEncoding("utf-8");
            LocalDateTime currentDateTime = LocalDateTime.now();
            // The pattern gives year-month-day-hour-minute-second joined by hyphens, so the name
            // stays unique to the second and is free of colons and spaces.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
            String formattedDateTime = currentDateTime.format(formatter);

            // URLEncoder percent-encodes the Chinese prefix as UTF-8 bytes, so the header value
            // stays ASCII; the browser must decode it to show the readable name.
            String fileName = URLEncoder.encode("资源元数据" + formattedDateTime + ".xlsx", "UTF-8");
            response.setHeader("Content-disposition", "attachment;filename=" + fileName);
            // The try-with-resources closes the stream on exit anyway, and the workbook is also
            // closed by the outer try-with-resources.
            try (OutputStream outputStream = response.getOutputStream()) {
            workbook.write(outputStream);

            // 关闭工作簿
            workbook.close();
            outputStream.flush();
            outputStream.close();
            }
            }
        } catch (Exception e) {
            // Not reported to the client, so a failed export can end as an empty or partial
            // download.
            log.error(e.getMessage(), e);
        }
    }

    @ApiOperation("收藏/取消收藏")
    @PostMapping(value = "toggleFavorite", produces = "application/json;charset=UTF-8")
    public BaseResponse toggleFavorite(
            HttpServletRequest request
            , @RequestParam(value = "ids", defaultValue = "") String ids
            , @RequestParam(value = "flag", defaultValue = "") boolean flag
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.toggleFavorite(ids, flag);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("加入/移出购物车")
    @PostMapping(value = "toggleInCart", produces = "application/json;charset=UTF-8")
    public BaseResponse toggleInCart(
            HttpServletRequest request
            , @RequestParam(value = "ids", defaultValue = "") String ids
            , @RequestParam(value = "flag", defaultValue = "") boolean flag
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.toggleInCart(ids, flag);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("加入/移出申请")
    @PostMapping(value = "toggleApply", produces = "application/json;charset=UTF-8")
    public BaseResponse toggleApply(
            HttpServletRequest request
            , @RequestParam(value = "ids", defaultValue = "") String ids
            , @RequestParam(value = "flag", defaultValue = "") boolean flag
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.toggleInCart(ids, flag);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("推荐热门/取消推荐热门")
    @PostMapping(value = "toggleHot", produces = "application/json;charset=UTF-8")
    public BaseResponse toggleHot(
            HttpServletRequest request
            , @RequestParam(value = "ids", defaultValue = "") String ids
            , @RequestParam(value = "flag", defaultValue = "") boolean flag
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.toggleHot(ids, flag);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation(value = "空间检索资源对象集列表")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "schemeId", value = "方案id", required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "filterParam", value = "属性过滤条件", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "sortParam", value = "排序条件", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "groupType", value = "分组编码", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "mapno", value = "图幅号", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "range", value = "四至范围,格式如下，中间用英文逗号分割(xmin;ymin;xmax;ymax)",
                    example = "108.1;20.3;109.2;21.4", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "xzqdm", value = "行政区代码", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "wkt", value = "几何图形WKT", required = false, dataTypeClass = String.class)})
    @RequestMapping(value = "/spatialSeach", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse spatialSeach(
            HttpServletRequest request,
            @RequestParam(value = "catalogIds", required = false, defaultValue = "") String catalogIds,
            @RequestParam(value = "schemeId") String schemeId,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(value = "groupType", required = true) Integer groupType,
            @RequestParam(value = "mapno", required = false, defaultValue = "") String mapno,
            @RequestParam(value = "range", required = false, defaultValue = "") String range,
            @RequestParam(value = "xzqdm", required = false) String xzqdm,
            @RequestParam(value = "wkt", required = false) String wkt,
            @RequestParam(value = "page", required = true) Integer page,
            @RequestParam(value = "size", required = true) Integer size) {

        RowsResponse<ZyfxObject> response = new RowsResponse();
        try {
            // Spatial arguments come first in the service call, in a different order from the
            // request parameters, so keep them matched to the service signature when editing.
            IPage<ZyfxObject> objectList = zyfxObjectService.spatialSeach(mapno, range, xzqdm, wkt, schemeId, catalogIds, groupType, filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation(value = "查询资源对象工具集集列表")
    @RequestMapping(value = "/listTools", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse listTools(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(value = "inYykj", required = false, defaultValue = "0") Integer inYykj,
            @RequestParam(value = "mapModes", required = false, defaultValue = "") String mapModes,
            @RequestParam(value = "page", required = true) Integer page,
            @RequestParam(value = "size", required = true) Integer size) {

        RowsResponse<ZyfxObject> response = new RowsResponse();
        try {
            if (StrUtil.isEmpty(sortParam))
                sortParam = "SORT_createtime_ASC";

            IPage<ZyfxObject> objectList = zyfxObjectService.queryYykjToolSets(
                    filterParam, sortParam, inYykj, mapModes, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("加入/移出应用空间")
    @PostMapping(value = "toggleYykj", produces = "application/json;charset=UTF-8")
    public BaseResponse toggleYykj(
            HttpServletRequest request
            , @RequestParam(value = "ids") String ids
            , @RequestParam(value = "flag") boolean flag
    ) {
        BaseResponse response = new BaseResponse();
        try {
            // A false return is turned into a BizException so it goes through the same catch and
            // reaches the client as the failure message "更新失败".
            boolean isSuccess = zyfxToolsetService.toggleInYyJk(ids, flag);
            if (!isSuccess)
                throw new BizException("更新失败");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("地图服务API重置、分析服务参数批量请求功能")
    @PostMapping(value = "resetService", produces = "application/json;charset=UTF-8")
    public BaseResponse resetService(
            HttpServletRequest request
            , @RequestParam(value = "ids") String ids
    ) {
        BaseResponse response = new BaseResponse();
        try {
            zyfxObjectService.resetService(ids);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    /**
     * Sets status to 1 only when a current user is found, its username is not "admin" ignoring
     * case, and lylx is not "共享注册"; every other case sets 0. Example: user "zhang" with lylx
     * "共享注册" gets 0, and user "Admin" gets 0 whatever the lylx is.
     */
    private void WrapperObjectStatus(ZyfxObject zyfxObject) {

        SysUserDTO userDTO = null;
        try {
            // Any error from the token service is logged and treated like having no user, so the
            // object falls into the status-0 branch.
            userDTO = iTokenService.queryCurrentSysUserWithNull();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        boolean isAdmin = false;
        if (userDTO != null)
            isAdmin = (!userDTO.getUsername().equalsIgnoreCase("admin"));

        // The constant is on the left of equals, so a null lylx does not throw and counts as not
        // equal.
        if (isAdmin && !"共享注册".equals(zyfxObject.getLylx()))
            zyfxObject.setStatus(1);
        else
            zyfxObject.setStatus(0);

    }

    @ApiOperation("服务详情--门户接口")
    @RequestMapping(value = "/metadata/detail", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public DataResponse<List<ZyfxObjectDetail>> dataMetaDetail(
            HttpServletRequest request,
            @RequestParam(value = "relatedIds") String relatedIds) {

        DataResponse<List<ZyfxObjectDetail>> detailDataResponse = new DataResponse<>();

        try {
            boolean isTempUrl = true;
            boolean havaDataSet = false;
            List<ZyfxObjectDetail> details = zyfxObjectService.findMetaDetailsByRelatedId(relatedIds, havaDataSet, isTempUrl);
            detailDataResponse.setResult(details);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }


    @ApiOperation("工具权限--分页查询")
    @RequestMapping(value = "/power/page", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public DataResponse<IPage<ZyfxObject>> powerPage(
            HttpServletRequest request,
            PageParam page,
            @RequestParam String relationId, String name, String lb, String aqj) {

        DataResponse<IPage<ZyfxObject>> detailDataResponse = new DataResponse<>();
        try {
            detailDataResponse.setResult(zyfxObjectService.queryPowerPage(page, relationId, name, lb, aqj));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }


    @ApiOperation("检测服务集虚拟地址是否冲突")
    @RequestMapping(value = "/testVirtualUrl", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public BaseResponse testVirtualUrl(
            HttpServletRequest request,
            String id,
            String virtualUrl) {

        BaseResponse response = new BaseResponse();

        try {
            List entitys = zyfxObjectService.queryZyfxServicesetByVirtualUrl(id, virtualUrl);
            // Service sets are checked first, and the API query runs only when none match. Both
            // lists are null-checked because the service may return null.
            if (entitys != null && entitys.size() > 0) {
                response.setMessage("已经存在相同的虚拟地址信息");
                // The status is set as the literal "FAILURE" or "OK" rather than through
                // markFailure, so a conflict reads as a normal answer, while a thrown exception
                // goes through markFailure.
                response.setStatus("FAILURE");

            } else {
                List entityApis = zyfxObjectService.queryZyfxServicesetApiByVirtualUrl(id, virtualUrl);

                if (entityApis != null && entityApis.size() > 0) {
                    response.setMessage("已经存在相同的虚拟地址信息");
                    response.setStatus("FAILURE");
                } else {
                    response.setMessage("该虚拟地址信息可用");
                    response.setStatus("OK");
                }
            }


        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("复制工具集")
    @PostMapping(value = "/copyToolset", produces = "application/json;charset=UTF-8")
    public BaseResponse copyToolset(
            HttpServletRequest request,
            @RequestParam String id
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String _id = zyfxObjectService.copyOneToolSet(id);
            response.setData(_id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation("服务详情--门户接口")
    @RequestMapping(value = "/service/Apis", method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    public DataResponse<List<ZyfxServicesetApi>> serviceApis(
            HttpServletRequest request,
            @RequestParam(value = "id") String id) {

        DataResponse<List<ZyfxServicesetApi>> detailDataResponse = new DataResponse<>();

        try {

            List<ZyfxServicesetApi> details = zyfxObjectService.queryServiceApis(id);
            detailDataResponse.setResult(details);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

}
