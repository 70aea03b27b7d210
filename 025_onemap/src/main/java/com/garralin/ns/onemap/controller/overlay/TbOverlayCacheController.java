/*
 * REST endpoints under /overlayCache list, save and delete overlay cache records for the logged-in
 * user. Every endpoint first resolves the access token from the request header to a SysUserDTO
 * through TokenServiceImpl and answers "系统未登入" when no user comes back. The user's id then scopes
 * the listing and stamps saved records. Listing and saving wrap failures into an error response,
 * while the two delete endpoints let exceptions leave the method.
 */
package com.garralin.ns.onemap.controller.overlay;

import com.garralin.ns.onemap.overlay.entity.TbOverlayCache;
import com.garralin.ns.onemap.overlay.service.TbOverlayCacheService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 叠加功能缓存 前端控制器
 */
@Api(tags = {"叠加功能缓存"})
@RestController
@RequestMapping("/overlayCache")
public class TbOverlayCacheController {

	@Autowired
	private TbOverlayCacheService tbOverlayCacheService;
	
	@Autowired
    private TokenServiceImpl tokenService;
	
	@ApiOperation(value = "1-根据分组获取主题列表")
    @GetMapping(value = "/listByUserid")
    public BaseResponse listByUserid(HttpServletRequest request) {
        try {
        	String token = MyRequestUtil.queryAccessTokenInHeader(request);
    		SysUserDTO sysUser = tokenService.querySysUserByToken(token, false);
    		if (sysUser == null) return DataResponse.error("系统未登入");
    		
            // Records are filtered by the id of the token's user, not by any request parameter.
            return DataResponse.success(tbOverlayCacheService.listByUserid(sysUser.getId()));
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace goes to standard error and the exception itself is wrapped into the
            // error response.
            return DataResponse.error(e);
        }
    }
	
	@ApiOperation(value = "2-叠加图层保存")
    @PostMapping(value = "/save")
    public BaseResponse save(HttpServletRequest request, @Valid @RequestBody TbOverlayCache param) {
        try {
        	String token = MyRequestUtil.queryAccessTokenInHeader(request);
    		SysUserDTO sysUser = tokenService.querySysUserByToken(token, false);
    		if (sysUser == null) return DataResponse.error("系统未登入");
    		
    		// The user id is overwritten from the token, so any userid sent in the body is
    		// ignored.
    		param.setUserid(sysUser.getId());
    		
            // Whatever addOrUpdate returns becomes the response data.
            return DataResponse.success(tbOverlayCacheService.addOrUpdate(param));
        } catch (Exception e) {
            e.printStackTrace();
            return DataResponse.error(e);
        }
    }
	
	@ApiOperation(value = "3-叠加图层删除(单个条目)")
    @GetMapping(value = "/remove")
    public BaseResponse remove(HttpServletRequest request, @RequestParam(value = "id") String id) throws Exception {
		// Unlike list and save there is no try block, so an exception from the token lookup or the
		// removal leaves this method, as its throws clause declares.
		if (tokenService.querySysUserByToken(MyRequestUtil.queryAccessTokenInHeader(request), false) == null) return DataResponse.error("系统未登入");
        boolean res = tbOverlayCacheService.remove(id);
        // A false result from the service becomes the error message "删除失败" rather than an
        // exception.
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }
	
	@ApiOperation(value = "4-叠加图层删除(多个条目) id列表，多个id用英文逗号隔开")
    @GetMapping(value = "/removes")
    public BaseResponse removes(HttpServletRequest request, @RequestParam(value = "ids") String ids) throws Exception {
		if (tokenService.querySysUserByToken(MyRequestUtil.queryAccessTokenInHeader(request), false) == null) return DataResponse.error("系统未登入");
		// Splits on commas with no trimming, so "a, b" yields "a" and " b", and String.split drops
		// trailing empty entries such as the one in "a,b,".
		String[] idArr = ids.split(",");
		// The service's outcome is not checked; success is returned whenever no exception is
		// thrown.
		tbOverlayCacheService.removes(Arrays.asList(idArr));
        return BaseResponse.success();
    }
	
}
