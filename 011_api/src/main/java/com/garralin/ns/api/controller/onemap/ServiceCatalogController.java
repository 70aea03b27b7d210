/*
 * Exposes HTTP endpoints for a service catalog: paged queries over analysis services, catalog type
 * lists, the catalog tree, adding and deleting catalog nodes, and image upload. Each handler
 * passes its input to one of three injected services and wraps the result in a response object.
 * Exceptions raised inside a try become a response with status FAILURE and the exception message
 * rather than an HTTP error. Only the first search reads the caller's identity, through the token
 * service, and scopes its queries by that user's id. The upload handler writes its JSON straight
 * into the servlet response instead of returning a body.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.onemap.dto.service.AnalyServiceParamDTO;
import com.garralin.ns.onemap.entity.AnalysisService;
import com.garralin.ns.onemap.entity.ServiceCatalog;
import com.garralin.ns.onemap.entity.ServiceCatalogType;
import com.garralin.ns.onemap.service.AnalysisServiceService;
import com.garralin.ns.onemap.service.ServiceCatalogService;
import com.garralin.ns.onemap.service.ServiceCatalogTypeService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 资源目录接口
 */
@Api(tags = "资源目录操作")
@Controller
@RequestMapping(value = "/serviceCatalogController")
public class ServiceCatalogController extends BaseController {
    /**
     * Backs both paged analysis-service searches; the user-facing search also uses it to read the
     * service-type values for the same filter.
     */
    @Resource
    private AnalysisServiceService analyServiceService;

    /**
     * Builds the catalog tree and handles adding and deleting catalog nodes.
     */
    @Resource
    private ServiceCatalogService serviceCatalogService;

    /**
     * Reads catalog type rows, either by an integer type or as the data-sharing directory.
     */
    @Resource
    private ServiceCatalogTypeService serviceCatalogTypeService;

    /**
     * Used only by searchAnalyServicePage, to turn the request and its token into the current
     * user.
     */
    @Resource
    private ITokenService tokenService;

    /**
     * Pages analysis services for the current user and also returns the service-type values that
     * searchFieldCount gives for the same filter, so a client can show them beside the rows.
     */
    @ApiOperation(value = "分页查询分析服务")
    @RequestMapping(value = "/searchAnalyServicePage.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchAnalyServicePage(HttpServletRequest request, @ModelAttribute AnalyServiceParamDTO analyServiceParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        // Resolving the user sits outside the try, so a token failure reaches the caller as an
        // exception instead of a FAILURE response.
        SysUser sysUser = tokenService.getUserByToken(request, analyServiceParamDTO.getToken());
        // The user id is written into the same DTO that both queries below receive, which scopes
        // each of them to that user.
        analyServiceParamDTO.setUserId(sysUser.getId());
        try {
            IPage<AnalysisService> analysisServiceIPage = analyServiceService.searchAnalyServicePage(analyServiceParamDTO);
            // Setting the statistics field only after the page query reuses the DTO:
            // searchFieldCount gets the same filters and user id and works on the f_servicetype
            // column.
            analyServiceParamDTO.setStatisticsField("f_servicetype");
            List<String> serviceTypeList = analyServiceService.searchFieldCount(analyServiceParamDTO);

            // The type list travels in the response map under the key serviceType, separate from
            // the rows and the total.
            Map<String, Object> params = new HashMap<>();
            params.put("serviceType", serviceTypeList);

            response.setMap(params);
            response.setRows(analysisServiceIPage.getRecords());
            response.setTotal(analysisServiceIPage.getTotal());
        } catch (Exception ex) {
            // Rows and total are set only after both queries succeed, so a failure in either one
            // leaves the response without partial data.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Operations variant of the search: it reads no token and sets no user id, so the query uses
     * only what request binding put into the DTO, and it returns no service-type list.
     */
    @ApiOperation(value = "分页查询分析服务(运维)")
    @RequestMapping(value = "/oprateSearchAnalyServicePage.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse oprateSearchAnalyServicePage(HttpServletRequest request, @ModelAttribute AnalyServiceParamDTO analyServiceParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<AnalysisService> analysisServiceIPage = analyServiceService.searchAnalyServicePage(analyServiceParamDTO);
            response.setRows(analysisServiceIPage.getRecords());
            response.setTotal(analysisServiceIPage.getTotal());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 获取服务目录分类
     *
     * @param request
     * @return
     */
    @ApiOperation(value = "获取服务目录分类")
    @RequestMapping(value = "/getServiceCatalogType.json", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getServiceCatalogType(HttpServletRequest request
            , @RequestParam(value = "type", required = true) Integer type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The integer type selects which catalog type rows come back; the list becomes the
            // data payload as returned.
            List<ServiceCatalogType> sysServiceCatalogTypeFieldList = serviceCatalogTypeService.queryByType(type);
            response.setData(sysServiceCatalogTypeFieldList);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 获取服务目录树
     *
     * @param request
     * @return
     */
    @ApiOperation(value = "获取服务目录树")
    @RequestMapping(value = "/getServiceCatalog.json", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getServiceCatalog(HttpServletRequest request
            , @RequestParam(value = "catalogType", required = true) String catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service builds the tree; each node is a hutool Tree keyed by a String id, so the
            // payload is a nested list.
            List<Tree<String>> serviceCatalogList = serviceCatalogService.getServiceCatalogTree(catalogType);
            response.setData(serviceCatalogList);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 获取数据分享路径
     *
     * @param request
     * @return
     */
    @ApiOperation(value = "获取数据分享路径")
    @RequestMapping(value = "/getDataSharingDirectory.json", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getDataSharingDirectory(HttpServletRequest request
            , @RequestParam(value = "type", required = true) Integer catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The HTTP parameter is named type even though the Java variable is catalogType, so
            // clients must send type.
            List<ServiceCatalogType> serviceCatalogTypeList = serviceCatalogTypeService.getDataSharingDirectory(catalogType);

            response.setData(serviceCatalogTypeList);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * 添加服务目录树
     *
     * @param request
     * @param serviceCatalog 服务目录对象
     * @return
     */
    @ApiOperation("增加服务目录树")
    @PostMapping(value = "/addServiceCatalog.do", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "保存服务目录树", opType = OpLog.OpType.add)
    public BaseResponse addServiceCatalog(HttpServletRequest request
            , @ModelAttribute ServiceCatalog serviceCatalog) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            // The boolean from addOne becomes the payload; a false result leaves the status
            // unchanged, and only an exception sets FAILURE.
            Boolean flag = serviceCatalogService.addOne(serviceCatalog);
            response.setData(flag);

        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 删除服务目录树
     *
     * @param request
     * @param id      服务目录ID
     * @return
     */
    @ApiOperation(value = "删除服务目录树")
    @RequestMapping(value = "/deleteServiceCatalog.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "删除服务目录树", opType = OpLog.OpType.del)
    public BaseResponse deleteServiceCatalog(HttpServletRequest request
            , String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // An empty or missing id skips the delete, and the response then carries no data and
            // no FAILURE status.
            if (!StringUtils.isEmpty(id)) {
                // The Integer that deleteById returns is passed through as the payload.
                Integer flag = serviceCatalogService.deleteById(id);
                response.setData(flag);
            }


        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Stores one uploaded file through the shared FileUploadUtil instance and writes the upload
     * result into the servlet response as JSON, because the method itself returns nothing.
     */
    @ApiOperation(value = "上传照片")
    @RequestMapping(value = "/uploadImage.do", headers = {"Accept=*/*"}, method = {
            RequestMethod.POST})
    @ResponseBody
    public void uploadImage(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(value = "file", required = true) MultipartFile multipartFile) throws Exception {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        try {
            // The upload result from the utility is returned to the client as the payload.
            FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(multipartFile);
            baseObjectResponse.setData(fileUploadResponse);
        } catch (Exception e) {
            e.printStackTrace();
            baseObjectResponse.setMessage(e.getMessage());
            baseObjectResponse.setStatus("FAILURE");
        }
        // This runs after both success and failure, so the client gets a JSON body carrying either
        // the upload result or the error message.
        baseObjectResponse.buildJsonResponse(response, baseObjectResponse, logger);
    }

}
