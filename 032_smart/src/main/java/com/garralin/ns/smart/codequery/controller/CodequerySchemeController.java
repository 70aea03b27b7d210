/*
 * Exposes REST endpoints under /codequery/scheme to list, read, save, delete and reorder query
 * schemes, to pick the default scheme, and to link schemes to resource nodes. Each handler passes
 * its request values unchanged to one of two injected services and wraps the result in a
 * DataResponse or BaseResponse. Scheme data goes to CodequerySchemeService, and the scheme-to-node
 * links go to CodequerySchemeResNodeService. Only queryByResNodeId turns a failure into an error
 * response; the other handlers let exceptions propagate to the framework.
 */
package com.garralin.ns.smart.codequery.controller;

import com.garralin.ns.smart.codequery.entity.CodequeryScheme;
import com.garralin.ns.smart.codequery.service.CodequerySchemeResNodeService;
import com.garralin.ns.smart.codequery.service.CodequerySchemeService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微观查询方案，控制层
 *
 */
@Api(tags = "微观查询方案管理")
@RestController
@RequestMapping("/codequery/scheme")
public class CodequerySchemeController {
    private static final Logger log = LoggerFactory.getLogger(CodequerySchemeController.class);

    @Autowired
    private CodequerySchemeService tbCodequerySchemeService;

    @Autowired
    private CodequerySchemeResNodeService codequerySchemeResNodeService;

    @ApiOperation(value = "1-查询列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<CodequeryScheme>> selectAll(String group)
            throws Exception {
        // group has no annotation, so Spring binds it as an optional query parameter; when it is
        // absent, null is passed to queryList unchanged.
        List<CodequeryScheme> lshsList = tbCodequerySchemeService.queryList(group);
        return DataResponse.success(lshsList);
    }

    @ApiOperation(value = "2-查询默认方案")
    @RequestMapping(value = "/queryDefault", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<CodequeryScheme> queryDefault() {
        return DataResponse.success(tbCodequerySchemeService.queryDefault());
    }

    @ApiOperation(value = "3-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(CodequeryScheme tbCodequeryScheme) {
        tbCodequerySchemeService.saveOrUpdateInfo(tbCodequeryScheme);
        return BaseResponse.success();
    }

    @ApiOperation(value = "4-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(@RequestParam("id") String id) {
        tbCodequerySchemeService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation(value = "5-设置默认方案")
    @RequestMapping(value = "/setDefault", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse setDefault(@RequestParam("id") String id) {
        tbCodequerySchemeService.setDefault(id);
        return BaseResponse.success();
    }

    @ApiOperation(value = "6-通过资源id获取方案")
    @RequestMapping(value = "/queryByResNodeId", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse queryByResNodeId(String resNodeId) {
        // A failure here becomes DataResponse.error carrying the exception instead of propagating,
        // after its stack trace is printed to standard error.
        try {
            return DataResponse.success(tbCodequerySchemeService.queryByResNodeId(resNodeId));
        } catch (Exception e) {
            e.printStackTrace();
            return DataResponse.error(e);
        }
    }

    @ApiOperation(value = "7-获取方案详情（包含分组以及目录树）")
    @RequestMapping(value = "/info/{id}", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<CodequeryScheme> queryInfo(@PathVariable("id") String schemeId)
            throws Exception {
        // The check rejects a path segment that is only whitespace by throwing, so callers get an
        // exception rather than an error response.
        if (StringUtils.isBlank(schemeId)) {
            throw new RuntimeException("方案id(schemeId)不能为空");
        }

        CodequeryScheme codequeryScheme = tbCodequerySchemeService.queryAllInfoById(schemeId);
        return DataResponse.success(codequeryScheme);
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-拖拽排序")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "更新元素的id",
                    required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号",
                    required = true, dataTypeClass = Integer.class)})
    public BaseResponse moveSort(@RequestParam("id") String id, @RequestParam("targetOrder") Integer targetOrder) {
        // sort reports the outcome as a boolean: true gives a plain success, and false gives the
        // fixed failure message "操作失败" instead of an exception.
        boolean res = tbCodequerySchemeService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") String id) {
        // Uses the same boolean-to-response mapping as moveSort.
        boolean res = tbCodequerySchemeService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-置底")
    public BaseResponse updateToLast(@RequestParam("id") String id) {
        // Uses the same boolean-to-response mapping as moveSort, with false giving "操作失败".
        boolean res = tbCodequerySchemeService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiOperation(value = "11-设置数据资源与方案关联关系")
    @RequestMapping(value = "/setScheme2ResNodeRes", method = RequestMethod.POST)
    public BaseResponse setScheme2ResNodeRes(@RequestParam String schemeId, @RequestParam(required = false, defaultValue = "") String nodeIds) {
        // When nodeIds is omitted, it defaults to the empty string, so the service receives ""
        // rather than null. How that value is split into node ids is left to the service.
        codequerySchemeResNodeService.setScheme2ResNodeRes(schemeId, nodeIds);
        return BaseResponse.success();
    }

    @ApiOperation(value = "12-查找方案关联的数据条目")
    @RequestMapping(value = "/getScheme2ResNodeRes", method = RequestMethod.GET)
    public DataResponse<List> getScheme2ResNodeRes(@RequestParam(required = false) String schemeId) {
        // schemeId is optional and is passed on as null when it is absent.
        return DataResponse.success(codequerySchemeResNodeService.getScheme2ResNodeRes(schemeId));
    }

}
