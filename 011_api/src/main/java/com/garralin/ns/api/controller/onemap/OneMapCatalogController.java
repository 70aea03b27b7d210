/*
 * Exposes HTTP endpoints under /oneMapCatalog that read and change catalog nodes, the layers under
 * them, thematic records, catalog images and each user's saved layer choices, passing each request
 * to OneMapCatalogService, OneMapCatalogItemService or LayerCollectService. Read endpoints wrap
 * results in a BaseObjectResponse, while most write endpoints return void and serialize a
 * BaseResponse with Gson straight into the servlet writer, so a failure reaches the client as a
 * FAILURE status plus the exception message rather than as an HTTP error. Layer list and version
 * queries switch to the item service when the flag parameter is "new". Layer results from
 * listCatalogLayer, catalogLayerVersion and findCatalogLayerById pass through setProxyUrl, which
 * rewrites url and queryUrl via ProxyService before they are returned, and the per-user endpoints
 * resolve the caller with TokenServiceImpl.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.catalog.BizLayerCollect;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;
import com.garralin.ns.onemap.service.catalog.LayerCollectService;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogService;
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
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags ="资源目录操作")
@Controller
@RequestMapping("/oneMapCatalog")
public class OneMapCatalogController extends BaseController {
    /**
     * Base directory for uploaded images; addServiceCatalog joins it with the imageURL parameter
     * and uses its canonical form as the bound a resolved file must lie within.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;

    @Autowired
    private OneMapCatalogService oneMapCatalogService;
    @Autowired
    private LayerCollectService layerCollectService;
    @Autowired
    private ProxyService proxyService;
    @Autowired
    private OneMapCatalogItemService oneMapCatalogItemService;
    /**
     * Turns the request into the current SysUser; only the two saved-layer endpoints use it.
     */
    @Autowired
    private TokenServiceImpl tokenService;

    @ApiOperation("查询列表")
    @RequestMapping(value = {"/listCatalog.json","/listCatalogs.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByCatalogType(HttpServletRequest request,
                                          @RequestParam(value = "filterParam", required = false) String filterParam,
                                          @RequestParam(value = "catalogType", required = true) Integer catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank filter becomes an empty string so the appends below never start from null;
            // with no filterParam and catalogType 3 the service receives
            // ";Q_type_N_IN=0,1,2;Q_catalogType_N_EQ=3".
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            //查询图目录
            //查询出所有节点type in(0,1,2)
            filterParam+=";Q_type_N_IN=0,1,2";
            // catalogType is declared required, so Spring rejects a request without it before this
            // method runs; any caller conditions stay in front and these two are added after them.
            filterParam+=";Q_catalogType_N_EQ="+catalogType;
            // Nodes are returned ordered by their sort field, ascending.
            String sortParam = "SORT_sort_ASC";
            List<OneMapCatalog> catalogs = this.oneMapCatalogService.queryOneMapCatalog(filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            // Any exception from building or running the query becomes a failure response body
            // instead of propagating.
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Saves a catalog node bound from form fields, optionally with image bytes read from a file
     * under uploadDir named by imageURL. The mapping declares text/plain but the body written is
     * JSON, so the caller must parse it itself.
     */
    @ApiOperation("修改一张图目录一条记录")
    @RequestMapping(value = "/addCatalog.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录",opType = OpLog.OpType.update)
    public void addServiceCatalog(HttpServletResponse httpResponse,
                                  @ModelAttribute OneMapCatalog catalog,
                                  @RequestParam(value = "imageURL", required = false) String imageURL) {
        BaseResponse response = new BaseResponse();
        try {
            byte[] image = null;
            File inputFile = null;
            // With a blank imageURL no file is touched and saveCatalog receives a null image.
            if (StringUtils.isNotBlank(imageURL)) {
                FileInputStream in = null;
                try {
                    //image-4d3a4634ab5c4a9880626568bd848218.jpg
                    String filepath = this.uploadDir + "/" + imageURL;
                    inputFile = new File(filepath);
                    // only files inside the upload directory may be read and deleted
                    if (!inputFile.getCanonicalPath().startsWith(new File(this.uploadDir).getCanonicalPath() + File.separator)) {
                        // The separator appended above keeps a sibling folder from passing the
                        // prefix test: with uploadDir "/data/up", "/data/up2/a.jpg" fails, and
                        // imageURL "../a.jpg" resolves to "/data/a.jpg" and fails too; inputFile
                        // is cleared so the later delete cannot reach it.
                        inputFile = null;
                        throw new IOException("invalid imageURL: " + imageURL);
                    }
                    in = new FileInputStream(inputFile);
                    // The whole file is read into memory; toByteArray reads the stream to its end.
                    image = IOUtils.toByteArray(in);
                    in.close();
                } catch (IOException ex) {
                    // On a path or read failure the stream is closed if it was opened, the error
                    // is only logged, and the save below still runs with image left null.
                    IOUtils.closeQuietly(in);
                    logger.error(ex.toString());
                }
            }
            // The catalog is saved whether or not an image was read; image is null when no file
            // was given or the read failed.
            oneMapCatalogService.saveCatalog(catalog, image);
            // The file is removed only after saveCatalog returns. If the save throws, control
            // jumps to the catch and the file stays on disk. A file that passed the check but
            // could not be read is kept.
            if (inputFile != null && image != null) {
                // The boolean result of delete is not checked, so a file that cannot be removed is
                // left without any report.
                inputFile.delete();
            }
        } catch (Exception ex) {
            // A save failure is reported in the body with status FAILURE and the exception
            // message; the HTTP status is not changed.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            // The response is serialized even after a failure, so the client always gets a JSON
            // object; a failure while writing it is only logged at debug level.
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            this.logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("按id查询查询自动加载图层信息")
    @RequestMapping(value = "/findAutoLoadCatalogLayerById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findAutoLoadCatalogLayerById(HttpServletRequest request,
                                                     String id) {
        // id is bound from the request parameter of the same name; the service result is returned
        // as is.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalog catalog = this.oneMapCatalogService.findAutoLoadCatalogLayerById(id);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("按id查询列表")
    @RequestMapping(value = "/findCatalogById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findDictValueById(HttpServletRequest request,
                                          String id) {
        // Loads one catalog through findOne; whatever findOne returns for an unknown id is passed
        // through as the data.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalog catalog = this.oneMapCatalogService.findOne(id);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除一张图目录一条记录")
    @RequestMapping(value = "/deleteCatalogById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "删除一张图目录一条记录",opType = OpLog.OpType.del)
    public BaseResponse deleteServiceCatalogById(HttpServletRequest request,
                                                 String id) {
        // An empty BaseResponse is returned on success; any exception from deleteOne turns into a
        // failure response.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.deleteOne(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request,
                             String id,
                             String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType must parse as an integer; a missing or non-numeric value throws
            // NumberFormatException, which is caught below and returned as a failure. What the
            // number means is decided by OneMapCatalogService.sort.
            this.oneMapCatalogService.sort(id, Integer.parseInt(sortType));
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation("查询目录下的图层")
    @RequestMapping(value = "/listCatalogLayer.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listCatalogLayer(HttpServletRequest request,
                                         String filterParam,String flag) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank filter becomes an empty string so the replace and the queries below get a
            // non-null value.
            if (org.apache.commons.lang.StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            //查询图目录
            String sortParam = "SORT_version_ASC";
            List<OneMapCatalogLayer> catalogs = null;
            if("new".equals(flag)) {
                // Every occurrence of "pid" in the filter is replaced, so "Q_pid_S_EQ=abc" becomes
                // "Q_itemId_S_EQ=abc" before the item service sees it; the text is matched
                // anywhere in the string, values included.
                filterParam = filterParam.replace("pid","itemId");
                catalogs = oneMapCatalogItemService.queryOneMapCatalogLayer(filterParam, sortParam);
            }else {
                // Any flag other than "new", including null, keeps the original catalog service
                // and the filter unchanged.
                catalogs = this.oneMapCatalogService.queryOneMapCatalogLayer(filterParam, sortParam);
            }
            // URLs are rewritten in place on the returned objects before they are put in the
            // response.
            setProxyUrl(catalogs);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("修改一张图目录图层一条记录")
    @RequestMapping(value = "/addCatalogLayer.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改一张图目录图层一条记录",opType = OpLog.OpType.update)
    public void addCatalogLayer(HttpServletResponse httpResponse,
                                @ModelAttribute OneMapCatalogLayer catalogLayer) {
        // Same hand-written JSON reply as addServiceCatalog: a save failure gives status FAILURE
        // with the exception message.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.saveCatalogLayer(catalogLayer);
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
            this.logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("批量添加一张图目录图层")
    @RequestMapping(value = "/batchAddCatalogLayer.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "批量添加一张图目录图层",opType = OpLog.OpType.add)
    public void addCatalogLayer(HttpServletResponse httpResponse,@RequestParam(value = "dataJson")String dataJson) {
        BaseResponse response = new BaseResponse();
        try {
            // fastjson maps each element of the JSON array to an OneMapCatalogLayer; malformed
            // JSON throws here, before saveCatalogLayerList is called, and becomes a FAILURE
            // reply.
            List<OneMapCatalogLayer> catalogLayers = JSONArray.parseArray(dataJson,OneMapCatalogLayer.class);
            this.oneMapCatalogService.saveCatalogLayerList(catalogLayers);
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
            this.logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("新增目录图层一条记录")
    @RequestMapping(value = "/addCatalogLayerBySvrId.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void addCatalogLayer(HttpServletResponse httpResponse,
                                Long svrId, String pid,String version) {
        // svrId is a Long, so a missing parameter binds to null instead of failing binding; how
        // null is treated is up to addCatalogLayerFromServer.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.addCatalogLayerFromServer(svrId, pid,version);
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
            this.logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("删除一张图目录图层一条记录")
    @RequestMapping(value = "/deleteCatalogLayerById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "删除一张图目录图层一条记录",opType = OpLog.OpType.del)
    public BaseResponse deleteCatalogLayerById(HttpServletRequest request,
                                               String id) {
        // Any exception from deleteCatalogLayer becomes a failure response; otherwise an empty
        // success response is returned.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.deleteCatalogLayer(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation("设置默认版本")
    @RequestMapping(value = "/defaultVersion.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse defaultVersion(HttpServletRequest request,
                                       String id,String pid) {
        // Both id and pid go to setDefault unchecked; a missing parameter arrives as null.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.setDefault(id,pid);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation("取消默认版本")
    @RequestMapping(value = "/cancelDefaultVersion.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelDeafultVersion(HttpServletRequest request,
                                       String id) {
        // Only the id is needed to clear the default; failures come back through
        // buildFailuaResponse.
        BaseResponse response = new BaseResponse();
        try {
            this.oneMapCatalogService.cancelDefault(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("查询目录日志")
    @RequestMapping(value = "/queryCatalogsByList.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryCatalogsByList(HttpServletRequest request,
                                                 @RequestBody List<String> pids) {
        // pids are read from a JSON array in the request body, not from request parameters.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<OneMapCatalog> catalogs = this.oneMapCatalogService.findCatalogsByList(pids);
            response.setData(catalogs);
        } catch (Exception ex) {
            // The failure is built through BaseObjectResponse but returned the same way as in the
            // other read endpoints.
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("门用来查询项目配置的影像真实地址，不使用代理(湖南)")
    @RequestMapping(value = "/listCatalogLayerForHnHistoryImage.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listCatalogLayerForHnHistoryImage(HttpServletRequest request,
                                         String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (org.apache.commons.lang.StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            //查询图目录
            String sortParam = "SORT_version_ASC";
            // Same catalog-service query as listCatalogLayer without the flag, but setProxyUrl is
            // not called, so url and queryUrl come back as stored.
            List<OneMapCatalogLayer> catalogs = this.oneMapCatalogService.queryOneMapCatalogLayer(filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("查询版本号")
    @RequestMapping(value = "/listCatalogLayerVersions.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listCatalogLayerVersions(HttpServletRequest request,
                                                 String pid,String flag) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<String> versions = null;
            // "new" reads versions from the item service for that pid; any other flag, null
            // included, reads them from the catalog service.
            if("new".equals(flag)) {
                versions = oneMapCatalogItemService.queryExistsVersions(pid);
            }else {
                versions = this.oneMapCatalogService.queryExistsVersions(pid);
            }
            response.setData(versions);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("查询版本号")
    @RequestMapping(value = "/catalogLayer/version.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse catalogLayerVersion(HttpServletRequest request,
                                            String version,String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The layer for one version under pid is looked up, then its URLs are rewritten.
            OneMapCatalogLayer catalog = this.oneMapCatalogService.findCatalogLayerByVersion(version,pid);
            // If no layer is found, catalog is null and setProxyUrl throws a NullPointerException,
            // which the catch below turns into a failure response.
            setProxyUrl(catalog);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("按id查询目录下的图层")
    @RequestMapping(value = "/findCatalogLayerById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findCatalogLayerById(HttpServletRequest request,
                                             String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogLayer catalog = this.oneMapCatalogService.findCatalogLayer(id);
            // A null result takes the same path as in catalogLayerVersion: the
            // NullPointerException from setProxyUrl becomes a failure response.
            setProxyUrl(catalog);
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @ApiOperation("查找收藏的图层ID")
    @RequestMapping(value = "/findLayerByUserId.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findLayerByUserId(HttpServletRequest request,
                                          @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user is resolved from the request token; if none is returned, sysUser.getId()
            // throws and the request ends as a failure response.
            SysUser sysUser = tokenService.getUserByToken(request, null);
            BizLayerCollect layer = null ;
            // A blank catalogSchemeId looks up the record by user only, passing the blank id
            // along; a non-blank one uses findByUserIdAndCid.
            if(StringUtils.isBlank(catalogSchemeId)) {
                layer = this.layerCollectService.findByUserId(sysUser.getId(), catalogSchemeId);
            }else {
                layer = layerCollectService.findByUserIdAndCid(sysUser.getId(), catalogSchemeId);
            }
            response.setData(layer);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("更新用户收藏的图层ID")
    @RequestMapping(value = "/saveLayerByUserId.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveLayerByUserId(HttpServletRequest request,
                                          String layerId,String themeId,String type,
                                          @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            // The existing record is looked up with findByUserId even when catalogSchemeId is
            // given, unlike findLayerByUserId, which uses findByUserIdAndCid for a non-blank id.
            BizLayerCollect layer = this.layerCollectService.findByUserId(sysUser.getId(), catalogSchemeId);
            // With no record yet, a new one is started for this user and scheme, so the first call
            // creates it and later calls update it.
            if(layer==null){
                layer = new BizLayerCollect();
                layer.setUserId(sysUser.getId());
                layer.setCatalogSchemeId(catalogSchemeId);
            }
            // Only one field changes per call: type "theme" sets themeId, and any other type, null
            // included, sets layerId; the other field keeps its stored value.
            if("theme".equals(type)){
                layer.setThemeId(themeId);
            }else {
                layer.setLayerId(layerId);
            }
            // The object returned by save replaces the local one, so the response carries what the
            // service returned after saving.
            layer = this.layerCollectService.save(layer);
            response.setData(layer);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("查找图片(需要重构)")
    @RequestMapping(value = "/findImage.do", method = RequestMethod.GET, produces = "image/jpeg")
    @ResponseBody
    public byte[] findImage(HttpServletRequest request,
                            @RequestParam(value = "id", required = true) String id) {
        // No try/catch here, so a service exception goes to Spring's error handling instead of a
        // failure body.
        OneMapCatalogImage oneMapImage = this.oneMapCatalogService.findOneImage(id);
        byte[] imageByte = null;
        if (oneMapImage != null) {
            imageByte = oneMapImage.getImage();
        }
        // Returns null when no image record exists, which gives an empty body.
        return imageByte;
    }

    @ApiOperation("删除图片")
    @RequestMapping(value = "/deleteImage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteImage(HttpServletRequest request,
                                    @RequestParam(value = "id", required = true) String id) {

        BaseResponse response = new BaseResponse();
        try {
            // A delete failure sets status FAILURE and the message on the same response object,
            // which is then returned.
            this.oneMapCatalogService.deleteOneImage(id);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("修改一张图目录一条记录")
    @RequestMapping(value = "/addCatalogThematic.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录",opType = OpLog.OpType.update)
    public void addCatalogThematic(HttpServletResponse httpResponse,
                                   @ModelAttribute OneMapCatalogThematic catalogThematic) {
        BaseResponse response = new BaseResponse();
        try {
            // Saves the thematic record bound from form fields; the reply is the same hand-written
            // JSON as the other .do save endpoints.
            this.oneMapCatalogService.saveOneThematic(catalogThematic);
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
            this.logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("查询专题")
    @RequestMapping(value = "/findOneThematicById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findOneThematicById(HttpServletRequest request,
                                            String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogThematic catalog = this.oneMapCatalogService.findOneThematic(id);
            // When no thematic exists for the id, an empty one carrying only that id is returned,
            // so the client always gets an object.
            if(catalog == null){
                catalog = new OneMapCatalogThematic();
                catalog.setId(id);
            }
            response.setData(catalog);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    //region 私有方法
    private void setProxyUrl(List<OneMapCatalogLayer> catalogs) throws Exception {
        // A null list is skipped; a null element inside the list is not checked and would fail in
        // the single-layer overload.
        if (catalogs == null) {
            return;
        }
        for (OneMapCatalogLayer catalog : catalogs) {
            setProxyUrl(catalog);
        }
    }

    private void setProxyUrl(OneMapCatalogLayer catalog) throws Exception {
        // Both url and queryUrl are passed to getProxyUrl with the layer's servicetype, and the
        // results replace the stored values on the object; any exception propagates to the calling
        // endpoint's catch.
        catalog.setUrl(this.proxyService.getProxyUrl(catalog.getUrl(), catalog.getServicetype()));
        catalog.setQueryUrl(this.proxyService.getProxyUrl(catalog.getQueryUrl(), catalog.getServicetype()));
    }
    //endregion
}
