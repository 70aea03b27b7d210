/*
 * Serves /lshs, the history-backtracking plans. It covers listing and name search, save, single
 * and batch delete, and the same reorder calls as the item controllers. It also runs an analysis
 * chosen by a path segment and returns a per-user list built from the caller's access token. Every
 * handler delegates to TbLSHSService. Only selectByToken also consults ITokenService: it turns the
 * token into a user whose role ids and user id become the query arguments.
 */
package com.garralin.ns.onemap.controller.lshs;

import com.garralin.ns.onemap.lshs.dto.LSHSResultDetail;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;
import com.garralin.ns.onemap.lshs.service.TbLSHSService;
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

@Api(tags = "历史回溯方案管理")
@Controller
@RequestMapping("/lshs")
public class TbLSHSController {
    private static final Logger log = LoggerFactory.getLogger(TbLSHSController.class);

    @Autowired
    private TbLSHSService tbLSHSService;

    /**
     * Used only by selectByToken to resolve the caller from the request token.
     */
    @Autowired
    protected ITokenService tokenService;

    /**
     * Passing null is the same call /search makes when no name is sent, so both routes return the
     * same list in that case.
     */
    @RequestMapping(value = "/selectAll", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("1-查询所有")
    public DataResponse<List<TbLSHS>> selectAll() {
        return DataResponse.success(tbLSHSService.search(null));
    }

    /**
     * name is optional; when absent it reaches search as null.
     */
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("2-按名称模糊查询，name为空则为查询所有")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "name", value = "查询关键字", dataTypeClass = String.class)
    })
    public DataResponse<List<TbLSHS>> search(@RequestParam(value = "name", required = false) @Nullable String name) {
        return DataResponse.success(tbLSHSService.search(name));
    }

    /**
     * Bound from form or query parameters rather than a JSON body; one call covers insert and
     * update, and its return value becomes the response data.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("3-保存（新增和修改都用该接口）")
    public BaseResponse add(TbLSHS tbLSHS) {
        return DataResponse.success(tbLSHSService.addOrUpdate(tbLSHS));
    }

    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("4-通过ID删除")
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbLSHSService.deleteById(id);
        return res? BaseResponse.success():BaseResponse.error("删除失败");
    }
    /**
     * The ids string, e.g. 4,5, goes to deleteMulti unparsed; a false result maps to 删除失败.
     */
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("5-批量删除")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class)
    })
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        boolean res = tbLSHSService.deleteMulti(ids);
        return res? BaseResponse.success():BaseResponse.error("删除失败");
    }
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToFirst(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToLast(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToPre(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToSuffix(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    /**
     * id and targetOrder are passed unchanged; whatever range or shifting rules apply belong to
     * sort.
     */
    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("10-拖拽排序")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class)})
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        boolean res = tbLSHSService.sort(id, targetOrder);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }

    /**
     * The {serviceName} segment matches any single-segment POST under /lshs, but Spring prefers
     * literal paths, so POST /lshs/save still reaches add; adding a literal POST route here would
     * stop that name from reaching the analysis. The JSON body map and segment go to analysis
     * unchanged, and the list is wrapped in ResultResponse, not DataResponse.
     */
    @RequestMapping(value = "/{serviceName}", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("11-历史回溯分析")
    public BaseResponse lshs(@RequestBody Map<String, Object> param, @PathVariable String serviceName) {
        List<LSHSResultDetail> res = tbLSHSService.analysis(param, serviceName);
        return ResultResponse.success(res);
    }


    @RequestMapping(value = "/selectByToken", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("12-查询用户已授权列表")
    public DataResponse<List<TbLSHS>> selectByToken(HttpServletRequest request) {
        // The token comes from a request header whose name is defined in MyRequestUtil.
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        SysUserDTO sysUser = null;
        // Any exception from the token lookup is wrapped in a RuntimeException and left to
        // Spring's exception handling, so this handler returns no error response of its own for a
        // bad token.
        try {
            sysUser = tokenService.querySysUserByToken(token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Role ids are converted to strings for the service, e.g. roles with ids 3 and 7 give
        // ["3", "7"], and are passed together with the user's own id.
        return DataResponse.success(tbLSHSService.selectByToken(sysUser.getRoles().stream().map(SimpleRole::getId).map(String::valueOf).collect(Collectors.toList()), sysUser.getId()));

    }
}
