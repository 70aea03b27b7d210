/*
 * Serves a user's saved scenes, taking the caller from the request token through TokenServiceImpl
 * and tying each operation to that user's id. Listing filters on "Q_userId_S_EQ=<id>", creation
 * stamps the caller's id onto the submitted scene, and lookup and deletion compare the stored
 * scene's owner with the caller first. Any exception, including one from resolving the token, is
 * caught and reported on the same BaseObjectResponse as status "FAILURE" with the exception
 * message.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.sys.domain.system.SysScene;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.service.impl.system.SysSceneServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "场景相关操作")
@Controller
@RequestMapping("/scene")
public class SceneController extends BaseController {
    @Autowired
    private SysSceneServiceImpl sysSceneService;
    @Autowired
    private TokenServiceImpl tokenService;

    /**
     * Returns a Spring Data Page of the caller's scenes; page and size are both required.
     */
    @ApiOperation("获取场景")
    @RequestMapping(value = "/getScene.action", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getScene(HttpServletRequest request,
                                       @RequestParam("page") Integer page,
                                       @RequestParam("size") Integer size) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request,null);
            // The filter string limits the query to rows whose userId equals the caller's id.
            String filterParam = "Q_userId_S_EQ=" + sysUser.getId();
            // The client's page is 1-based and the service's is zero-based, so page=1, size=10
            // asks the service for page 0, the first ten scenes.
            Page<SysScene> list = sysSceneService.queryByFilter(page - 1, size, filterParam, "");
            response.setData(list);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("按ID查询场景")
    @RequestMapping(value = "/getSceneByID.action", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getScene(HttpServletRequest request,
                                       @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            SysScene sysScene = sysSceneService.queryById(id);
            // The owner check runs only when a scene exists; an unknown id passes through and the
            // data is set to the null that queryById returned.
            if (sysScene != null && !sysUser.getId().equals(sysScene.getUserId())) {
                response.setMessage("无权访问该场景");
                response.setStatus("FAILURE");
                return response;
            }
            response.setData(sysScene);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Form fields are bound into a SysScene; the saved entity returned by the service becomes the
     * response data.
     */
    @ApiOperation("新增场景")
    @RequestMapping(value = "/addOneScene.action", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse addOneScene(HttpServletRequest request, @ModelAttribute SysScene sysScene) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser =  tokenService.getUserByToken(request, null);
            // Any userId bound from the form is replaced with the caller's id before saving.
            sysScene.setUserId(sysUser.getId());
            SysScene bookMark = sysSceneService.save(sysScene);
            response.setData(bookMark);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("删除场景")
    @RequestMapping(value = "/deleteScene.action", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse deleteScene(HttpServletRequest request,
                                          @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            SysScene sysScene = sysSceneService.queryById(id);
            // Same ownership check as the lookup; an id with no scene skips it and goes on to
            // delete.
            if (sysScene != null && !sysUser.getId().equals(sysScene.getUserId())) {
                response.setMessage("无权删除该场景");
                response.setStatus("FAILURE");
                return response;
            }
            sysSceneService.delete(id);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
}
