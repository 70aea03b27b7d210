/*
 * Exposes list, create, update, delete and name-check endpoints for service groups. Each endpoint
 * binds request parameters into RestServiceGroupDTO and hands the work to
 * IRestServiceGroupService. Every handler builds a BaseObjectResponse and turns any thrown
 * exception into a failure carrying that exception's message, so the error never reaches Spring.
 * Group names are kept unique within a type: add checks through checkNameExsits, and update runs
 * its own query that ignores the row being edited. Entities and DTOs are converted with Spring's
 * BeanUtils.copyProperties, which copies properties that share a name.
 */
package com.garralin.ns.api.controller.share;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.share.dto.RestServiceGroupDTO;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.service.IRestServiceGroupService;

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
 * 功能描述：restService分组管理
 */
@Api(tags = "服务分组")
@Controller
@RequestMapping("restServiceGroupController")
public class RestServiceGroupController {

    private final Logger logger = LoggerFactory.getLogger(RestServiceGroupController.class);

    @Autowired
    private IRestServiceGroupService restServiceGroupService;

    /**
     * Lists groups filtered by the bound type and name, and returns them as DTO copies. How name
     * is matched, or whether it is ignored when absent, is decided inside listByType. When the
     * service returns no groups, data holds an empty list rather than a failure.
     */
    @ApiOperation(value = "分类查询")
    @ApiImplicitParam(name = "type", value = "服务类型：4代表数据，5代表分析服务，6代表组件服务",dataTypeClass = String.class)
    @RequestMapping(value = "/listByType.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse listByType(HttpServletRequest request, RestServiceGroupDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<RestServiceGroup> groups = restServiceGroupService.listByType(dto.getType(),dto.getName());
            List<RestServiceGroupDTO> dtos = new ArrayList<>();
            // Each entity is copied into a fresh DTO, so the response carries DTOs instead of
            // persistence entities, and any entity property the DTO lacks is dropped.
            groups.forEach(group -> {
                RestServiceGroupDTO temp = new RestServiceGroupDTO();
                BeanUtils.copyProperties(group,temp);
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
     * Creates a group after checking that no group of the same type already has this name; on
     * success data holds the new group's id.
     */
    @ApiOperation(value = "增加")
    @RequestMapping(value = "/add.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse add(HttpServletRequest request, RestServiceGroupDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A duplicate returns early with a failure message and nothing is written. For
            // example, adding name A with type 4 is refused when a type 4 group named A already
            // exists.
            if (restServiceGroupService.checkNameExsits(dto.getType(),dto.getName())) {
                response.markFailure();
                response.setMessage(String.format("组名【%s】已存在",dto.getName()));
                return response;
            }
            RestServiceGroup entity = new RestServiceGroup();
            BeanUtils.copyProperties(dto,entity);
            if (!restServiceGroupService.insertOne(entity)) {
                response.markFailure();
                response.setMessage("保存失败");
                return response;
            }
            // Reading the id here relies on insertOne writing the generated key back into the
            // entity.
            response.setData(entity.getId());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Updates a group by id, after first rejecting a name that a different group of the same type
     * already uses.
     */
    @ApiOperation(value = "更新")
    @RequestMapping(value = "/update.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse updateGroup(HttpServletRequest request, RestServiceGroupDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            QueryWrapper<RestServiceGroup> wrapper = new QueryWrapper<>();
            // The ne on id excludes the edited row itself. Renaming group 7 to A with type 4
            // therefore fails only if some other type 4 group is named A, and keeping group 7's
            // own name passes.
            wrapper.lambda().eq(RestServiceGroup::getName, dto.getName())
                    .eq(RestServiceGroup::getType, dto.getType())
                    .ne(RestServiceGroup::getId, dto.getId());
            RestServiceGroup restServiceGroup = restServiceGroupService.getOne(wrapper);
            if (restServiceGroup != null) {
                response.markFailure();
                response.setMessage(String.format("组名【%s】已存在",dto.getName()));
                return response;
            }

            RestServiceGroup entity = new RestServiceGroup();
            // The entity receives every DTO property, including id, so updateById targets the row
            // whose id the client sent; a false result is reported as an update failure.
            BeanUtils.copyProperties(dto,entity);
            if (!restServiceGroupService.updateById(entity)) {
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

    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse delete(HttpServletRequest request, RestServiceGroupDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Deletes by the bound id alone; when removeById reports false, the response becomes a
            // failure.
            if (!restServiceGroupService.removeById(dto.getId())) {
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

    /**
     * Reports in data whether the name is already taken within the type, using the same check add
     * performs, so a client can validate a name before submitting it.
     */
    @RequestMapping(value = "/checkExsit.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse checkExsit(HttpServletRequest request, RestServiceGroupDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            boolean exsit = restServiceGroupService.checkNameExsits(dto.getType(),dto.getName());
            response.setData(exsit);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
}
