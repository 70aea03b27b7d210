/*
 * Spring REST endpoints manage service catalogs: listing them by type, creating, updating,
 * deleting, marking and querying a default catalog, and reading and saving catalog role
 * assignments. Each handler delegates to IRestServiceCatalogService or
 * RestServiceCatalogRoleService and wraps the outcome in a response object. Exceptions are caught
 * inside each handler and turned into a failure response that carries the exception message, so
 * they do not reach the caller as errors. Add and update both reject a name that already exists
 * within the same type before writing. Add asks the service to check, while update builds its own
 * query that leaves out the row being edited.
 */
package com.garralin.ns.api.controller.share;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.share.dto.RestServiceCatalogDTO;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.entity.RestServiceCatalogRole;
import com.garralin.ns.share.service.IRestServiceCatalogService;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/** 分类
 *
 */
@Api(tags = "服务目录相关接口")
@RestController
@RequestMapping(value = "restServiceCatalogController")
public class RestServiceCatalogController {

    private  final Logger logger = LoggerFactory.getLogger(RestServiceCatalogController.class);

    @Autowired
    private IRestServiceCatalogService restServiceCatalogService;
    @Autowired
    private RestServiceCatalogRoleService restServiceCatalogRoleService;

    /**
     * 按类型查询服务目录
     */
    @ApiOperation(value = "分类查询")
    @ApiImplicitParam(name = "type", value = "服务类型：4代表数据，5代表分析服务，6代表组件服务", dataTypeClass = String.class)
    @RequestMapping(value = "/listByType.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse listByType(HttpServletRequest request, int type) {
        // Only the failure paths call markFailure, so a response returned without that call is the
        // success result.
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // The type is a primitive int, so a request that omits it fails during argument
            // binding, before this try block can catch anything.
            List<RestServiceCatalog> catalogs = restServiceCatalogService.listByType(type);
            // The raw list for the type goes, together with the type and the request, to
            // getRestServiceCatalogRole, and only that method's result is returned as data, not
            // the raw list.
            response.setData(restServiceCatalogService.getRestServiceCatalogRole(catalogs,type,request));
        }catch (Exception ex){
             response.markFailure();
             response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 新增服务目录
     */
    @ApiOperation(value = "新增")
    @RequestMapping(value = "/add.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse add(HttpServletRequest request, RestServiceCatalogDTO dto) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both the type and the name are passed to the duplicate check, so a clash is judged
            // on the pair as the service defines it, and a hit returns early without saving.
            if(restServiceCatalogService.checkNameExsits(dto.getType(),dto.getName())){
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在",dto.getName()));
                return response;
            }
             RestServiceCatalog entity=new RestServiceCatalog();
             // copyProperties copies each same-named readable property from the DTO onto a fresh
             // entity, and properties the DTO lacks keep the entity's defaults.
             BeanUtils.copyProperties(dto,entity);
             if(!restServiceCatalogService.add(entity)){
                 response.markFailure();
                 response.setMessage("保存失败");
                 return response;
             }
             // The id is read from the same entity instance that was handed to add, so whatever id
             // the save assigned to it becomes the response data.
             response.setData(entity.getId());

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 更新服务目录
     */
    @ApiOperation(value = "更新")
    @RequestMapping(value = "/update.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse update(HttpServletRequest request, RestServiceCatalogDTO dto) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            //判断名称是否存在
            QueryWrapper<RestServiceCatalog> wrapper=new QueryWrapper<>();
            // The match is on equal name and type but a different id, so saving a catalog under
            // its own current name passes. For example, catalog "7" named "Maps" with type 4 finds
            // no other row. Another catalog renamed to "Maps" in type 4 would find row 7 and be
            // rejected.
            wrapper.lambda().eq(RestServiceCatalog::getName, dto.getName())
                    .eq(RestServiceCatalog::getType,dto.getType())
                    .ne(RestServiceCatalog::getId,dto.getId());
            RestServiceCatalog restService = restServiceCatalogService.getOne(wrapper);
            if (restService!=null) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在", dto.getName()));
                return response;
            }
             RestServiceCatalog entity=new RestServiceCatalog();
             BeanUtils.copyProperties(dto,entity);
             // A successful update returns the response with no data and no message.
             if(restServiceCatalogService.update(entity)){
                 return response;
             }else{
                 response.markFailure();
                 response.setMessage("更新失败");
                 return response;
             }

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            return response;
        }
    }

    /**
     * 删除服务目录
     */
    @RequestMapping(value = "/delete.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse delete(HttpServletRequest request,String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A false result from deleteById is reported as "删除失败", separate from an exception,
            // which reports the exception's own message.
            if(restServiceCatalogService.deleteById(id)){
                return response;
            }else{
                response.markFailure();
                response.setMessage("删除失败");
                return response;
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            return response;
        }

    }

    /**
     * 根据id设置默认目录
     *
     */
    @ApiOperation(value = "根据id设置，默认默认")
    @PostMapping(value = "/setCatalogIsDefault", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse setCatalogIsDefault(HttpServletRequest request, @ModelAttribute RestServiceCatalog restServiceCatalog) {
        // The whole RestServiceCatalog is bound from request parameters through @ModelAttribute
        // and passed unchanged to the service.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
           restServiceCatalogService.setCatalogIsDefault(restServiceCatalog);
           // The success message is set only after setCatalogIsDefault returns without throwing.
           response.setMessage("设置成功");
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 查询默认目录的目录id
     *
     */
    @ApiOperation(value = "查询默认目录的目录id")
    @PostMapping(value = "/queryDefaultCatalogId", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse setCatalogIsDefault(HttpServletRequest request, @RequestParam(value = "type",required=false) Integer type) {
        // Despite sharing the name setCatalogIsDefault with the method above, this overload only
        // reads. It is told apart by its Integer parameter and its own path.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // type is optional, so null reaches queryDefaultCatalogId when it is absent, and the
            // data is the full list of matching catalogs rather than a single id.
            List<RestServiceCatalog> restServiceCatalogList = restServiceCatalogService.queryDefaultCatalogId(type);
           response.setData(restServiceCatalogList);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Lists the role-to-catalog rows that match both roleId and type. When either value is
     * missing, the condition compares the column with null, which matches no row in SQL.
     */
    @ApiOperation(value = "查询目录权限")
    @PostMapping(value = "queryCatalogRole",produces = "application/json;charset=UTF-8")
    public BaseResponse queryDataCatalogRole(String roleId,Integer type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<RestServiceCatalogRole> list = restServiceCatalogRoleService.list(Wrappers.lambdaQuery(RestServiceCatalogRole.class).
                    eq(CatalogRoleInfo::getRoleId, roleId).eq(RestServiceCatalogRole::getType,type));
            response.setData(list);
        } catch (Exception e) {
            // Failures here are built with BaseResponse.buildFailuaResponse rather than by marking
            // the local response, so the failure object is a different instance from the one
            // returned on success.
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * The raw param string is handed to saveInfo unparsed, so its format and validation are
     * defined entirely by that service method.
     */
    @ApiOperation(value = "保存目录权限")
    @PostMapping(value = "saveCatalogRole",produces = "application/json;charset=UTF-8")
    public BaseResponse saveDataCatalogRole(String param) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            restServiceCatalogRoleService.saveInfo(param);
            response.setData("保存成功！");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "设置展示目录")
    @PostMapping(value = "showCatalog",produces = "application/json;charset=UTF-8")
    public BaseResponse showCatalog(RestServiceCatalogRole catalogRole) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The RestServiceCatalogRole is bound from request parameters, and on success only a
            // fixed confirmation string is returned as data.
            restServiceCatalogRoleService.saveShowCatalog(catalogRole);
            response.setData("保存成功！");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }



}
