/*
 * Serves the data catalog screens: paged catalog listing, user favourites, hot items, access and
 * category statistics, and access counting. Handlers that depend on the caller resolve a user id
 * from the request through ITokenService and pass it to ShareDataCenterService. Statistics and
 * access counting go through ShareDataCenterAccessService. Every handler catches exceptions, logs
 * them and returns a response marked as failed with the message, rather than letting them
 * propagate.
 */
package com.garralin.ns.share4.controller.datacenter;

import com.garralin.adf.gis.basic.PageList;
import com.garralin.ns.share4.domain.datacenter.ShareDataCatalogNode;
import com.garralin.ns.share4.dto.datacenter.DataAccessStatDTO;
import com.garralin.ns.share4.dto.datacenter.DataTreeFilterDTO;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterAccessService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据中心接口")
@Slf4j
@RestController
@RequestMapping("dataCenter")
public class DataCenterController {

    @Autowired
    private ShareDataCenterService shareDataCenterService;

    @Autowired
    private ITokenService iTokenService;

    @Autowired
    private ShareDataCenterAccessService accessService;

    @ApiOperation("1-分页查询")
    @PostMapping(value = "listPage", produces = "application/json;charset=UTF-8")
    public RowsResponse queryList(HttpServletRequest request, DataTreeFilterDTO dataTreeFilterDTO){
        RowsResponse<ShareDataCatalogNode> response = new RowsResponse();
        try {
            // The user id is derived from the request itself rather than from a client parameter.
            String userId = iTokenService.queryUserIdByRequest(request);
            dataTreeFilterDTO.setUserId(userId);
            PageList<ShareDataCatalogNode> catalogs = shareDataCenterService.queryCatalogPageByFilter(dataTreeFilterDTO);
            response.setRows(catalogs.getList());
            response.setTotal(catalogs.getTotal());
        }catch (Exception e){
            System.out.println(e);
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;

    }

    /**
     * Adds the catalog item id to the token user's favourites. id is required, so Spring rejects a
     * request without it before this method runs.
     */
    @ApiOperation(value = "2-收藏服务")
    @RequestMapping(value = "/collect",method = RequestMethod.GET ,produces ="application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse collect(HttpServletRequest request, @RequestParam(value = "id", required = true) String id){
        BaseResponse response = new BaseResponse();

        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            shareDataCenterService.addToUserCollection(id,userId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * Removes the item from the token user's favourites; failures from the service become a
     * failure response, not an HTTP error.
     */
    @ApiOperation(value = "3-取消收藏服务")
    @RequestMapping(value = "/cancelCollect",method = RequestMethod.GET ,produces ="application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelCollect(HttpServletRequest request, @RequestParam(value = "id", required = true) String id){
        BaseResponse response = new BaseResponse();

        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            shareDataCenterService.removeUserCollection(id,userId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * Returns the hot items for the optional appCatalogId and the caller, with no paging. Total is
     * the list size, e.g. 5 items give total 5. A null list would throw at size() and be reported
     * as a failure.
     */
    @ApiOperation(value = "4-热门数据")
    @RequestMapping(value = "/hots", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse hotservices(HttpServletRequest request, String appCatalogId) {
        RowsResponse<ShareDataCatalogNode> response = new RowsResponse();

        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            List<ShareDataCatalogNode> shareServiceList = shareDataCenterService.hotService(appCatalogId,userId);
            response.setRows(shareServiceList);
            response.setTotal(Long.valueOf(shareServiceList.size()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;

    }

    /**
     * Returns the aggregate access statistics object from the access service; it needs no user or
     * parameters.
     */
    @ApiOperation(value = "5-访问统计")
    @RequestMapping(value = "/accessStat", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse accessStat() {
        DataResponse response = new DataResponse();

        try {

            DataAccessStatDTO accessStatInfo = accessService.getDataAccessSt();
            response.setResult(accessStatInfo);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "6-数据分类统计")
    @RequestMapping(value = "/classifyStat", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse classifyStat(String appCatalogId) {
        DataResponse response = new DataResponse();

        try {
            Map<Integer, Long> statInfo = shareDataCenterService.classifyStat(appCatalogId);
            response.setResult(statInfo);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * Increments the access count of one item by passing its id to addDataAccessSt as a
     * single-element list.
     */
    @ApiOperation(value = "7-增加访问量")
    @RequestMapping(value = "/addDataAccess",method = RequestMethod.GET,produces ="application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addDataAccess(HttpServletRequest request, @RequestParam(value = "id", required = true) String id){
        BaseResponse response = new BaseResponse();
        try {
            // 统计查看次数
            accessService.addDataAccessSt(new ArrayList<String>(){
                {
                    // Runs in the instance initializer of an anonymous ArrayList subclass, so the
                    // list already holds the id when it is passed.
                    add(id);
                }});

        }catch (Exception e){
            // Only the message is logged here, without the stack trace that the other handlers
            // pass to the logger.
            log.error(e.getMessage());

            response.markFailure(e.getMessage());
        }



        return response;
    }
}
