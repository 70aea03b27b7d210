/*
 * Exposes the cloud-query plan endpoints under /cloudQueryPlan, each a thin wrapper that passes
 * request values to CloudQueryPlanService and returns the result inside RestResult.success. Every
 * endpoint body catches any Exception and turns it into a failure result carrying the exception
 * message, so service errors do not propagate out of these methods. Two endpoints read people data
 * from the SSO clients instead: querySystemUserTree returns the organization tree, and
 * querySystemUserList builds a filter string from a keyword. The current user for queryPlanByUser
 * comes from ITokenService, and copyScheme reports through BaseObjectResponse instead of
 * RestResult.
 */
package com.garralin.ns.smart.znts.controller;

import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.sso.client.client.OrganizationClient;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysOrganization;
import com.garralin.sso.client.rpc.RpcSysUser;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 云查询方案 前端控制器
 * </p>
 *
 */
@Api(tags = "云查询方案相关接口")
@RestController
    @CrossOrigin
@RequestMapping("/cloudQueryPlan")
public class CloudQueryPlanController {

    /**
     * Holds the plan logic; every plan endpoint here only forwards its arguments to this service
     * and wraps what comes back.
     */
    @Resource
    private CloudQueryPlanService cloudQueryPlanService;

    /**
     * Used only by querySystemUserTree to fetch the whole organization tree.
     */
    @Autowired
    OrganizationClient organizationClient;

    /**
     * Used only by querySystemUserList, which passes it the filter string built from the keyword.
     */
    @Autowired
    UserClient userClient;

    /**
     * Resolves the caller's user id from the request's token for queryPlanByUser.
     */
    @Autowired
    private ITokenService tokenService;

    @ApiOperation("新增或更新方案")
    @RequestMapping(value = "/saveOrUpdatePlan", method={RequestMethod.POST,RequestMethod.PUT}, produces="application/json;charset=UTF-8")
    public RestResult<String> saveOrUpdatePlan(CloudQueryPlan cloudQueryPlan){
        try{
            // The service decides between insert and update and returns the plan id, which is sent
            // back as the success data so the client learns the id of a newly created plan.
            String id = cloudQueryPlanService.saveOrUpdatePlan(cloudQueryPlan);
            return RestResult.success(id);
        }catch(Exception e){
            e.printStackTrace();
            // Failures become an error result whose text is the fixed prefix followed by the
            // exception message; a null message shows as "null".
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("查询方案列表")
    @RequestMapping(value = "/queryPlanList", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<Object> queryPlanList(){
        try{
            return RestResult.success(cloudQueryPlanService.queryPlanList());
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("根据用户获取当前方案")
    @RequestMapping(value = "/queryPlanByUser", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<Object> queryPlanByUser(){
        // No id is taken from the client; the plan is looked up for whoever the token belongs to.
        // Unlike most endpoints here, the exception is not printed before being returned.
        try{
            String userId = tokenService.queryCurrentSysUserId();
            return RestResult.success(cloudQueryPlanService.getByUserId(userId));
        }catch(Exception e){
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("根据id获取方案")
    @RequestMapping(value = "/queryPlanById", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<Object> queryPlanById(String id){
        try{
            // id is an unannotated simple parameter, so it is an optional query parameter and
            // arrives as null when absent.
            return RestResult.success(cloudQueryPlanService.getById(id));
        }catch(Exception e){
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("删除方案")
    @RequestMapping(value = "/deletePlan", method= RequestMethod.DELETE, produces="application/json;charset=UTF-8")
    public RestResult<String> deletePlan(String id){
        try{
            cloudQueryPlanService.deletePlan(id);
            return RestResult.success("操作成功！");
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("编辑方案详情")
    @RequestMapping(value = "/editPlanDetail", method= RequestMethod.PUT, produces="application/json;charset=UTF-8")
    public RestResult<String> editPlanDetail(CloudQueryPlan cloudQueryPlan){
        try{
            cloudQueryPlanService.editPlanDetail(cloudQueryPlan);
            return RestResult.success("操作成功");
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("方案添加用户")
    @RequestMapping(value = "/addPlanUser", method= RequestMethod.POST, produces="application/json;charset=UTF-8")
    public RestResult<String> addPlanUser(String planId, String ids, @RequestHeader(value = "Access_token") String token){
        try{
            // planId and the ids string go to the service as given, and the message the service
            // returns becomes the success data.
            String msg = cloudQueryPlanService.addPlanUser(token, planId, ids);
            return RestResult.success(msg);
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }


    @ApiOperation("方案删除用户")
    @RequestMapping(value = "/deletePlanUser", method= RequestMethod.DELETE, produces="application/json;charset=UTF-8")
    public RestResult<String> deletePlanUser(String ids){
        try{
            cloudQueryPlanService.deletePlanUser(ids);
            return RestResult.success("操作成功");
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }


    @ApiOperation("方案获取用户列表")
    @RequestMapping(value = "/queryPlanUserList", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<Object> queryPlanUserList(String planId, String key, int page, int size){
        try{
            return RestResult.success(cloudQueryPlanService.queryPlanUserList(planId, key, page, size));
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperation("获取云查询树")
    @RequestMapping(value = "/getCloudQueryItemTree", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<Object> getCloudQueryItemTree(String planId){
        try{
            return RestResult.success(cloudQueryPlanService.getCloudQueryItemTree(planId));
        }catch(Exception e){
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiOperationSupport(order = 5)
    @ApiOperation(value = "人员选取树 - 系统用户")
    @GetMapping("/querySystemUserTree")
    public RestResult<List<RpcSysOrganization>> querySystemUserTree(
            @RequestParam(value = "pid", defaultValue = "0", required = false) String pid,
            @RequestHeader(value = "Access_token") String token) {
        try {
            // The returned tree is the full organization tree from the SSO client; this endpoint's
            // error result carries the bare exception message, without the prefix the plan
            // endpoints add.
            return RestResult.success(organizationClient.getOrgTree());
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error(e.getMessage());
        }
    }

    @ApiOperation("获取云查询列表")
    @RequestMapping(value = "/getDtspList", method= RequestMethod.GET, produces="application/json;charset=UTF-8")
    public RestResult<List> getDtspList(){
        try{
            return RestResult.success(cloudQueryPlanService.getDtspList());
        }catch(Exception e){
            return RestResult.error("系统错误，错误信息："+e.getMessage());
        }
    }

    @ApiImplicitParam(name = "keyword", value = "用户名称/真实姓名/手机号", required = false, dataTypeClass = String.class)
    @ApiOperationSupport(order = 5)
    @ApiOperation(value = "人员选取列表 - 系统用户")
    @GetMapping("/querySystemUserList")
    public RestResult<List<RpcSysUser>> querySystemUserList(
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestHeader(value = "Access_token") String token) {
        try {
            // An empty filter is sent when keyword is null or empty; a whitespace-only keyword
            // counts as non-empty and is put into the filter.
            String filterParam = "";
            if (StringUtils.isNotEmpty(keyword)) {
                // For keyword "li" this yields
                // "Q_name_S_LK=li;QOR_tel_S_LK=li;QOR_worktel_S_LK=li;QOR_aname_S_LK=li;QOR_accout_S_LK=li",
                // one clause per field joined by semicolons.
                filterParam = "Q_name_S_LK=" + keyword +
                        ";QOR_tel_S_LK=" + keyword +
                        ";QOR_worktel_S_LK=" + keyword +
                        ";QOR_aname_S_LK=" + keyword +
                        ";QOR_accout_S_LK=" + keyword;
            }
            return RestResult.success(userClient.getUserList(filterParam));
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error(e.getMessage());
        }
    }

    @ApiOperation("复制方案")
    @PostMapping(value="/copyScheme",produces = "application/json;charset=UTF-8")
    public BaseResponse copyScheme(HttpServletRequest request, @RequestParam String id){
        // This endpoint reports through BaseObjectResponse instead of RestResult, so on success
        // its data is the new id, and on failure markFailure records the message.
        BaseObjectResponse response =new BaseObjectResponse();
        try{
            // The service copies the plan identified by id and returns the id of the copy.
            String _id = cloudQueryPlanService.copyScheme(id);
            response.setData(_id);
        }catch(Exception e){
            e.printStackTrace();
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
