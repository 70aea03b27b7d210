/*
 * Provides endpoints under /glfx for managing TbGLFX records and for running an analysis chosen by
 * a path segment. The record endpoints list, search by name, save, delete one or many, and reorder
 * records. Each handler makes one TbGLFXService call and wraps the result. Boolean results become
 * either success or a fixed error message, lists become a DataResponse, and the analysis result
 * becomes a ResultResponse. selectByToken first resolves the header token to a SysUserDTO through
 * ITokenService. Apart from that lookup, service exceptions are not caught in this class.
 */
package com.garralin.ns.onemap.controller.glfx;

import com.garralin.ns.onemap.glfx.dto.GLFXResultDetail;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import com.garralin.ns.onemap.glfx.service.TbGLFXService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.ResultResponse;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "关联分析方案管理")
@Controller
@RequestMapping("/glfx")
public class TbGLFXController {

    private final static Logger log = LoggerFactory.getLogger(TbGLFXController.class);
    @Autowired
    private TbGLFXService tbGLFXService;

    /**
     * Used only by selectByToken, to turn an access token into a user with roles.
     */
    @Autowired
    protected ITokenService tokenService;

    @RequestMapping(value = {"/selectAll"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "1-查询所有")
    public DataResponse<List<TbGLFX>> selectAll() {
        // Goes through the same service search as /search with a null name, so both return the
        // same list when /search is called without name.
        return DataResponse.success(tbGLFXService.search(null));
    }

    @RequestMapping(value = {"/search"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "2-按名称模糊查询，name为空则为查询所有")
    @ApiImplicitParams({@ApiImplicitParam(name = "name", value = "查询关键字", dataTypeClass = String.class)})
    public DataResponse<List<TbGLFX>> search(@RequestParam(value = "name", required = false) @Nullable String name) {
        return DataResponse.success(tbGLFXService.search(name));
    }

    @RequestMapping(value = {"/save"},
            method = {RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "3-保存（新增和修改都用该接口）")
    public BaseResponse add(TbGLFX tbGLFX) {
        // The parameter has no @RequestBody, so Spring binds TbGLFX fields from request parameters
        // or form fields, not from JSON. The service decides between insert and update, and its
        // result is returned as DataResponse data.
        return DataResponse.success(tbGLFXService.addOrUpdate(tbGLFX));
    }

    @RequestMapping(value = {"/delete"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "4-通过ID删除")
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbGLFXService.deleteById(id);
        // A false result from the service becomes an error with a fixed message rather than an
        // exception.
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @RequestMapping(value = {"/deleteMulti"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "5-批量删除")
    @ApiImplicitParams({@ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class)})
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        // ids is passed as the raw comma-separated string; any splitting happens in the service.
        boolean res = tbGLFXService.deleteMulti(ids);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @RequestMapping(value = {"/updateToFirst"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        // This and the three move endpoints below share one shape: each forwards the id and maps a
        // false result to the same fixed error message.
        boolean res = tbGLFXService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = {"/updateToLast"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbGLFXService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = {"/updateToPre"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbGLFXService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = {"/updateToSuffix"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbGLFXService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = {"/moveSort"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    @ApiImplicitParams({@ApiImplicitParam(name = "id", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class)})
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        // Per its parameter description, targetOrder is the order number of the element currently
        // at the drop position. It is passed with id to sort.
        boolean res = tbGLFXService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    /**
     * Among the fixed paths, only /save accepts POST. A POST to any other single segment under
     * /glfx, such as /glfx/search, reaches this method with that segment as serviceName.
     */
    @RequestMapping(value = {"/{serviceName}"}, method = {RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "11-关联分析")
    public BaseResponse lshs(@RequestBody Map<String, Object> param, @PathVariable String serviceName) {
        // The whole JSON body goes to the service as an untyped map together with serviceName.
        List<GLFXResultDetail> res = tbGLFXService.analysis(param, serviceName);
        return ResultResponse.success(res);
    }

    @RequestMapping(value = {"/selectByToken"},
            method = {RequestMethod.GET})
    @ResponseBody
    @ApiOperation(value = "12-查询用户已授权列表")
    public DataResponse<List<TbGLFX>> selectByToken(HttpServletRequest request) {
        // The access token is read from the request header through MyRequestUtil.
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        SysUserDTO sysUser = null;
        try {
            sysUser = tokenService.querySysUserByToken(token);
        } catch (Exception e) {
            // A checked exception from the lookup is rethrown unchecked, so it leaves the method
            // for Spring's error handling instead of becoming a response body.
            throw new RuntimeException(e);
        }
        // Role ids are turned into strings before the call. For example, roles with ids 3 and 7
        // become ["3","7"] and are passed along with the user's own id.
        return DataResponse.success(tbGLFXService.selectByToken(sysUser.getRoles().stream().map(SimpleRole::getId).map(String::valueOf).collect(Collectors.toList()),sysUser.getId()));
    }
}
