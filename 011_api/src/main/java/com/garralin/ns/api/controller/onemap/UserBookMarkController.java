/*
 * Handles map bookmarks through two parallel sets of endpoints: the ".action" paths work on
 * SysUserBookMark through ISysUserBookMarkService, and the plain paths work on UserBookMark
 * through UserBookMarkService. Except for the filtered listing and the sort call, each endpoint
 * first resolves the current user from the request through ITokenService and passes that user's id
 * along with its service call. Errors end in a response that carries the exception message and
 * status "FAILURE", except in sortCatalog, which returns buildFailuaResponse instead.
 */
package com.garralin.ns.api.controller.onemap;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.UserBookMark;
import com.garralin.ns.onemap.service.UserBookMarkService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.domain.system.SysUserBookMark;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.system.ISysUserBookMarkService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 书签操作
 */
@Api(tags = "书签操作")
@RestController
@RequestMapping("/bookMark")
public class UserBookMarkController extends BaseController {

    @Resource
    private UserBookMarkService userBookMarkService;
    @Resource
    private ITokenService iTokenService;

    /**
     * Serves the SysUserBookMark endpoints, while the UserBookMark endpoints use
     * userBookMarkService instead.
     */
    @Autowired
    ISysUserBookMarkService bookMarkService;

    @ApiOperation("按用户查询标签")
    @RequestMapping(value = "/getBookMarkByUserId.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse getBookMarkByUserId(HttpServletRequest request,
                                                  @RequestParam("filter") String filter,
                                                  @RequestParam("page") Integer page,
                                                  @RequestParam("size") Integer size) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // 页码从1开始，查询时转为从0开始
            Page<SysUserBookMark> list = bookMarkService.queryByFilter(filter, page - 1, size);
            response.setData(list);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("保存书签")
    @RequestMapping(value = "/addOneBookMark.action", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse addOneBookMark(HttpServletRequest request,
                                             @ModelAttribute SysUserBookMark sysUserBookMark) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id comes from the token and overwrites any userId bound from the request,
            // so the bookmark is saved under the caller.
            SysUser sysUser = iTokenService.getUserByToken(request, null);
            sysUserBookMark.setUserId(sysUser.getId());
            // The entity returned by the service is sent back as data, rather than the object that
            // was bound from the request.
            SysUserBookMark bookMark = bookMarkService.save(sysUserBookMark);
            response.setData(bookMark);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("删除书签")
    @RequestMapping(value = "/deleteBookMarkByUserId.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse deleteBookMarkByUserId(HttpServletRequest request, @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken(request, null);
            // Both the bookmark id and the caller's user id are passed, so the delete is tied to
            // the resolved user; nothing is set as data on success.
            bookMarkService.delete(id, sysUser.getId());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("检查是否存在")
    @RequestMapping(value = "/checkIsExit.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse checkIsExit(HttpServletRequest request, @RequestParam("name") String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken(request, null);
            // The name is checked against the caller's user id, and the resulting Boolean is
            // returned as data.
            Boolean result = bookMarkService.checkIsExit(name, sysUser.getId());
            response.setData(result);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * @description: 按用户查询标签
     * @param: request
     * @return EasyUIResponse
     */
    @ApiOperation("按用户查询标签")
    @GetMapping(value = "/getUserBookMarkPage" , produces = "application/json")
    public EasyUIResponse getUserBookMarkPage(HttpServletRequest request , @ModelAttribute UserBookMark userBookMark){
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Uses the one-argument getUserByToken overload, unlike the ".action" endpoints above,
            // which pass null as a second argument.
            SysUser sysUser = iTokenService.getUserByToken(request);
            // The token's user id replaces any bound value, while the other fields of the bound
            // UserBookMark come from the request as given.
            userBookMark.setUserId(sysUser.getId());
            IPage<UserBookMark> userBookMarkPage = userBookMarkService.getUserBookMarkPage(userBookMark);
            // The IPage is split into rows and total to fit the EasyUIResponse shape.
            response.setRows(userBookMarkPage.getRecords());
            response.setTotal(userBookMarkPage.getTotal());
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * @description: 保存书签
     * @param: request
     * @return BaseObjectResponse
     */
    @ApiOperation("保存书签")
    @PostMapping(value = "/addUserBookMark" , produces = "application/json")
    public BaseObjectResponse addUserBookMark(HttpServletRequest request,@ModelAttribute UserBookMark userBookMark){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken(request);
            userBookMark.setUserId(sysUser.getId());
            // The creation time is stamped on the server and replaces any value bound from the
            // request.
            userBookMark.setCreateTime(new Date());
            userBookMarkService.addUserBookMark(userBookMark);
            // On success the data is a fixed confirmation message, not the saved record.
            response.setData("书签保存成功！");
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("删除书签")
    @PostMapping(value = "/deleteUserBookMark" , produces = "application/json")
    public BaseObjectResponse deleteUserBookMark(HttpServletRequest request,@RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken(request);
            // The bookmark id is paired with the caller's user id resolved just above, as in the
            // ".action" delete.
            userBookMarkService.deleteUserBookMark(id, sysUser.getId());
            // Like the save endpoint, this returns a fixed confirmation message as data.
            response.setData("书签删除成功！");
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }




    @ApiOperation("排序")
    @RequestMapping(value = "/sortBookMark.action", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sortCatalog(HttpServletRequest request,
                                    @RequestParam("sortType") String sortType,
                                    @RequestParam("id") String id,
                                    @RequestParam("id2") String id2) {
        BaseResponse response = new BaseResponse();
        try {
            // The sort type and both ids are passed straight through to the service, and no user
            // is resolved for this call.
            userBookMarkService.sortCatalog(sortType,id,id2);
            return response;
        } catch (Exception ex) {
            // Unlike the other bookmark endpoints, this builds its failure response through
            // BaseResponse.buildFailuaResponse instead of setting message and status.
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

}
