/*
 * Exposes REST endpoints under /zyfx/toolcenter/group that let clients query, save and delete
 * tool-set groups, attach or detach tool sets, and reorder both groups and group-to-toolset
 * entries. Every handler hands its work to one of three injected services and keeps no state of
 * its own. The query, save, delete and toolset endpoints wrap service calls in try/catch and turn
 * failures into Response.error. The reordering endpoints return BaseResponse.success and let any
 * service exception propagate out of the handler. Only the list endpoint combines services,
 * falling back to the default scheme from the scheme service.
 */
package com.garralin.ns.zyfx.controller;

import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroup;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterScheme;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupRelService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterSchemeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "工具集分组管理")
@RestController
@RequestMapping("/zyfx/toolcenter/group")
public class ZyfxToolCenterGroupController {

    @Autowired
    private ZyfxToolCenterGroupService groupService;

    /**
     * Used only by list, to find the default scheme when the requested scheme yields nothing.
     */
    @Autowired
    private ZyfxToolCenterSchemeService schemeService;

    /**
     * Used only by the rel* endpoints at the end; every other endpoint goes through groupService.
     */
    @Autowired
    private ZyfxToolCenterGroupRelService groupRelService;

    @ApiOperation("查询分组列表（不传方案ID则使用默认方案）")
    @GetMapping("/list")
    public Response<List<ZyfxToolCenterGroup>> list(
            @ApiParam("方案ID，不传则使用默认方案") @RequestParam(required = false) String schemeId,
            @ApiParam("是否包含工具集") @RequestParam(required = false, defaultValue = "true") Boolean withToolsets) {
        try {
            // The first attempt uses the caller's schemeId as given, which may be null or blank;
            // withToolsets defaults to true here, unlike in listBySchemeId.
            List<ZyfxToolCenterGroup> groups = groupService.listBySchemeIdOrDefault(schemeId, withToolsets);
            
            // 如果schemeId为空或查询结果为空，使用默认方案查询
            if (!StringUtils.hasText(schemeId) || groups == null || groups.size() == 0) {
                // Example: schemeId "abc" returning an empty list triggers a second query with the
                // default scheme's id; when schemeId is omitted the service is queried twice, once
                // with the blank value and once with the default id.
                ZyfxToolCenterScheme defaultScheme = schemeService.findDefault();
                // If no default scheme exists, the first result is returned unchanged, so the
                // response may carry null or an empty list.
                if (defaultScheme != null) {
                    groups = groupService.listBySchemeIdOrDefault(defaultScheme.getId(), withToolsets);
                }
            }
            return Response.ok(groups);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are reported inside the Response body with the raw exception message rather
            // than as a thrown exception.
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("根据方案ID查询分组列表")
    @GetMapping("/list/{schemeId}")
    public Response<List<ZyfxToolCenterGroup>> listBySchemeId(
            @PathVariable String schemeId,
            @ApiParam("是否包含工具集") @RequestParam(required = false, defaultValue = "false") Boolean withToolsets) {
        try {
            List<ZyfxToolCenterGroup> groups;
            // withToolsets defaults to false when the parameter is absent, so this endpoint
            // returns bare groups unless asked; the two branches call different service methods
            // rather than passing the flag on.
            if (withToolsets) {
                groups = groupService.listBySchemeIdWithToolsets(schemeId);
            } else {
                groups = groupService.listBySchemeId(schemeId);
            }
            return Response.ok(groups);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("根据ID查询分组详情")
    @GetMapping("/{id}")
    public Response<ZyfxToolCenterGroup> getById(@PathVariable String id) {
        try {
            // The service result is wrapped as-is; no null check is made here.
            ZyfxToolCenterGroup group = groupService.getById(id);
            return Response.ok(group);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("保存分组")
    @PostMapping("/save")
    public Response<String> save(@RequestBody ZyfxToolCenterGroup group) {
        try {
            // A BizException's message is returned without the "保存失败：" prefix that other
            // exceptions get, and it is not printed.
            groupService.saveOne(group);
            return Response.ok("保存成功");
        } catch (BizException biz) {
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("保存失败：" + ex.getMessage());
        }
    }

    @ApiOperation("删除分组")
    @DeleteMapping("/{id}")
    public Response<String> delete(@PathVariable String id) {
        try {
            groupService.deleteOne(id);
            return Response.ok("删除成功");
        } catch (BizException biz) {
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("删除失败：" + ex.getMessage());
        }
    }

    @ApiOperation("为分组添加工具集")
    @PostMapping("/{groupId}/toolsets/add")
    public Response<String> addToolsets(
            @PathVariable String groupId,
            @RequestBody List<String> toolsetIds) {
        try {
            // Unlike save and delete, the BizException branch here also prints the stack trace;
            // the message still goes back unprefixed.
            groupService.addToolsets(groupId, toolsetIds);
            return Response.ok("添加成功");
        } catch (BizException biz) {
            biz.printStackTrace();
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("添加失败：" + ex.getMessage());
        }
    }

    @ApiOperation("从分组移除工具集")
    @PostMapping("/{groupId}/toolsets/remove")
    public Response<String> removeToolsets(
            @PathVariable String groupId,
            @RequestBody List<String> toolsetIds) {
        try {
            groupService.removeToolsets(groupId, toolsetIds);
            return Response.ok("移除成功");
        } catch (BizException biz) {
            biz.printStackTrace();
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("移除失败：" + ex.getMessage());
        }
    }
    /**
     * 节点置顶
     * @param id id
     * @return BaseResponse
     */
    @ApiOperation(value = "5-节点置顶")
    @RequestMapping(value = "/moveToFirst",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id")String id){
        // No try/catch: an exception from the service leaves the handler and is handled by
        // Spring's exception handling instead of being turned into a BaseResponse.
        groupService.moveToFirst(id);
        return BaseResponse.success();
    }
    /**
     * 节点置底
     * @param id id
     * @return BaseResponse
     */
    @ApiOperation(value = "6-节点置底")
    @RequestMapping(value = "/moveToLast",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id")String id){
        groupService.moveToLast(id);
        return BaseResponse.success();
    }
    /**
     * 节点上移
     * @param id id
     * @return BaseResponse
     */
    @ApiOperation(value = "7-节点上移")
    @RequestMapping(value = "/moveToPre",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id")String id){
        groupService.moveToPre(id);
        return BaseResponse.success();
    }
    /**
     * 节点下移
     * @param id id
     * @return BaseResponse
     */
    @ApiOperation(value = "8-节点下移")
    @RequestMapping(value = "/moveToNext",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id")String id){
        groupService.moveToNext(id);
        return BaseResponse.success();
    }

    /**
     * 拖拽排序 插入节点
     * @param id 节点id
     * @param order order
     * @return BaseResponse
     */
    @ApiOperation(value ="9-拖拽排序")
    @RequestMapping(value ="/sort" ,method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id ,@RequestParam("order") int order ){
        // order is bound as a primitive int, so a missing or non-numeric order parameter fails
        // request binding before the service is called; what the number means as a position is
        // decided by groupService.sort.
        groupService.sort(id,order);
        return BaseResponse.success();
    }

    // -------------------- 分组-工具集 关联排序 --------------------
    @ApiOperation(value ="工具集关联-置顶（限定在同一个groupId下）")
    @RequestMapping(value = "/toolsets/moveToFirst",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse relMoveToFirst(@RequestParam("id")String id){
        // The id goes to groupRelService rather than groupService, so these five endpoints reorder
        // entries managed by that service, not groups; like the group reordering endpoints they
        // catch no exceptions.
        groupRelService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation(value ="工具集关联-置底（限定在同一个groupId下）")
    @RequestMapping(value = "/toolsets/moveToLast",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse relMoveToLast(@RequestParam("id")String id){
        groupRelService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation(value ="工具集关联-上移（限定在同一个groupId下）")
    @RequestMapping(value = "/toolsets/moveToPre",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse relMoveToPre(@RequestParam("id")String id){
        groupRelService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation(value ="工具集关联-下移（限定在同一个groupId下）")
    @RequestMapping(value = "/toolsets/moveToNext",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse relMoveToNext(@RequestParam("id")String id){
        groupRelService.moveToNext(id);
        return BaseResponse.success();
    }

    @ApiOperation(value ="工具集关联-拖拽排序（限定在同一个groupId下）")
    @RequestMapping(value ="/toolsets/sort" ,method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse relSort(@RequestParam("id") String id ,@RequestParam("order") int order ){
        // Same binding rule as sort: order must be present and numeric.
        groupRelService.sort(id,order);
        return BaseResponse.success();
    }
}
