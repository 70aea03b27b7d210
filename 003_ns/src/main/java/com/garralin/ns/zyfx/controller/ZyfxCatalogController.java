/*
 * A REST controller under zyfx/catalog that exposes the catalog tree over HTTP. It lists the tree
 * and the objects attached to a node; saves, renames, deletes and reorders nodes; registers and
 * unregisters object sets and services; syncs catalogs; and exports the app catalog as an Excel
 * workbook. Most handlers build a fresh response object, delegate to one of the injected services,
 * and on an exception log it and mark the response failed with the exception message, so the
 * client sees the failure in the body. The controller keeps no state beyond the injected service
 * beans. appCatalogExport is the one handler that writes a binary file straight to the servlet
 * response instead of returning a body.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.dto.ZyfxCatalogDTO;
import com.garralin.ns.zyfx.dto.ZyfxCatalogDetail;
import com.garralin.ns.zyfx.service.SyncRsCatalogService;
import com.garralin.ns.zyfx.service.ZyfxCatalogObjectService;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;
import com.garralin.ns.zyfx.service.ZyfxCatalogService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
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

/**
 * 服务目录接口
 *
 */
@Api(tags = "目录接口")
@RestController
@RequestMapping("zyfx/catalog")
public class ZyfxCatalogController {

    /**
     * Shared by the catch blocks, which pass the exception so the full stack trace is recorded
     * with its message.
     */
    private static final Logger log = LoggerFactory.getLogger(ZyfxCatalogController.class);

    /**
     * Used only to find the default scheme when listTree is called without a schemeId.
     */
    @Autowired
    ZyfxCatalogSchemeService zyfxCatalogSchemeService;

    /**
     * Handles most catalog operations in this controller: tree queries, node edits, registration,
     * sorting and export data.
     */
    @Autowired
    ZyfxCatalogService zyfxCatalogService;

    @Autowired
    ZyfxCatalogObjectService zyfxCatalogObjectService;

    /**
     * Used only by listObjectSets for the paged, filtered object query.
     */
    @Autowired
    ZyfxObjectService zyfxObjectService;


    /**
     * Backs both sync endpoints, the resource catalog sync and the app catalog sync.
     */
    @Autowired
    SyncRsCatalogService syncRsCatalogService;

    /**
     * 查询目录树
     *
     * @param request
     * @return
     */
    @ApiOperation("查询目录树")
    @GetMapping(value = "listTree", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RowsResponse queryDataCatalogList(HttpServletRequest request,
                                             @RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
                                             @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                             @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                             @RequestParam(value = "groupType", required = true) Integer groupType,
                                             @RequestParam(value = "schemeId", required = false) String schemeId,
                                             @RequestParam(value = "isApplication", required = false) Integer isApplication,
                                             @RequestParam(value = "needDataNode", defaultValue = "false", required = false) boolean needDataNode) {
        // total is set from the length of the returned list, not from a separate count query.
        RowsResponse<ZyfxCatalog> response = new RowsResponse<>();
        try {
            // Only an empty value gets the default ascending order on the sort field; a
            // whitespace-only sortParam passes through unchanged because isEmpty does not trim.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_sort_ASC";
            }
            // 未指定方案时使用默认目录方案
            if (StrUtil.isBlank(schemeId)) {
                // findDefault may return null, and schemeId then becomes an empty string, which is
                // still passed on to queryTree.
                ZyfxCatalogScheme zyfxCatalogScheme = zyfxCatalogSchemeService.findDefault();
                schemeId = zyfxCatalogScheme != null ? zyfxCatalogScheme.getId() : "";
            }

            // keyword, filterParam and sortParam are never null here because of their empty-string
            // defaults; isApplication may be null when omitted.
            List<ZyfxCatalog> catalogList = zyfxCatalogService.queryTree(filterParam, sortParam, groupType, schemeId, isApplication, needDataNode, keyword);
            response.setRows(catalogList);
            response.setTotal(Long.valueOf(catalogList.size()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // On failure rows and total stay unset, and only the failure flag and message are
            // filled.
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 删除目录
     *
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("删除目录节点")
    @PostMapping(value = "delete", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse deleteCatalog(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        // A missing or empty id returns a success response without calling the service.
        if (StrUtil.isNotEmpty(id)) {
            try {
                zyfxCatalogService.deleteNode(id);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage(), e);
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 保存目录节点
     *
     * @param request
     * @return
     */
    @ApiOperation("保存目录节点")
    @PostMapping(value = "save", consumes = "multipart/form-data", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ApiImplicitParams(
            {@ApiImplicitParam(name = "otherfiles", value = "文件流对象,接收数组格式", required = false, allowMultiple = true, dataTypeClass = MultipartFile[].class)}
    )
    public BaseResponse saveCatalog(HttpServletRequest request, @ModelAttribute ZyfxCatalogDTO catalogNode,
                                    @RequestPart(value = "otherfiles", required = false) MultipartFile[] otherfiles,
                                    @RequestPart(value = "file", required = false) MultipartFile file,
                                    @RequestPart(value = "logofile", required = false) MultipartFile logofile) {
        // The request is multipart/form-data, so the DTO fields bind from form fields through
        // @ModelAttribute while the files arrive as separate parts.
        BaseResponse response = new BaseResponse();
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = file.getInputStream();
                inputStream.close();
            }
            ZyfxCatalog catalog = new ZyfxCatalog();
            // copyProperties copies only properties whose names and types match between the DTO
            // and the entity; DTO fields with no counterpart on ZyfxCatalog are dropped.
            BeanUtils.copyProperties(catalogNode, catalog);
            // Each of the three upload parts is optional and may be null when it is passed to the
            // service.
            zyfxCatalogService.saveCatalogNode(catalog, file, logofile, otherfiles);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 目录重命名
     *
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("目录重命名")
    @PostMapping(value = "rename", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse rename(HttpServletRequest request, String id, String name) {
        BaseResponse response = new BaseResponse();
        // This handler has no try block, so an exception from updateName is not turned into a
        // failure body and instead reaches Spring's exception handling; id and name are null when
        // the request omits them.
        zyfxCatalogService.updateName(id, name);
        return response;
    }

    /**
     * 注册资源集
     *
     * @param request
     * @return
     */
    @ApiOperation("注册资源集")
    @PostMapping(value = "regObjectSets", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse regSets(HttpServletRequest request,
                                @RequestParam("nodeId") String nodeId,
                                @RequestParam("ids") String ids,
                                @RequestParam("groupType") Integer groupType) {
        BaseResponse response = new BaseResponse();
        try {
            // ids is passed as one raw string, and the service decides how to split it.
            zyfxCatalogService.regObjectSets(nodeId, ids, groupType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 批量注册服务
     *
     * @param request
     * @return
     */
    @ApiOperation("批量注册服务")
    @PostMapping(value = "regServerBatch", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse regServerBatch(HttpServletRequest request,
                                       @RequestParam("serverJson") String serverJson,
                                       @RequestParam("groupType") Integer groupType) {
        BaseResponse response = new BaseResponse();
        try {
            // serverJson is forwarded as raw text and is not parsed in this controller.
            zyfxCatalogService.regServerBatch(serverJson, groupType);
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return response;
    }

    /**
     * 服务过滤
     *
     * @param request
     * @param url
     * @return
     */
    @ApiOperation("注册服务过滤")
    @GetMapping(value = "serviceFiltering", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public DataResponse<Object> serviceFiltering(HttpServletRequest request, @RequestParam("url") String url, @RequestParam("type") String type) {
        DataResponse<Object> response = new DataResponse<>();

        try {
            // The access token is read from the request header and forwarded, so the service call
            // runs with the caller's credentials.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            JSONObject jsonObject = zyfxCatalogService.serviceFiltering(token, url, type);
            // Only the "Results" entry of the service's JSON is returned. If that key is absent,
            // the result is null but the call still succeeds; if the service returns null, the
            // NullPointerException is caught and reported as a failure.
            response.setResult(jsonObject.get("Results"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 注销资源集
     *
     * @param request
     * @return
     */
    @ApiOperation("注销资源集")
    @PostMapping(value = "unRegObjectSets", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse unRegObjectSets(HttpServletRequest request,
                                        @RequestParam("nodeId") String nodeId,
                                        @RequestParam("ids") String ids,
                                        @RequestParam("groupType") Integer groupType) {
        BaseResponse response = new BaseResponse();
        try {
            // The counterpart of regObjectSets, taking the same nodeId, ids and groupType inputs.
            zyfxCatalogService.unRegObjectSets(nodeId, ids, groupType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 查询目录树节点关联的对象集
     *
     * @param request
     * @return
     */
    @ApiOperation("查询目录树节点关联的对象集")
    @GetMapping(value = "listObjectSets", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RowsResponse listObjectSets(HttpServletRequest request,
                                       @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                       @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                       @RequestParam(value = "nodeId", required = false, defaultValue = "") String nodeId,
                                       @RequestParam(value = "schemeId", required = false, defaultValue = "") String schemeId,
                                       @RequestParam(value = "groupType", required = false, defaultValue = "-1") Integer groupType,
                                       @RequestParam(value = "favorite", defaultValue = "2", required = false) Integer favorite,
                                       @RequestParam(value = "inCart", defaultValue = "2", required = false) Integer inCart,
                                       @RequestParam(value = "isApplication", required = false) Integer isApplication,
                                       @RequestParam(value = "toolkey", required = false) String toolkey,
                                       @RequestParam(value = "page", required = true) Integer page,
                                       @RequestParam(value = "size", required = true) Integer size,
                                       @RequestParam(value = "haveDetail", defaultValue = "false", required = false) boolean haveDetail) {
        RowsResponse<ZyfxObject> response = new RowsResponse<>();
        try {
            // By default the newest objects come first, by createtime in descending order.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }
            // When the caller omits them, groupType is -1 and favorite and inCart are 2, and these
            // values are passed through unchanged; page and size are required but not
            // range-checked here.
            IPage<ZyfxObject> objectList = zyfxObjectService.queryCatalogPageByFilter(nodeId, schemeId, groupType, favorite, inCart, isApplication, toolkey,
                    filterParam, sortParam, haveDetail, page, size);
            // rows holds only the requested page, while total is the overall match count from
            // IPage. For example, with 25 matches, page=2 and size=10, rows holds 10 objects and
            // total is 25.
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 目录详情
     *
     * @param request
     * @return
     */
    @ApiOperation("目录详情接口")
    @RequestMapping(value = "/detail", method = {RequestMethod.POST, RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public DataResponse<ZyfxCatalogDetail> catalogDetail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ZyfxCatalogDetail> detailDataResponse = new DataResponse<>();
        try {
            // The endpoint accepts both GET and POST. A null detail is returned as a successful
            // response with a null result.
            ZyfxCatalogDetail detail = zyfxCatalogService.queryCatalogDetail(id);
            detailDataResponse.setResult(detail);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

    @ApiOperation("同步资源目录")
    @PostMapping(value = "/syncRscatalog", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse syncRscatalog(HttpServletRequest request, @RequestParam("schemeId") String schemeId, @RequestParam("catalogId") String catalogId, @RequestParam(value = "groupType", required = false) Integer groupType) {
        BaseResponse response = new BaseResponse();
        try {
            // The service takes catalogId before schemeId, which is the reverse of the request
            // parameter order; groupType may be null.
            syncRsCatalogService.syncRscatalog(catalogId, schemeId, groupType);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("同步应用目录")
    @PostMapping(value = "/syncAPPcatalog", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse syncAPPcatalog(HttpServletRequest request, @RequestParam("schemeId") String schemeId, @RequestParam("catalogId") String catalogId, @RequestParam(value = "groupType", required = false) Integer groupType) {
        BaseResponse response = new BaseResponse();
        try {
            // The argument order matches syncRscatalog: catalogId first, then schemeId, with a
            // possibly null groupType.
            syncRsCatalogService.syncAppCatalog(catalogId, schemeId, groupType);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 服务目录挂接
     *
     * @param request
     * @return
     */
    @ApiOperation("服务元数据目录挂接")
    @GetMapping(value = "/bindMetadata", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse bindMetadata(HttpServletRequest request) {
        BaseResponse response = new BaseResponse();
        try {
            // Takes no input; a GET triggers the whole binding run in the service.
            zyfxCatalogService.bindMetadata();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 排序
     *
     * @param request
     * @param id
     * @param sortType
     * @return
     */
    @ApiOperation("排序")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "目录id", required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "sortType", value = "排序条件,采用数字(1.置顶 2.上移一位  3.下移一位  4.置底)", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "dataId", value = "数据id", required = false, dataTypeClass = String.class)
    })
    @RequestMapping(value = "/sort", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, @RequestParam("id") String id,
                             @RequestParam("sortType") Integer sortType,
                             @RequestParam(value = "dataId", required = false) String dataId) {
        BaseResponse response = new BaseResponse();
        try {
            // Without a dataId the catalog node id itself is moved. With a dataId, that data item
            // is moved within node id. sortType follows the annotation's codes 1 to 4 and is not
            // validated here.
            if (StringUtils.isEmpty(dataId)) {
                zyfxCatalogService.sortCatalog(id, sortType);
            } else {
                zyfxCatalogService.sortData(id, sortType, dataId);
            }
        } catch (Exception ex) {
            // The failure response is built from the exception by BaseResponse, and unlike the
            // other handlers nothing is logged here.
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation("应用目录导出")
    @GetMapping(value = "/appCatalogExport", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public void appCatalogExport(HttpServletRequest request, HttpServletResponse response) {

        try {
            // Each map key becomes a sheet name, and its value must be a list of row maps that
            // carry level, node_name and path.
            Map<String, Object> appCatalogMap = zyfxCatalogService.appCatalogExport();

            // 创建工作簿
            try (Workbook workbook = new XSSFWorkbook()) {

            // One sheet is created per app key, in the map's key iteration order; createSheet
            // throws on a duplicate or invalid sheet name, and the outer catch handles it.
            for (String appkey : appCatalogMap.keySet()) {
                List<Map<String, Object>> appCatalog = (List<Map<String, Object>>) appCatalogMap.get(appkey);

                // 创建工作表
                Sheet sheet = workbook.createSheet(appkey);
                // An empty list for a key makes get(0) throw IndexOutOfBoundsException, which ends
                // the whole export in the outer catch.
                Map<String, Object> firstRow = appCatalog.get(0);
                // 设置数据行，节点层级决定所在列
                Cell cell = null;
                Object value = null;
                // Rows start at index 0 with no header row, and each entry takes the next row, so
                // the rows are contiguous.
                int i = 0;
                int j = 0;
                for (Map<String, Object> rowData : appCatalog) {
                    Row dataRow = sheet.createRow(i++);
                    // The node's level selects the starting column, which indents the tree
                    // visually. For example, level 2 puts node_name in column C (index 2) and path
                    // in column D (index 3). level must be an Integer or the cast throws.
                    j = (Integer) rowData.get("level");
                    cell = dataRow.createCell(j++);
                    value = rowData.get("node_name");
                    // A null node_name or path makes toString throw, which aborts the export.
                    cell.setCellValue(value.toString());
                    cell = dataRow.createCell(j++);
                    value = rowData.get("path");
                    cell.setCellValue(value.toString());
                }
            }

            // Headers must be set before the output stream is obtained and written, otherwise they
            // would not reach the client.
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");

            // 获取当前日期时间
            LocalDateTime currentDateTime = LocalDateTime.now();
            // 指定日期时间格式
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
            // 格式化日期时间
            String formattedDateTime = currentDateTime.format(formatter);
            // 生成文件名
            String fileName = URLEncoder.encode("应用目录" + formattedDateTime + ".xlsx", "UTF-8");
            // An attachment disposition makes browsers download the workbook rather than display
            // it.
            response.setHeader("Content-disposition", "attachment;filename=" + fileName);

            // The output stream is closed by this try-with-resources, and the workbook by the
            // enclosing one.
            try (OutputStream outputStream = response.getOutputStream()) {
            workbook.write(outputStream);
            workbook.close();

            outputStream.flush();
            outputStream.close();
            }
            }
        } catch (Exception e) {
            // Failures are only logged; the method returns void, so no failure body is sent to the
            // client.
            log.error(e.getMessage(), e);
        }
    }
}
