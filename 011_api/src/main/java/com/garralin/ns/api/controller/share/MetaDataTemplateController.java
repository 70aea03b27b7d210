/*
 * Exposes POST endpoints that create, delete, update, list and reorder metadata templates and the
 * metadata entries bound under them, handing each request to MetaDataTemplateService. Create and
 * update share one validation rule. A parent id and a name must be present, and a record is
 * accepted either as a top-level template (parent id "-1") or as an entry that carries a metadata
 * id. Every endpoint catches any exception from the service and returns it as a failure response
 * instead of letting it propagate.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.entity.MetaDataTemplate;
import com.garralin.ns.share.service.MetaDataTemplateService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 元数据模板管理功能
 */
@Api(tags = {"元数据模板功能"})
@RestController
@RequestMapping("metaDataTemplate")
public class MetaDataTemplateController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(MetaDataTemplateController.class);

    // Injected through @Resource; each endpoint delegates all of its persistence work here.
    @Resource
    private MetaDataTemplateService metaDataTemplateService;

    @ApiOperation(value = "新增元数据模板:pid(父id)、name(元数据模板名称)必填，如果新增的是元数据而非模板则metaDataId(元数据id)也必填")
    @OpLog(name = "新增元数据模板", opType = OpLog.OpType.add)
    @PostMapping(value = "addMetaDataTemplate", produces = "application/json;charset=UTF-8")
    public BaseResponse addMetaDataTemplate(HttpServletRequest request, @ModelAttribute MetaDataTemplate metaDataTemplate) {
        BaseObjectResponse response = new BaseObjectResponse();

        // Hutool's isNotBlank rejects null, empty and whitespace-only strings, so a pid of "  "
        // fails here with the required-fields message before any service call.
        if (StrUtil.isNotBlank(metaDataTemplate.getPid())
                && StrUtil.isNotBlank(metaDataTemplate.getName())) {

            try {
                // A pid of "-1" marks a top-level template, which needs no metadata id; any other
                // pid makes this an entry that must name its metadata. For example, pid "-1" with
                // no metaDataId is created, while pid "abc" with no metaDataId gets the failure
                // below.
                if ("-1".equals(metaDataTemplate.getPid())
                        || StrUtil.isNotBlank(metaDataTemplate.getMetaDataId())) {
                    // The creation time is stamped on the server and overwrites any value bound
                    // from the request parameters.
                    metaDataTemplate.setCreateTime(new Date());
                    metaDataTemplateService.addMetaDataTemplate(metaDataTemplate);
                    response.setData("元数据模板新建成功");
                } else {
                    return BaseResponse.buildFailuaResponse("元数据不存在，请确认！");
                }
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("父id和元数据模板名称不能为空！");
        }
        return response;
    }

    @ApiOperation(value = "存在两种情况:1.删除元数据模板:id(元数据模板id),pid(父id：-1)必填，若该元数据模板下存在绑定的元数据则同步被删除；2.删除元数据模板下的某个元数据项:metaDataId(元数据id),pid(元数据对应的模板id)必填")
    @OpLog(name = "删除元数据模板", opType = OpLog.OpType.del)
    @PostMapping(value = "deleteMetaDataTemplate", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteMetaDataTemplate(HttpServletRequest request, @ModelAttribute MetaDataTemplate metaDataTemplate) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // This layer checks no fields; the service decides which of the two delete cases
            // applies and how missing ids are handled.
            metaDataTemplateService.deleteMetaDataTemplate(metaDataTemplate);
            response.setData("元数据模板删除成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "修改元数据模板：id(元数据模板id)、pid(元数据模板父id)、name(元数据模板名称)、必填")
    @OpLog(name = "修改元数据模板", opType = OpLog.OpType.update)
    @PostMapping(value = "updateMetaDataTemplate", produces = "application/json;charset=UTF-8")
    public BaseResponse updateMetaDataTemplate(HttpServletRequest request, @ModelAttribute MetaDataTemplate metaDataTemplate) {
        BaseObjectResponse response = new BaseObjectResponse();

        if (StrUtil.isNotBlank(metaDataTemplate.getPid())
                && StrUtil.isNotBlank(metaDataTemplate.getName())) {

            try {
                // This uses the same top-level-or-entry rule as creation, but no timestamp is set,
                // so the update carries only what the request bound.
                if ("-1".equals(metaDataTemplate.getPid())
                        || StrUtil.isNotBlank(metaDataTemplate.getMetaDataId())) {
                    metaDataTemplateService.updateMetaDataTemplate(metaDataTemplate);
                    response.setData("元数据模板修改成功");
                } else {
                    return BaseResponse.buildFailuaResponse("元数据不存在，请确认！");
                }
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("父id和元数据模板名称不能为空！");
        }
        return response;
    }

    @ApiOperation(value = "查询所有元数据模板：name(元数据模板名称)选填")
    @PostMapping(value = "queryMetaDataTemplateList", produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryMetaDataTemplateList(HttpServletRequest request, @ModelAttribute MetaDataTemplate metaDataTemplate) {
        EasyUIResponse response = new EasyUIResponse();

        try {
            // name is an optional filter, and the whole matching list comes back in one response
            // without paging.
            List<MetaDataTemplate> metaDataTemplateList = metaDataTemplateService.queryMetaDataTemplateList(metaDataTemplate);
            response.setRows(metaDataTemplateList);
            // total is just the size of the returned list, so it always equals the number of rows
            // given to the EasyUI grid.
            response.setTotal(metaDataTemplateList.stream().count());
        } catch (Exception e) {
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "对元数据模板下的特定元数据进行排序：id：元数据id，sortType：排序类型 0 置顶 1 上移 2 下移 3 置底")
    @PostMapping(value = "sortMetaData", produces = "application/json;charset=UTF-8")
    public BaseResponse sortMetaData(HttpServletRequest request
            , @RequestParam("id") String id
            , @RequestParam("sortType") Integer sortType) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // sortType is passed through unchecked; per the operation text, 0 moves to top, 1 up,
            // 2 down and 3 to bottom.
            metaDataTemplateService.sortMetaData(id, sortType);
            response.setData("元数据排序操作成功");
        } catch (Exception ex) {
            // Unlike most endpoints here, the exception object itself goes to the failure builder,
            // not its message.
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "在当前模板下添加元数据项：pid：元数据模板id，metaDataId(存在多个用英文逗号隔开)必填")
    @PostMapping(value = "addMetaDataByPid", produces = "application/json;charset=UTF-8")
    public BaseResponse addMetaDataByPid(HttpServletRequest request, @ModelAttribute MetaDataTemplate metaDataTemplate) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {

            // Both the template id and the metadata id text must be non-blank; per the operation
            // description, the latter may list several ids joined by English commas.
            if (StrUtil.isNotBlank(metaDataTemplate.getPid())
                    && StrUtil.isNotBlank(metaDataTemplate.getMetaDataId())) {

                metaDataTemplateService.addMetaDataByPid(metaDataTemplate);
                response.setData("元数据排序操作成功");

            } else {
                return BaseResponse.buildFailuaResponse("元数据模板不存在或未选择需要绑定的元数据项！");
            }

        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }
}
