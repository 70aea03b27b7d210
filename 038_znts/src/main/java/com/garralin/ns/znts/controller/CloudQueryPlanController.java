/*
 * Manages cloud query plans under /cloudQueryPlan: creating, editing, listing and deleting plans,
 * adding and removing plan users, and reading a plan's query item tree. Each handler passes its
 * parameters to CloudQueryPlanService and returns either the service result or a fixed success
 * message. All eight handlers catch every exception and return an error result whose text is a
 * fixed prefix plus the exception message, so service failures never propagate out of this
 * controller.
 */
package com.garralin.ns.znts.controller;

import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.znts.service.CloudQueryPlanService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "云查询方案相关接口")
@RestController
@RequestMapping("/cloudQueryPlan")
public class CloudQueryPlanController {

    @Resource
    private CloudQueryPlanService cloudQueryPlanService;

    /**
     * Accepts POST or PUT, and the plan is bound from form or query parameters; whether it is an
     * insert or an update is decided by the service.
     */
    @ApiOperation("新增或更新方案")
    @RequestMapping(value = "/saveOrUpdatePlan", method = {RequestMethod.POST, RequestMethod.PUT}, produces = "application/json;charset=UTF-8")
    public RestResult<String> saveOrUpdatePlan(CloudQueryPlan cloudQueryPlan) {
        try {
            cloudQueryPlanService.saveOrUpdatePlan(cloudQueryPlan);
            return RestResult.success("操作成功");
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    @ApiOperation("查询方案列表")
    @RequestMapping(value = "/queryPlanList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public RestResult<Object> queryPlanList() {
        try {
            return RestResult.success(cloudQueryPlanService.queryPlanList());
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Maps to HTTP DELETE, with the plan id taken from a request parameter.
     */
    @ApiOperation("删除方案")
    @RequestMapping(value = "/deletePlan", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public RestResult<String> deletePlan(String id) {
        try {
            cloudQueryPlanService.deletePlan(id);
            return RestResult.success("操作成功！");
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Uses PUT, unlike saveOrUpdatePlan; the edit itself is done by the service.
     */
    @ApiOperation("编辑方案详情")
    @RequestMapping(value = "/editPlanDetail", method = RequestMethod.PUT, produces = "application/json;charset=UTF-8")
    public RestResult<String> editPlanDetail(CloudQueryPlan cloudQueryPlan) {
        try {
            cloudQueryPlanService.editPlanDetail(cloudQueryPlan);
            return RestResult.success("操作成功");
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * The success text comes from the service, so the caller sees whatever message it reports
     * about the added users.
     */
    @ApiOperation("方案添加用户")
    @RequestMapping(value = "/addPlanUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public RestResult<String> addPlanUser(String planId, String ids) {
        try {
            String msg = cloudQueryPlanService.addPlanUser(planId, ids);
            return RestResult.success(msg);
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Removes plan users by the ids string alone, with no plan id.
     */
    @ApiOperation("方案删除用户")
    @RequestMapping(value = "/deletePlanUser", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public RestResult<String> deletePlanUser(String ids) {
        try {
            cloudQueryPlanService.deletePlanUser(ids);
            return RestResult.success("操作成功");
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * page and size are primitive ints, so a request without them fails during Spring's argument
     * binding, before the try block, and does not get the wrapped error text.
     */
    @ApiOperation("方案获取用户列表")
    @RequestMapping(value = "/queryPlanUserList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public RestResult<Object> queryPlanUserList(String planId, String key, int page, int size) {
        try {
            return RestResult.success(cloudQueryPlanService.queryPlanUserList(planId, key, page, size));
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Builds the query item tree for the given plan id.
     */
    @ApiOperation("获取云查询树")
    @RequestMapping(value = "/getCloudQueryItemTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public RestResult<Object> getCloudQueryItemTree(String planId) {
        try {
            return RestResult.success(cloudQueryPlanService.getCloudQueryItemTree(planId));
        } catch (Exception e) {
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }
}
