/*
 * Serves the HTTP endpoints under /dataItemCatalog for catalog records, the catalog tree,
 * screenshot images, thematic entries, catalog roles and catalog ids that are not to be loaded.
 * Each handler hands its parameters to DataItemCatalogService and wraps the result in a response
 * object. Most handlers catch exceptions and return a failure response instead of letting them
 * propagate. The two void handlers, addCatalog and addCatalogThematic, serialise their response
 * with Gson and write it straight to the servlet output. Only addCatalog touches the filesystem:
 * it reads an uploaded file from uploadDir, passes its bytes to the service and then deletes the
 * file.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJson;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;
import com.garralin.ns.onemap.domain.catalognew.DataItemCatalog;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogNewService;
import com.garralin.ns.onemap.service.catalognew.DataItemCatalogService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "数据项目录")
@Controller
@RequestMapping("/dataItemCatalog")
public class DataItemCatalogController extends BaseController {

    /**
     * Base directory from the project.uploadDir property; addCatalog resolves imageURL against it
     * and uses its canonical path as the boundary that the image file must stay inside.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;
    @Autowired
    OneMapCatalogNewService oneMapCatalogNewService;
    @Autowired
    DataItemCatalogService dataItemCatalogService;

    /**
     * 新增or编辑
     */
    @ApiOperation("新增or编辑")
    @RequestMapping(value = "/addCatalog.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录", opType = OpLog.OpType.update)
    public void addCatalog(HttpServletResponse httpResponse, @ModelAttribute DataItemCatalog catalog, @RequestParam(value = "imageURL", required = false) String imageURL) {
        // Saves one catalog record, optionally with image bytes read from a file already in the
        // upload directory. The response keeps its default state unless the save throws, and it is
        // written out in every case.
        BaseResponse response = new BaseResponse();
        try {
            byte[] image = null;
            File inputFile = null;
            // The image is optional: a null or blank imageURL skips the file step, and the service
            // receives a null image.
            if (StringUtils.isNotBlank(imageURL)) {
                FileInputStream in = null;
                try {
                    // For example, uploadDir "/data/up" with imageURL "a/b.jpg" gives
                    // "/data/up/a/b.jpg".
                    String filepath = uploadDir + "/" + imageURL;
                    File candidate = new File(filepath);
                    // only files inside the upload directory may be read and deleted
                    if (!candidate.getCanonicalPath().startsWith(new File(uploadDir).getCanonicalPath() + File.separator)) {
                        // This exception is caught by the inner catch below, so the save still
                        // runs with a null image and no file is deleted.
                        throw new IOException("invalid image path");
                    }
                    inputFile = candidate;
                    in = new FileInputStream(inputFile);
                    image = IOUtils.toByteArray(in);
                    // The finally block also covers the case where reading throws before this
                    // close; closing a FileInputStream a second time does nothing.
                    in.close();
                } catch (IOException ex) {
                    // A missing, unreadable or rejected file is only logged, so the record is
                    // saved without an image and the request still reports success.
                    logger.error(ex.getMessage());
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
            dataItemCatalogService.savecatalog(catalog, image);

            // The file is deleted only after savecatalog returned normally and the bytes were
            // actually read; if the save throws, control goes to the outer catch and the file
            // stays. The result of delete is ignored.
            if (inputFile != null && image != null) {
                inputFile.delete();
            }
        } catch (Exception ex) {
            // The failure is recorded on the response, which is still written below.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            // The method returns void, so the JSON is written by hand. The content type is set to
            // text/html here, whatever the mapping's produces value says. Errors while writing are
            // only debug-logged.
            String jsonResult = gson.toJson(response);
            httpResponse.setContentType("text/html;charset=UTF-8");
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
        // Passes the raw params string unchanged to saveBatch, which decides how it is parsed.
        // Success returns a fresh ResponseDataBase, and any exception becomes
        // ResponseDataBase.error with its message.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            dataItemCatalogService.saveBatch(params);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * 显示目录树
     */
    @ApiOperation("显示目录树")
    @RequestMapping(value = "/listCatalogs.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listCatalogs(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "type", required = false) String type, @RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId, @RequestParam(value = "showAll", required = false) String showAll) {
        // Returns either a map of logic ids or the full catalog structure for one catalog type and
        // an optional scheme.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The role filter is always the literal "all", whatever the caller sends.
            String roleIdStr = "all";
            Boolean isAll = true;
            // isAll becomes false only when showAll is exactly "0"; null, blank, "1" or any other
            // value keep it true.
            if (StringUtils.isNotBlank(showAll)) {
                if ("0".equals(showAll)) {
                    isAll = false;
                }
            }
            // type "ids" selects queryCatalogLogicIds, which returns a map; any other value,
            // including null, selects queryCatalogJson.
            if (StringUtils.isNotBlank(type) && type.equals("ids")) {
                Map<String, Object> map = dataItemCatalogService.queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId, isAll);
                response.setData(map);
            } else {
                Object catalogsAndLogicLayers = dataItemCatalogService.queryCatalogJson(catalogType, roleIdStr, catalogSchemeId, isAll);
                response.setData(catalogsAndLogicLayers);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 查询
     */
    @ApiOperation("按目录查询")
    @RequestMapping(value = "/findCatalogById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findCatalogById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The id is passed through without checks, and the service result becomes the response
            // data as is.
            DataItemCatalog catalog = dataItemCatalogService.findCatalog(id);
            response.setData(catalog);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 删除一张图目录一条记录
     */
    @ApiOperation("删除一张图目录一条记录")
    @RequestMapping(value = "/deleteCatalogById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "删除一张图目录一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteCatalogById(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            // Any failure in the service delete comes back as a failure response instead of an
            // error status.
            dataItemCatalogService.deleteCatalog(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 排序
     */
    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sortCatalog(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType is parsed before the service is called, so a null or non-numeric value
            // raises NumberFormatException. That exception becomes a failure response, and the
            // service is never reached.
            dataItemCatalogService.sortCatalog(id, Integer.parseInt(sortType));
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("更新")
    @RequestMapping(value = "/updateCatalogJson.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateCatalogJson(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "catalogSchemeId", required = true) String catalogSchemeId) {
        BaseResponse response = new BaseResponse();
        try {
            // Both parameters are required, so Spring rejects a request without them before this
            // method runs.
            dataItemCatalogService.updateCatalogJson(catalogType, catalogSchemeId);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 查询截图
     */
    @ApiOperation("查询截图")
    @RequestMapping(value = "/findImage.do", method = RequestMethod.GET, produces = "image/jpeg")
    @ResponseBody
    public byte[] findImage(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        // There is no try block here, so service exceptions propagate. A null body is returned
        // when no image record exists for the id.
        OneMapCatalogImage oneMapImage = dataItemCatalogService.findCatalogImage(id);
        byte[] imageByte = null;
        if (oneMapImage != null) {
            imageByte = oneMapImage.getImage();
        }
        return imageByte;
    }

    /**
     * 删除截图
     *
     * @param id      目录ID
     */
    @ApiOperation("删除截图")
    @RequestMapping(value = "/deleteImage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteImage(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            // Failures set message and status on the same response object instead of building a
            // new failure response.
            dataItemCatalogService.deleteCatalogImage(id);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("修改一张图目录一条记录")
    @RequestMapping(value = "/addCatalogThematic.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改一张图目录一条记录", opType = OpLog.OpType.update)
    public void addCatalogThematic(HttpServletResponse httpResponse, @ModelAttribute OneMapCatalogThematic catalogThematic) {
        BaseResponse response = new BaseResponse();
        try {
            // Saves a thematic entry bound from request fields. The outcome is written as Gson
            // JSON below without setting a content type.
            dataItemCatalogService.saveOneThematic(catalogThematic);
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

    @ApiOperation("查询专题")
    @RequestMapping(value = "/findOneThematicById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findOneThematicById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            OneMapCatalogThematic catalog = dataItemCatalogService.findCatalogThematic(id);
            // When no thematic entry exists, a new object carrying only the requested id is
            // returned, so the data is never null.
            if (catalog == null) {
                catalog = new OneMapCatalogThematic();
                catalog.setId(id);
            }
            response.setData(catalog);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("新增目录角色")
    @RequestMapping(value = "/addCatalogRole.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addCatalogRole(HttpServletResponse httpResponse, @ModelAttribute OneMapCatalogJsonRole role) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The role is bound from request fields and saved; the response carries no data on
            // success.
            dataItemCatalogService.saveOneCatalogRole(role);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("查询目录角色")
    @RequestMapping(value = {"/getCatalogRole.json"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getCatalogRole(HttpServletRequest request, String roleId, String catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // roleId and catalogType are passed as strings, and neither is marked required.
            OneMapCatalogJsonRole result = dataItemCatalogService.getCatalogRole(roleId, catalogType);
            response.setData(result);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("更新不需要加载的目录id")
    @RequestMapping(value = "/updateNotCatalogId.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateNotCatalogId(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "catalogSchemeId", required = true) String catalogSchemeId, @RequestParam(value = "catalogId", required = true) String catalogId) {
        BaseResponse response = new BaseResponse();
        try {
            // Records a catalog id that should not be loaded for the given catalog type and
            // scheme; all three parameters are required.
            dataItemCatalogService.updateNotCatalogId(catalogType, catalogSchemeId, catalogId);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("更新不需要加载的目录id")
    @RequestMapping(value = {"/findNotCatalogId.json"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findNotCatalogId(HttpServletRequest request, @RequestParam(value = "catalogType", required = true) Integer catalogType, @RequestParam(value = "catalogSchemeId", required = true) String catalogSchemeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the OneMapCatalogJson record for the catalog type and scheme pair; both
            // parameters are required.
            OneMapCatalogJson result = dataItemCatalogService.findOne(catalogType, catalogSchemeId);
            response.setData(result);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
