/*
 * Exposes the resource-catalog HTTP API under /oneMapCatalogNew. Each handler reads request
 * parameters, delegates to the injected catalog, item, layer-collect, analysis or proxy service,
 * and wraps the result in a response object. Role-filtered queries first turn the access_token
 * header, or a token parameter, into a role-id string via the token service, then pass it on with
 * the catalog type and optional scheme id. Most read handlers catch any exception and return a
 * failure response built from it, while the void save handlers set FAILURE on a plain BaseResponse
 * and write it themselves as JSON through Gson. Layer results pass through setProxyUrl, which
 * replaces their url and queryUrl with proxy addresses before they are returned.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.onemap.domain.catalog.BizLayerCollect;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLogicLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogNew;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;
import com.garralin.ns.onemap.entity.ItemLayer;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.service.analysis.AnalysisCatalogNewService;
import com.garralin.ns.onemap.service.catalog.LayerCollectService;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogNewService;
import com.garralin.ns.onemap.service.catalognew.OneMapCatalogItemService;
import com.garralin.ns.onemap.service.sharedservice.ProxyService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description 资源目录操作(新)
 */
@Api(tags = "资源目录操作(新)")
@RestController
@RequestMapping(value = "/oneMapCatalogNew")
public class OneMapCatalogNewController extends BaseController {
    /**
     * Root directory for uploaded files, injected from the project.uploadDir property. addCatalog
     * joins imageURL onto it and rejects any path whose canonical form lies outside it.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;
    @Autowired
    private OneMapCatalogNewService oneMapCatalogNewService;
    @Autowired
    private LayerCollectService layerCollectService;
    /**
     * Used only by setProxyUrl, to rewrite the url and queryUrl of layers on the read paths.
     */
    @Autowired
    private ProxyService proxyService;
    /**
     * Serves the flag="new" branches of listLogicLayers and listCatalogLayer, in place of
     * oneMapCatalogNewService.
     */
    @Autowired
    private OneMapCatalogItemService oneMapCatalogItemService;
    /**
     * Resolves the role-id string or the SysUser for the caller's token. Every role-filtered
     * handler depends on it.
     */
    @Autowired
    private TokenServiceImpl tokenService;
    @Autowired
    private AnalysisCatalogNewService analysisCatalogNewService;

    /**
     * Unlike listByCatalogType, this handler ignores the caller's token and passes the fixed role
     * string "all" in place of token-derived role ids. With type equal to "ids" it returns the map
     * from queryCatalogLogicIds. Any other value, including null or blank, returns the catalog
     * JSON object.
     */
    @ApiOperation("查询列表")
    @RequestMapping(value = "/listCatalogs.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listCatalogs(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "type", required = false) String type, @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String roleIdStr = "all";
            // The comparison is case-sensitive. For example, type=ids takes the id branch, while
            // type=IDS or a missing type falls through to the JSON branch.
            if (StringUtils.isNotBlank(type) && type.equals("ids")) {
                //获取该用户角色下可见目录下的所有图层ids
                Map<String, Object> map = oneMapCatalogNewService.queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId);
                response.setData(map);
            } else {
                //获取目录json
                Object catalogsAndLogicLayers = oneMapCatalogNewService.queryCatalogJson(catalogType, roleIdStr, catalogSchemeId);
                response.setData(catalogsAndLogicLayers);
            }
            return response;
        } catch (Exception ex) {
            // This is the only handler here that also prints the stack trace. The client still
            // gets the failure response built from the exception.
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Makes the same catalog JSON query as the non-ids branch of listCatalogs, but the role string
     * comes from the access_token header, so the role ids sent to the service depend on the
     * caller.
     */
    @ApiOperation("查询列表")
    @RequestMapping(value = "/listCatalog.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listByCatalogType(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing header gives a null token. Any exception getRoleIdsByToken throws for it
            // ends in the failure response below.
            String token = request.getHeader("access_token");
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            Object catalogsAndLogicLayers = oneMapCatalogNewService.queryCatalogJson(catalogType, roleIdStr, catalogSchemeId);
            response.setData(catalogsAndLogicLayers);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * id is bound from the request parameter of the same name. A null result from findCatalog is
     * returned as null data, not as a failure.
     */
    @ApiOperation("按id查询列表")
    @RequestMapping(value = "/findCatalogById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findCatalogById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogNew catalog = oneMapCatalogNewService.findCatalog(id);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * flag equal to "new" routes to the item service, which takes ids, the scheme id and
     * catalogType (default 1). Any other flag, including none, calls the parameterless
     * findAllLogicLayers and ignores ids, catalogSchemeId and catalogType.
     */
    @ApiOperation("查询目录下的图层")
    @RequestMapping(value = "/listLogicLayers.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listLogicLayers(HttpServletRequest request, String flag, String ids, String catalogSchemeId, @RequestParam(value = "catalogType", required = false, defaultValue = "1") Integer catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<OneMapCatalogLogicLayer> logicLayers = null;
            if ("new".equals(flag)) {
                logicLayers = oneMapCatalogItemService.findAllLogicLayers(ids, catalogSchemeId, catalogType);
            } else {
                logicLayers = oneMapCatalogNewService.findAllLogicLayers();
            }
            response.setData(logicLayers);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Token-filtered counterpart of the ids branch of listCatalogs. It makes the same
     * queryCatalogLogicIds call, but with role ids resolved from the access_token header.
     */
    @ApiOperation("查询逻辑图层id")
    @RequestMapping(value = "/listLogicLayerIds.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listLogicLayerIds(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String token = request.getHeader("access_token");
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            Map<String, Object> map = oneMapCatalogNewService.queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId);
            response.setData(map);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Paged dropdown lookup shaped for an EasyUI grid. page and rows are required, type defaults
     * to "112" when absent, and the filter criteria reach the service inside an ItemLayer built
     * with its builder. The page's records become rows and its total count becomes total.
     */
    @ApiOperation("查询在线查询下拉图层列表")
    @PostMapping(value = "/onlineQueryLayerList", produces = {"application/json;charset=UTF-8"})
    public EasyUIResponse onlineQueryLayerList(HttpServletRequest request,
                                               @RequestParam("page") Integer page,
                                               @RequestParam("rows") Integer rows,
                                               @RequestParam(value = "type", required = false, defaultValue = "112") String type,
                                               @RequestParam(value = "name", required = false) String name,
                                               @RequestParam("catalogType") Integer catalogType,
                                               @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            String token = request.getHeader("access_token");
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            ItemLayer itemLayer = ItemLayer.builder().name(name)
                    .type(type).page(page).rows(rows).build();
            IPage<ItemLayer> itemLayerIPage = oneMapCatalogNewService.onlineQueryLayerList(itemLayer, catalogType, roleIdStr, catalogSchemeId);
            response.setRows(itemLayerIPage.getRecords());
            response.setTotal(itemLayerIPage.getTotal());
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Follows the same paging flow as onlineQueryLayerList, but sets no type on the ItemLayer and
     * carries an optional exceptId for the service. name, exceptId and catalogSchemeId may all be
     * null.
     */
    @ApiOperation("查询叠加查询下拉图层列表")
    @PostMapping(value = "/superpositionOfstatisticsLayerList", produces = {"application/json;charset=UTF-8"})
    public EasyUIResponse superpositionOfstatisticsLayerList(HttpServletRequest request,
                                                             @RequestParam("page") Integer page,
                                                             @RequestParam("rows") Integer rows,
                                                             @RequestParam(value = "name", required = false) String name,
                                                             @RequestParam("catalogType") Integer catalogType,
                                                             @RequestParam(value = "exceptId", required = false) String exceptId,
                                                             @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            String token = request.getHeader("access_token");
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            ItemLayer itemLayer = ItemLayer.builder()
                    .name(name).page(page).rows(rows).exceptId(exceptId).build();
            IPage<ItemLayer> itemLayerIPage = oneMapCatalogNewService.superpositionOfStatisticsLayerList(itemLayer, catalogType, roleIdStr, catalogSchemeId);
            response.setRows(itemLayerIPage.getRecords());
            response.setTotal(itemLayerIPage.getTotal());
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Unlike the other role-filtered handlers, this one takes the token as a required query
     * parameter rather than the access_token header. The resolved role ids feed
     * queryCatalogLogicIds, and that map goes with the optional template name and title to the
     * service, which writes the export into the servlet response. There is no catch here, so
     * exceptions propagate out of the handler.
     */
    @ApiOperation("导出专题目录数据")
    @GetMapping(value = "/exportCatalogData", produces = {"application/json;charset=UTF-8"})
    public void exportCatalogData(HttpServletRequest request,
                                  HttpServletResponse response,
                                  @RequestParam("token") String token,
                                  @RequestParam(value = "name", required = false) String name,
                                  @RequestParam("catalogType") Integer catalogType,
                                  @RequestParam(value = "templateName", required = false) String templateName,
                                  @RequestParam(value = "templateTitle", required = false) String templateTitle,
                                  @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) throws Exception {
        String roleIdStr = tokenService.getRoleIdsByToken(token);
        Map<String, Object> map = oneMapCatalogNewService.queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId);
        oneMapCatalogNewService.exportCatalogData(response, map, templateName, templateTitle);
    }

    /**
     * A blank or null filterParam becomes an empty string before either service sees it, and the
     * sort is fixed to the literal SORT_version_ASC. flag="new" picks the item service and any
     * other flag the catalog service. Either list then has each layer's URLs rewritten to proxy
     * form.
     */
    @ApiOperation("查询目录下的图层")
    @RequestMapping(value = "/listCatalogLayer.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listCatalogLayer(HttpServletRequest request, String filterParam, String flag) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_version_ASC";
            List<OneMapCatalogLayer> catalogs = null;
            if ("new".equals(flag)) {
                catalogs = oneMapCatalogItemService.queryOneMapCatalogLayer(filterParam, sortParam);
            } else {
                catalogs = oneMapCatalogNewService.queryCatalogLayers(filterParam, sortParam);
            }
            // A null list is returned unchanged. An exception from the proxy service turns the
            // whole call into a failure response.
            setProxyUrl(catalogs);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns the version strings the service reports for the layer identified by pid. No proxy
     * rewriting is needed because only strings come back.
     */
    @ApiOperation("查询目录下的图层版本号")
    @RequestMapping(value = "/listCatalogLayerVersions.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listCatalogLayerVersions(HttpServletRequest request, String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<String> versions = oneMapCatalogNewService.queryExistsVersions(pid);
            response.setData(versions);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Fetches one layer by the pair version and pid and rewrites its URLs. If the service returns
     * null, the method calls in setProxyUrl throw, and the caller gets a failure response.
     */
    @ApiOperation("查询图层版本")
    @RequestMapping(value = "/catalogLayer/version.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse catalogLayerVersion(HttpServletRequest request, String version, String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogLayer catalog = oneMapCatalogNewService.findCatalogLayerByVersion(version, pid);
            setProxyUrl(catalog);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Looks up a single layer by id and applies the same proxy rewriting of url and queryUrl as
     * the version lookup.
     */
    @ApiOperation("按id查询资源目录")
    @RequestMapping(value = "/findCatalogLayerById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findCatalogLayerById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogLayer catalog = oneMapCatalogNewService.findCatalogLayer(id);
            setProxyUrl(catalog);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Serves as both a read and an upsert of a user's collected layer ids. When no user can be
     * resolved, the data is null. A user with no record gets one created with the given layerId,
     * even a null one. An existing record is overwritten and saved only when layerId is non-null,
     * so a call without layerId just reads it back.
     */
    @ApiOperation("查找/更新用户收藏的图层ID")
    @RequestMapping(value = "/findLayerByUserId.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findLayerByUserId(HttpServletRequest request, String layerId, @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The request is passed with a null second argument. ObjectUtil.isNotEmpty treats a
            // null user as empty, which skips the whole lookup.
            SysUser sysUser = tokenService.getUserByToken(request, null);
            BizLayerCollect layer = null;
            if (ObjectUtil.isNotEmpty(sysUser)) {
                // The record is looked up by user id together with catalogSchemeId, so the scheme
                // id also selects which record is read or created.
                layer = layerCollectService.findByUserId(sysUser.getId(), catalogSchemeId);
                if (layer == null) {
                    layer = layerCollectService.save(sysUser.getId(), layerId, catalogSchemeId);// 创建新记录
                } else {
                    if (layerId != null) {
                        layer.setLayerId(layerId);// 更新收藏的图层ID
                        layer = layerCollectService.save(layer);
                    }
                }
            }
            response.setData(layer);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 功能描述: <br>
     * 〈查询图片(需重构)〉
     *
     * @param: [request, id]
     * @return:byte[]
     */
    @ApiOperation("查找图片(需重构)")
    @RequestMapping(value = {"/findImage.do"}, method = {RequestMethod.GET}, produces = {"image/jpeg"})
    @ResponseBody
    public byte[] findImage(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        // Returns the stored image bytes as the body with an image/jpeg content type. A missing
        // record yields a null array. Nothing is caught here, so a service exception propagates
        // out of the handler.
        OneMapCatalogImage oneMapImage = oneMapCatalogNewService.findCatalogImage(id);
        byte[] imageByte = null;
        if (oneMapImage != null) {
            imageByte = oneMapImage.getImage();
        }

        return imageByte;
    }

    @ApiOperation("查询专题")
    @RequestMapping(value = "/findOneThematicById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findOneThematicById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogThematic catalog = oneMapCatalogNewService.findCatalogThematic(id);
            // When no thematic exists for the id, a fresh object carrying only that id is
            // returned, so the data is never null on success.
            if (catalog == null) {
                catalog = new OneMapCatalogThematic();
                catalog.setId(id);
            }
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Binds the catalog from request parameters, saves it through savecatalognew and writes the
     * response by hand. On success the client receives the BaseResponse as constructed; on error
     * it receives FAILURE with the exception message.
     */
    @ApiOperation("广东三维数据库所用的目录添加功能")
    @RequestMapping(value = {"/addCatalogNew.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "添加三维数据库目录一条记录", opType = OpLog.OpType.add)
    public void addCatalogNew(HttpServletResponse httpResponse, OneMapCatalogNew catalog) {
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.savecatalognew(catalog);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        // Serialization sits in a separate try, so a failure writing the body cannot affect the
        // save that already happened. Such a failure is only logged at debug level.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }

    }

    /**
     * Saves a catalog together with an optional image taken from an earlier upload. imageURL is a
     * path relative to uploadDir. The file's bytes go to savecatalog with the catalog, and the
     * file is deleted only after the save returns. Without imageURL, the image passed is null.
     */
    @ApiOperation("修改一张图目录一条记录")
    @RequestMapping(value = {"/addCatalog.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录", opType = OpLog.OpType.update)
    public void addCatalog(HttpServletResponse httpResponse, @ModelAttribute OneMapCatalogNew catalog, @RequestParam(value = "imageURL", required = false) String imageURL) {
        BaseResponse response = new BaseResponse();

        try {
            byte[] image = null;
            File inputFile = null;

            if (StringUtils.isNotBlank(imageURL)) {
                FileInputStream in = null;

                try {
                    // Plain concatenation: uploadDir /data/up and imageURL a/b.png give
                    // /data/up/a/b.png.
                    String filepath = uploadDir + "/" + imageURL;
                    File candidate = new File(filepath);
                    // 只允许读取上传目录内的文件
                    if (!candidate.getCanonicalPath().startsWith(new File(uploadDir).getCanonicalPath() + File.separator)) {
                        // Reached when, for example, uploadDir is /data/up and imageURL is ../x:
                        // the canonical path /data/x lacks the prefix /data/up/. The appended
                        // separator also stops a sibling such as /data/upload from matching.
                        throw new IOException("invalid image path: " + imageURL);
                    }
                    inputFile = candidate;
                    in = new FileInputStream(inputFile);
                    // Reads the whole file into one byte array before the stream is closed.
                    image = IOUtils.toByteArray(in);
                    in.close();
                } catch (IOException ex) {
                    // The stream is closed quietly on any path or read error. Rethrowing sends the
                    // IOException to the outer catch, which reports FAILURE with its message, and
                    // neither the save nor the delete runs.
                    IOUtils.closeQuietly(in);
                    logger.error(ex.toString());
                    throw ex;
                }
            }

            // The save runs before the delete, so if savecatalog throws, the uploaded file stays
            // on disk. The boolean returned by delete is ignored.
            oneMapCatalogNewService.savecatalog(catalog, image);
            if (inputFile != null) {
                inputFile.delete();
            }
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }

    }

    @ApiOperation("批量保存")
    @RequestMapping(value = {"/addCatalogList.do"})
    @ResponseBody
    @OpLog(name = "批量添加一张图目录一条记录", opType = OpLog.OpType.update)
    public ResponseDataBase addCatalog(String params) {
        // Second addCatalog method, mapped to addCatalogList.do with no HTTP method restriction.
        // The whole batch arrives as one params string handed unchanged to saveBatch. Errors
        // return ResponseDataBase.error with the message; otherwise the response is the empty
        // ResponseDataBase.
        ResponseDataBase responseDataBase = new ResponseDataBase();

        try {
            oneMapCatalogNewService.saveBatch(params);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("删除一张图目录一条记录")
    @RequestMapping(value = {"/deleteCatalogById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除一张图目录一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteCatalogById(HttpServletRequest request, String id) {
        // Deletes by id through the service and returns an empty success response. No existence
        // check is made here.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.deleteCatalog(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("排序")
    @RequestMapping(value = {"/sort.json"}, method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sortCatalog(HttpServletRequest request, String id, String sortType) {
        // sortType must be a decimal integer string. A null, blank or non-numeric value makes
        // Integer.parseInt throw NumberFormatException before the service is called, and this
        // comes back as a failure response. What each integer means is left to sortCatalog.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.sortCatalog(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("更新")
    @RequestMapping(value = {"/updateCatalogJson.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse updateCatalogJson(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType) {
        // Calls updateCatalogJson for a whole catalogType. It is the type-wide counterpart of the
        // per-layer updateCatalogJsonByLogicLayerId call in addLogicLayer.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.updateCatalogJson(catalogType);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除图片")
    @RequestMapping(value = {"/deleteImage.do"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse deleteImage(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        // Unlike the other delete handlers, this one sets FAILURE and the message on its own
        // response instead of using buildFailuaResponse, and returns that response either way.
        BaseResponse response = new BaseResponse();

        try {
            oneMapCatalogNewService.deleteCatalogImage(id);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        return response;
    }

    @ApiOperation("修改一张图目录一条记录")
    @RequestMapping(value = {"/addCatalogThematic.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录", opType = OpLog.OpType.update)
    public void addCatalogThematic(HttpServletResponse httpResponse,
                                   @ModelAttribute OneMapCatalogThematic catalogThematic) {
        // Saves the thematic bound from form fields and writes the result with the same hand-built
        // Gson output as addCatalog, so both success and failure arrive as JSON text under a
        // text/plain content type.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.saveOneThematic(catalogThematic);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }

    }

    @ApiOperation("修改一张图目录图层一条记录")
    @RequestMapping(value = {"/addLogicLayer.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改一张图目录图层一条记录", opType = OpLog.OpType.update)
    public void addLogicLayer(HttpServletResponse httpResponse, @ModelAttribute OneMapCatalogLogicLayer logicLayer) {
        // Runs two steps in order: save the logic layer, then call updateCatalogJsonByLogicLayerId
        // with its id. getId is read only after saveLogicLayer returns. If the save throws, the
        // JSON update is skipped. If only the update throws, the layer stays saved but FAILURE is
        // still reported.
        BaseResponse response = new BaseResponse();

        try {
            oneMapCatalogNewService.saveLogicLayer(logicLayer);
            oneMapCatalogNewService.updateCatalogJsonByLogicLayerId(logicLayer.getId());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }

    }

    @ApiOperation("按id查询目录图层")
    @RequestMapping(value = {"/findLogicLayerById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findLogicLayerById(HttpServletRequest request, String id) {
        // Returns whatever findLogicLayer yields for the id as data, with the standard failure
        // response on exception.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogLogicLayer logicLayer = oneMapCatalogNewService.findLogicLayer(id);
            response.setData(logicLayer);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除一张图目录图层一条记录")
    @RequestMapping(value = {"/deleteLogicLayerById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除一张图目录图层一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteLogicLayerById(HttpServletRequest request, String id) {
        // Only deletes the logic layer. Unlike addLogicLayer, it makes no catalog JSON update call
        // afterwards.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.deleteLogicLayer(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("修改一张图目录图层一条记录")
    @RequestMapping(value = {"/addCatalogLayer.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改一张图目录图层一条记录", opType = OpLog.OpType.update)
    public void addCatalogLayer(HttpServletResponse httpResponse, @ModelAttribute OneMapCatalogLayer catalogLayer) {
        // Saves one catalog layer from form fields. No proxy rewriting happens here; setProxyUrl
        // is applied only on the read paths.
        BaseResponse response = new BaseResponse();

        try {
            oneMapCatalogNewService.saveCatalogLayer(catalogLayer);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }

    }

    /**
     * 功能描述: <br>
     * 〈批量保存图层对象〉
     *
     * @param: [httpResponse, dataJson]
     * @return:void
     */
    @ApiOperation("批量添加一张图目录图层")
    @RequestMapping(value = {"/batchAddCatalogLayer.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "批量添加一张图目录图层", opType = OpLog.OpType.add)
    public void addCatalogLayers(HttpServletResponse httpResponse, @RequestParam("dataJson") String dataJson) {
        // dataJson must be a JSON array of layer objects, which fastjson maps to
        // OneMapCatalogLayer instances. A malformed array throws before anything is saved and is
        // reported as FAILURE. The parsed list goes to saveCatalogLayerList in a single call.
        BaseResponse response = new BaseResponse();
        try {
            List<OneMapCatalogLayer> catalogLayers = JSONArray.parseArray(dataJson, OneMapCatalogLayer.class);
            oneMapCatalogNewService.saveCatalogLayerList(catalogLayers);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("删除一张图目录图层一条记录")
    @RequestMapping(value = {"/deleteCatalogLayerById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除一张图目录图层一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteCatalogLayerById(HttpServletRequest request, String id) {
        // Deletes a catalog layer by id, returning the standard success or failure response.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.deleteCatalogLayer(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("设置默认版本")
    @RequestMapping(value = {"/defaultVersion.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse defaultVersion(HttpServletRequest request, String id, String pid) {
        // Needs both the layer id and its pid, whereas cancelDeafultVersion below takes only the
        // id.
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.setDefaultVersion(id, pid);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("取消默认版本")
    @RequestMapping(value = {"/cancelDefaultVersion.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse cancelDeafultVersion(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            oneMapCatalogNewService.cancelDefaultVersion(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("添加目录角色")
    @RequestMapping(value = {"/addCatalogRole.do"}, method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse addCatalogRole(String params, String roleId) {
        // Accepts POST only. params and roleId go unchanged to saveOneCatalogRole, and the
        // returned response carries no data.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            oneMapCatalogNewService.saveOneCatalogRole(params, roleId);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("查询目录角色")
    @RequestMapping(value = {"/getCatalogRole.json"}, method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getCatalogRole(HttpServletRequest request, String roleId, String catalogType) {
        // Accepts GET only. catalogType stays a String here, unlike the Integer catalogType of the
        // listing handlers.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<OneMapCatalogJsonRole> result = oneMapCatalogNewService.getCatalogRole(roleId, catalogType);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 功能描述: <br>
     * 〈图片上传〉
     *
     * @param: [file, request]
     * @return:BaseResponse
     */
    @ApiOperation("图片上传")
    @RequestMapping(value = {"uploadImg.do"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse uploadImg(@RequestParam(value = "file", required = true) MultipartFile file, HttpServletRequest request) {
        // Stores the multipart file through the shared FileUploadUtil instance and returns the
        // object URL it reports, with status set explicitly to OK.
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(file);
            response.setData(fileUploadResponse.getObjectUrl());
            response.setStatus("OK");
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("根据用户找方案")
    @RequestMapping(value = {"/queryCatalogSchemeIdByUser"}, method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public ResponseDataBase queryCatalogSchemeIdByUserId(HttpServletRequest request, String catalogType) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String token = request.getHeader("access_token");
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            // Schemes are looked up from the role ids derived from the access_token header
            // together with catalogType. The list is placed under the data key.
            List<OneMapCatalogScheme> oneMapCatalogSchemes = oneMapCatalogNewService.queryCatalogSchemes(roleIdStr, catalogType);
            responseDataBase.put("data", oneMapCatalogSchemes);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("根据版本id获取对应分析服务")
    @RequestMapping(value = {"/queryBylayer"}, method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public ResponseDataBase queryBylayer(String layerId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Returns the analysis service's map for one layerId under the data key. The raw
            // HashMap type leaves its keys and values unchecked.
            HashMap hashMap = analysisCatalogNewService.queryByLayer(layerId);
            responseDataBase.put("data", hashMap);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    private void setProxyUrl(List<OneMapCatalogLayer> catalogs) throws Exception {
        // Skips a null list. Otherwise each element is rewritten in place, so the list the caller
        // returns holds the proxied URLs.
        if (catalogs == null) return;

        for (OneMapCatalogLayer catalog : catalogs) {
            setProxyUrl(catalog);
        }
    }

    private void setProxyUrl(OneMapCatalogLayer catalog) throws Exception {
        // Passes both url and queryUrl through getProxyUrl with the layer's service type and
        // replaces the stored values on the same object.
        catalog.setUrl(proxyService.getProxyUrl(catalog.getUrl(), catalog.getServicetype()));
        catalog.setQueryUrl(proxyService.getProxyUrl(catalog.getQueryUrl(), catalog.getServicetype()));
    }
}
