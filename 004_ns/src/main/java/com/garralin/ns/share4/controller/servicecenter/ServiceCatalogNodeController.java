/*
 * Exposes the service catalog tree: querying nodes, creating, renaming and deleting them, and
 * registering or unregistering services on a node. It also registers app services with optional
 * logo and detail uploads and lists a node's services page by page. Each handler unpacks request
 * parameters and hands the work to the catalog-node service or the share-service service, wrapping
 * results in a row or base response. Every handler except rename catches exceptions into a failure
 * response carrying the exception message.
 */
package com.garralin.ns.share4.controller.servicecenter;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalogNode;
import com.garralin.ns.share4.service.servicecenter.ShareServiceCatalogNodeService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceCatalogService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import java.io.InputStream;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "服务目录节点接口")
@RestController
@Slf4j
@RequestMapping("share/catalogNode")
public class ServiceCatalogNodeController {
    @Autowired
    ShareServiceCatalogNodeService serviceCatalogNodeService;
    @Autowired
    ShareServiceCatalogService serviceCatalogService;

    @Autowired
    ShareServiceService shareServiceService;

    /**
     * Used only by the paged listing, to resolve the caller's user id from the request.
     */
    @Autowired
    private ITokenService iTokenService;


    @ApiOperation("查询目录树")
    @PostMapping(value = "listTree", produces = "application/json;charset=UTF-8")
    public RowsResponse queryDataCatalogList(HttpServletRequest request,
                                             @RequestParam(value = "filterParam",required = false, defaultValue = "") String filterParam,
                                             @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        RowsResponse<ShareServiceCatalogNode> response = new RowsResponse<>();
        try {
            // An absent or empty sortParam falls back to SORT_id_ASC before the tree query, while
            // an empty filterParam is passed through as it is.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_id_ASC";
            }
            List<ShareServiceCatalogNode> catalogList = serviceCatalogNodeService.queryTree(filterParam, sortParam);
            response.setRows(catalogList);
            // Total is the size of the returned list.
            response.setTotal((long) catalogList.size());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("删除目录节点")
    @PostMapping(value = "delete", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteCatalog(HttpServletRequest request,
                                      String id) {
        BaseResponse response = new BaseResponse();
        // An empty id skips deletion and returns the default response. Otherwise any exception
        // from deleteNode is logged and becomes a failure with its message.
        if (StrUtil.isNotEmpty(id)) {
            try {
                serviceCatalogNodeService.deleteNode(id);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage(), e);
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    @ApiOperation("保存目录节点")
    @PostMapping(value = "save", produces = "application/json;charset=UTF-8")
    public BaseResponse saveCatalog(HttpServletRequest request,
                                    @ModelAttribute ShareServiceCatalogNode catalogNode) {
        BaseResponse response = new BaseResponse();
        try {
            // The node is bound from form parameters and passed whole to saveCatalogNode.
            serviceCatalogNodeService.saveCatalogNode(catalogNode);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }



    @ApiOperation("目录重命名")
    @PostMapping(value = "rename", produces = "application/json;charset=UTF-8")
    public BaseResponse rename(HttpServletRequest request, String id, String name) {
        BaseResponse response = new BaseResponse();
        serviceCatalogNodeService.updateName(id, name);
        return response;
    }

    @ApiOperation("注册服务")
    @PostMapping(value = "regServer", produces = "application/json;charset=UTF-8")
    public BaseResponse regServer(HttpServletRequest request, @RequestParam("nodeId") String nodeId,
                                  @ModelAttribute ShareService shareService) {
        BaseResponse response = new BaseResponse();
        try {
            // nodeId is a required parameter; the service object is bound from the remaining form
            // parameters.
            serviceCatalogNodeService.regServer(nodeId, shareService);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("注册APP服务")
    @PostMapping(value = "regAppServer", produces = "application/json;charset=UTF-8")
    public BaseResponse regAppServer(HttpServletRequest request, @RequestParam("nodeId") String nodeId,
                                     @ModelAttribute ShareService shareService,
                                     @ModelAttribute ShareAppservice appService,
                                     @RequestParam(value = "logoFile", required = false) MultipartFile logoFile,
                                     @RequestParam(value = "detailFile", required = false) MultipartFile detailFile) {

        BaseResponse response = new BaseResponse();
        try {
            // A stream is opened only for a file that was actually sent, and a missing file is
            // passed on as null. The streams are handed to the service without being closed here.
            InputStream inputStream1 = null;
            if (logoFile != null) {
                inputStream1 = logoFile.getInputStream();
            }
            InputStream inputStream2 = null;
            if (detailFile != null) {
                inputStream2 = detailFile.getInputStream();
            }
            serviceCatalogNodeService.regAppServer(nodeId, shareService, appService, inputStream1, inputStream2);
        } catch (Exception e) {
            // Only the message is logged here, without the stack trace, unlike the other handlers
            // in this class.
            log.error(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("注销节点上服务")
    @PostMapping(value = "unRegServers", produces = "application/json;charset=UTF-8")
    public BaseResponse unRegServer(HttpServletRequest request, @RequestParam("catalogId") String nodeId,
                                    @RequestParam("serviceIds") String serviceIds, @RequestParam(value = "isDelete", required = false, defaultValue = "0") Integer isDelete) {
        BaseResponse response = new BaseResponse();
        try {
            // The request parameter catalogId is bound to nodeId, and serviceIds is passed on as
            // one string. Deletion is requested only when isDelete is exactly 1; the default 0 or
            // any other value gives false.
            serviceCatalogNodeService.unRegServers(nodeId, serviceIds, isDelete == 1);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("批量注册服务")
    @PostMapping(value = "regServerBatch", produces = "application/json;charset=UTF-8")
    public BaseResponse regServerBatch(HttpServletRequest request,
                                       @RequestParam("serverJson") String serverJson) {
        BaseResponse response = new BaseResponse();
        try {
            // The whole batch arrives as one JSON string, and parsing and applying it is left to
            // regServerBatch.
            serviceCatalogNodeService.regServerBatch(serverJson);
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return response;
    }


    @ApiOperation("查询目录下所有服务分页")
    @PostMapping(value = "listCatalogService", produces = "application/json;charset=UTF-8")
    public RowsResponse queryList(HttpServletRequest request,
                                  @RequestParam(value = "nodeId",required = false) String nodeId,
                                  @RequestParam(value = "isCollect", required = false, defaultValue = "0")  Integer iCollect,
                                  @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                  @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                  @RequestParam(value="page",required=true)Integer page,
                                  @RequestParam(value="size",required=true)Integer size)  {
        RowsResponse<ShareService> response = new RowsResponse<>();
        try {

            // The listing runs for any userId, but collection marks are added below only when it
            // is non-empty.
            String userId = iTokenService.queryUserIdByRequest(request);
            // isCollect is true only for the value 1. For example, 0 and 2 both give false, and an
            // absent parameter defaults to 0.
            boolean isCollect = iCollect != null && iCollect == 1;
            IPage<ShareService> catalogs =
                    shareServiceService.queryCatalogPageByFilter(nodeId,isCollect,userId,filterParam,sortParam, true,page,size);
            if (StrUtil.isNotEmpty(userId)) {
                // This call receives the same record list that becomes the response rows, so it
                // only covers the current page.
                shareServiceService.wrappUserCollection(userId, catalogs.getRecords());
            }


            response.setRows(catalogs.getRecords());
            response.setTotal(catalogs.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
