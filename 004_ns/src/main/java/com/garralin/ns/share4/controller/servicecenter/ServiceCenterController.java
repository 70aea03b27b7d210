/*
 * Exposes the "serviceCenter" HTTP endpoints for shared services: paged listing, saving the three
 * service kinds with optional uploads, detail lookup, deletion, icon images, per-user collections,
 * hot lists, statistics and service-interface records. Each handler hands its request parameters
 * to one of three injected services and wraps what comes back in a BaseResponse, DataResponse or
 * RowsResponse. Exceptions never leave a JSON handler: they are logged and turned into a failure
 * mark carrying the exception message. The two image handlers return raw bytes decoded from Base64
 * text, or null when there is nothing to decode.
 */
package com.garralin.ns.share4.controller.servicecenter;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.garralin.ns.share4.domain.servicecenter.ShareIcon;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceInterface;
import com.garralin.ns.share4.dto.servicecenter.ServiceSt;
import com.garralin.ns.share4.dto.servicecenter.ShareServiceDetail;
import com.garralin.ns.share4.service.servicecenter.ShareIconService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceInterfaceService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import java.io.InputStream;
import java.util.Base64;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 服务表 前端控制器
 * </p>
 *
 */
@Api(tags = "服务中心接口")
@RestController
@RequestMapping("serviceCenter")
@Slf4j
public class ServiceCenterController {
    /**
     * Handles every service-level operation used here: paging, saving, details, deletion, image
     * removal, collections, hot lists and statistics.
     */
    @Autowired
    ShareServiceService shareServiceService;

    /**
     * Used only by the two image readers, to load an icon record by its id.
     */
    @Autowired
    ShareIconService shareIconService;

    /**
     * Backs only the two service-interface endpoints at the end of the controller.
     */
    @Autowired
    ShareServiceInterfaceService appserviceInterfaceService;

    /**
     * Resolves the calling user's id from the request, for the collection and hot-list endpoints.
     */
    @Autowired
    private ITokenService iTokenService;

    /**
     * filterParam and sortParam fall back to empty strings through defaultValue, so the service
     * never gets null for them. page and size are required, so Spring rejects a request that lacks
     * either before this method runs. On failure, rows and total stay unset and only the failure
     * mark and message are returned.
     */
    @ApiOperation(value = "查询所有服务分页")
    @PostMapping(value = "listPage", produces = "application/json;charset=UTF-8")

    public RowsResponse queryList(HttpServletRequest request,
                                  @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                  @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                  @RequestParam(value = "page", required = true) Integer page,
                                  @RequestParam(value = "size", required = true) Integer size) {

        RowsResponse<ShareService> response = new RowsResponse<ShareService>();
        try {
            // The literal true is passed for every request from this endpoint. The strings are
            // forwarded untouched; parsing them is up to queryPageByFilter.
            IPage<ShareService> catalogs = shareServiceService.queryPageByFilter(filterParam, sortParam, true, page, size);
            response.setRows(catalogs.getRecords());
            response.setTotal(catalogs.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;

    }


    /**
     * ShareService and ShareDataservice are both bound from the same request parameters, so a
     * parameter whose name matches a property on both objects fills both.
     */
    @ApiOperation(value = "保存数据服务")
    @PostMapping(value = "saveDataService", produces = "application/json;charset=UTF-8")
    public BaseResponse saveDataService(HttpServletRequest request,
                                        @ModelAttribute ShareService shareService,
                                        @ModelAttribute ShareDataservice shareDataService,
                                        @RequestParam(value = "file", required = false) MultipartFile file) {
        BaseResponse response = new BaseResponse();
        try {
            // The stream stays null when no file part is sent, and the service is then called with
            // null in its place.
            InputStream inputStream = null;
            if (file != null) {
                inputStream = file.getInputStream();
            }

            shareServiceService.saveShareDataService(shareService, shareDataService, inputStream);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * The two uploads are optional and independent, so either stream may be null. They are passed
     * logo first, then detail, and that order must match saveShareAppService's parameters.
     */
    @ApiOperation(value = "保存APP服务")
    @PostMapping(value = "saveAppService", produces = "application/json;charset=UTF-8")
    public BaseResponse saveAppService(HttpServletRequest request,
                                       @ModelAttribute ShareService shareService,
                                       @ModelAttribute ShareAppservice appService,
                                       @RequestParam(value = "logoFile", required = false) MultipartFile logoFile,
                                       @RequestParam(value = "detailFile", required = false) MultipartFile detailFile) {
        BaseResponse response = new BaseResponse();
        try {
            InputStream inputStream1 = null;
            if (logoFile != null) {
                inputStream1 = logoFile.getInputStream();
            }

            InputStream inputStream2 = null;
            if (detailFile != null) {
                inputStream2 = detailFile.getInputStream();
            }

            shareServiceService.saveShareAppService(shareService, appService, inputStream1, inputStream2);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * Same pattern as saveDataService, with an analysis-service object bound beside the base
     * service.
     */
    @ApiOperation(value = "保存分析服务")
    @PostMapping(value = "saveAnalyService", produces = "application/json;charset=UTF-8")
    public BaseResponse saveAnalyService(HttpServletRequest request,
                                         @ModelAttribute ShareService shareService,
                                         @ModelAttribute ShareAnalysisservice analysisservice,
                                         @RequestParam(value = "file", required = false) MultipartFile file) {
        BaseResponse response = new BaseResponse();
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = file.getInputStream();
            }

            shareServiceService.saveShareAnalyService(shareService, analysisservice, inputStream);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * The only difference from detailWithRealUrl is that true, not false, is passed as the second
     * argument to findDetailById.
     */
    @ApiOperation(value = "服务详情")
    @PostMapping(value = "detail", produces = "application/json;charset=UTF-8")
    public DataResponse<ShareServiceDetail> detail(HttpServletRequest request,
                                                   @RequestParam("id") String id) {
        DataResponse<ShareServiceDetail> detailDataResponse = new DataResponse<>();
        try {
            ShareServiceDetail detail = shareServiceService.findDetailById(id, true);
            detailDataResponse.setResult(detail);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            detailDataResponse.markFailure(ex.getMessage());
        }
        return detailDataResponse;
    }

    /**
     * Calls findDetailById with false; everything else matches detail.
     */
    @ApiOperation(value = "服务详情,返回真实地址")
    @PostMapping(value = "detailWithRealUrl", produces = "application/json;charset=UTF-8")
    public DataResponse<ShareServiceDetail> detailWithRealUrl(HttpServletRequest request,
                                                   @RequestParam("id") String id) {
        DataResponse<ShareServiceDetail> detailDataResponse = new DataResponse<>();
        try {
            ShareServiceDetail detail = shareServiceService.findDetailById(id, false);
            detailDataResponse.setResult(detail);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            detailDataResponse.markFailure(ex.getMessage());
        }
        return detailDataResponse;
    }

    /**
     * ids is handed over as one raw string; how it is split or validated is left to
     * deleteServiceBatch.
     */
    @ApiOperation(value = "删除服务")
    @PostMapping(value = "delete", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteCatalog(HttpServletRequest request,
                                      @RequestParam("ids") String ids) {
        BaseResponse response = new BaseResponse();
        try {
            shareServiceService.deleteServiceBatch(ids);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * A GET that answers with image/jpeg bytes, decoded from the Base64 text stored in the icon
     * record. For example, stored text "AQID" yields the three bytes 1, 2, 3. A null or empty icon
     * string gives a null body. A record that is not found makes getIcon throw, and malformed
     * Base64 makes decode throw IllegalArgumentException; the catch turns both into null.
     */
    @ApiOperation(value = "查询图片")
    @RequestMapping(value = "/getImg", method = RequestMethod.GET, produces = MediaType.IMAGE_JPEG_VALUE)
    @ResponseBody
    public byte[] findImage(HttpServletRequest request,
                            @RequestParam(value = "imgId", required = true) String imgId) {
        try {
            ShareIcon shareIcon = shareIconService.getById(imgId);
            String base64Str = shareIcon.getIcon();
            if (StrUtil.isEmpty(base64Str)) {
                return null;
            } else {
                return Base64.getDecoder().decode(base64Str);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }

    }

    /**
     * Identical to findImage except that it decodes the thumnail field of the same icon record.
     */
    @ApiOperation(value = "查询图片缩略图")
    @RequestMapping(value = "/getThumnail", method = RequestMethod.GET, produces = MediaType.IMAGE_JPEG_VALUE)
    @ResponseBody
    public byte[] findThumnail(HttpServletRequest request,
                               @RequestParam(value = "imgId", required = true) String imgId) {
        try {
            ShareIcon shareIcon = shareIconService.getById(imgId);
            String base64Str = shareIcon.getThumnail();
            if (StrUtil.isEmpty(base64Str)) {
                return null;
            } else {
                return Base64.getDecoder().decode(base64Str);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The image is removed through shareServiceService, not shareIconService, so any clean-up tied
     * to the owning service runs there.
     */
    @ApiOperation(value = "删除图片")
    @RequestMapping(value = "/delImg", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delImg(HttpServletRequest request,
                            @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            shareServiceService.deleteServiceImage(id);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }


    /**
     * The user id comes from the request's token. A failing lookup and a failing add both end in
     * the same failure response.
     */
    @ApiOperation(value = "收藏服务")
    @RequestMapping(value = "/collect", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse collect(HttpServletRequest request,
                                @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            shareServiceService.addToUserCollection(id, userId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    /**
     * Mirror of collect: the same token lookup, then removeUserCollection with the service id and
     * user id.
     */
    @ApiOperation(value = "取消收藏服务")
    @RequestMapping(value = "/cancelCollect", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelCollect(HttpServletRequest request,
                                @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            shareServiceService.removeUserCollection(id, userId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    /**
     * Declared as BaseResponse but returns a RowsResponse. total is simply the list size, so ten
     * hot services give total 10.
     */
    @ApiOperation(value = "热门服务")
    @RequestMapping(value = "/hots", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse hotservices(HttpServletRequest request){
        RowsResponse<ShareService> response = new RowsResponse<>();
        try{
            List<ShareService> shareServiceList = shareServiceService.hotService(true);
            // The token lookup runs after the list is fetched. If it throws, the list is discarded
            // and a failure is returned.
            String userId = iTokenService.queryUserIdByRequest(request);
            // Only a non-blank user id reaches wrappUserCollection. It receives the same list
            // instance that goes into the response, so whatever it sets on the entries is what the
            // client sees.
            if(StrUtil.isNotBlank(userId)){
                shareServiceService.wrappUserCollection(userId, shareServiceList);
            }
            response.setRows(shareServiceList);
            response.setTotal((long)shareServiceList.size());
        }
        catch (Exception ex){
            log.error(ex.getMessage(), ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    /**
     * Same flow as hotservices, but the list comes from hotSearchService.
     */
    @ApiOperation(value = "热搜服务")
    @RequestMapping(value = "/hotSearch", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse hotSearch(HttpServletRequest request){
        RowsResponse<ShareService> response = new RowsResponse<>();
        try{
            List<ShareService> shareServiceList = shareServiceService.hotSearchService(true);
            String userId = iTokenService.queryUserIdByRequest(request);
            if(StrUtil.isNotBlank(userId)){
                shareServiceService.wrappUserCollection(userId, shareServiceList);
            }
            response.setRows(shareServiceList);
            response.setTotal((long)shareServiceList.size());
        }
        catch (Exception ex){
            log.error(ex.getMessage(), ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    /**
     * Accepts both GET and POST and returns the single ServiceSt object built by stAllService.
     */
    @ApiOperation(value = "服务统计")
    @RequestMapping(value = "/stall", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse<ServiceSt> stall(HttpServletRequest request){
        DataResponse<ServiceSt> stDataResponse = new DataResponse<>();
        try {
            ServiceSt st = shareServiceService.stAllService();
            stDataResponse.setResult(st);
        }
        catch (Exception e){
            log.error(e.getMessage(), e);
            stDataResponse.markFailure(e.getMessage());
        }

        return stDataResponse;
    }

    /**
     * The interface record is bound from request parameters. saveOrUpdate decides between insert
     * and update.
     */
    @ApiOperation(value = "保存服务接口")
    @RequestMapping(value = "/saveServiceInterface", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveServiceInterface(HttpServletRequest request,
                                             @ModelAttribute ShareServiceInterface appServiceInterface){
        BaseResponse response = new BaseResponse();
        try{
            appserviceInterfaceService.saveOrUpdate(appServiceInterface);
        }
        catch (Exception e){
            // Unlike most handlers here, only the message is logged, without the throwable and its
            // stack trace.
            log.error(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }

    /**
     * ids goes to batchDelete as one unparsed string. This endpoint also accepts GET.
     */
    @ApiOperation(value = "删除服务接口")
    @RequestMapping(value = "/delServiceInterface", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse removeServiceInterface(HttpServletRequest request,
                                               @RequestParam(value = "ids", required = true) String ids){
        BaseResponse response = new BaseResponse();
        try{
            appserviceInterfaceService.batchDelete(ids);
        }
        catch (Exception e){
            log.error(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }
}
