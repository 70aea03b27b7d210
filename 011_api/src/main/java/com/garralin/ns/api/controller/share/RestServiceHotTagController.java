/*
 * Manages hot tags for services: listing by type, paged search, create, update and delete. Each
 * action is handed to IRestServiceHotTagService and wrapped so that any exception becomes a
 * failure response with its message. Creation also stamps the tag with the current user, whom
 * ITokenService resolves from the request before the duplicate check and insert run. Names are
 * unique per type, checked on add by checkNameExsits and on update by a query that excludes the
 * edited id. Results go out as RestServiceHotTagDTO copies, and paged search answers with an
 * EasyUIResponse holding the page's rows and the overall total.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.compoment.RestServiceHotTagQueryParams;
import com.garralin.ns.share.dto.RestServiceHotTagDTO;
import com.garralin.ns.share.entity.RestServiceHotTag;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 功能描述：restService标签管理
 */
@Api(tags = "服务标签")
@Controller
@RequestMapping("restServiceHotTagController")
public class RestServiceHotTagController {

    private final Logger logger = LoggerFactory.getLogger(RestServiceCatalogController.class);

    @Autowired
    private IRestServiceHotTagService restServiceHotTagService;

    @Autowired
    private ITokenService tokenService;

    /**
     * Lists all tags of one type. type is a primitive int bound from a request parameter, so a
     * request without it fails during Spring's argument binding, before the try block runs, and
     * never gets this method's failure response.
     */
    @ApiOperation(value = "分类查询")
    @ApiImplicitParam(name = "type", value = "服务类型：4代表数据，5代表分析服务，6代表组件服务",dataTypeClass = String.class)
    @RequestMapping(value = "/listByType.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse listByType(HttpServletRequest request, int type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<RestServiceHotTag> catalogs = restServiceHotTagService.listByType(type);
            List<RestServiceHotTagDTO> dtos = new ArrayList<>();
            catalogs.forEach(catalog -> {
                RestServiceHotTagDTO temp = new RestServiceHotTagDTO();
                // Hutool's BeanUtil does the copy here, while the other handlers use Spring's
                // BeanUtils; both take the source first and the target second.
                BeanUtil.copyProperties(catalog,temp);
                dtos.add(temp);
            });
            response.setData(dtos);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Runs the paged query described by RestServiceHotTagQueryParams and copies only that page's
     * records into DTOs.
     */
    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/searchPage.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceHotTagQueryParams hotTagQueryParams) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<RestServiceHotTag> resultPage = restServiceHotTagService.searchPage(hotTagQueryParams);
            List<RestServiceHotTagDTO> dtos = new ArrayList<>();
            resultPage.getRecords().forEach(tag -> {
                RestServiceHotTagDTO temp = new RestServiceHotTagDTO();
                BeanUtils.copyProperties(tag,temp);
                dtos.add(temp);
            });
            response.setRows(dtos);
            // total is the full match count the page reports, not the size of rows, which lets a
            // grid compute page numbers. For example, 23 matches at 10 per page gives 10 rows and
            // a total of 23.
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "增加")
    @RequestMapping(value = "/add.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse add(HttpServletRequest request, RestServiceHotTagDTO dto) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user comes from the request's token. Its id and name overwrite any userId or
            // userName the client sent, and are set before the copy so they reach the entity. If
            // the lookup throws or returns no user, the exception is caught and returned as a
            // failure.
            final SysUser sysUser = tokenService.getUserByToken(request, "");
            dto.setUserId(sysUser.getId());
            dto.setUserName(sysUser.getUsername());
            // A name already used within the same type returns early, and nothing is saved.
            if (restServiceHotTagService.checkNameExsits(dto.getType(),dto.getName())) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在",dto.getName()));
                return response;
            }

            RestServiceHotTag entity = new RestServiceHotTag();
            BeanUtils.copyProperties(dto,entity);
            if (!restServiceHotTagService.insertOne(entity)) {
                response.markFailure();
                response.setMessage("保存失败");
                return response;
            }
            // As in group creation, the new id is read back from the entity after insertOne.
            response.setData(entity.getId());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Refuses a name that another tag of the same type already holds, then writes the tag.
     */
    @ApiOperation(value = "更新")
    @RequestMapping(value = "/update.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse update(HttpServletRequest request, RestServiceHotTagDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            QueryWrapper<RestServiceHotTag> wrapper = new QueryWrapper();
            // Excluding the tag's own id lets tag 5 keep its current name, while changing it to a
            // name held by tag 9 of the same type is refused.
            wrapper.lambda().eq(RestServiceHotTag::getName, dto.getName())
                    .eq(RestServiceHotTag::getType, dto.getType())
                    .ne(RestServiceHotTag::getId, dto.getId());
            RestServiceHotTag restService = restServiceHotTagService.getOne(wrapper);
            if (restService != null) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在",dto.getName()));
                return response;
            }

            RestServiceHotTag entity = new RestServiceHotTag();
            BeanUtils.copyProperties(dto,entity);
            // saveOrUpdate is called here, whereas the group controller calls updateById, so what
            // happens to a missing or unknown id depends on that method; a false result becomes a
            // failure.
            if (!restServiceHotTagService.saveOrUpdate(entity)) {
                response.markFailure();
                response.setMessage("更新失败");
                return response;
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Deletes by the id request parameter; a missing id reaches removeById as null, and a false
     * result is reported as a failure.
     */
    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse delete(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (!restServiceHotTagService.removeById(id)) {
                response.markFailure();
                response.setMessage("删除失败");
                return response;
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
}
