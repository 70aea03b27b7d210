/*
 * Exposes the /glfxTable endpoints for the analysis items of an association analysis plan. Each
 * handler passes its input straight to TbGLFXTableService and wraps the result. Lookups and single
 * saves put the service result into DataResponse.success. Batch save, deletes and reordering turn
 * the service's boolean into success or an error with a fixed message. The controller keeps no
 * state besides the injected service, so ordering and validation rules live there.
 */
package com.garralin.ns.onemap.controller.glfx;

import com.garralin.ns.onemap.glfx.dto.GLFXGraphAndFields;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTable;
import com.garralin.ns.onemap.glfx.service.TbGLFXTableService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "关联分析方案-分析项管理")
@Controller
@RequestMapping("/glfxTable")
public class TbGLFXTableController {
    private static final Logger log = LoggerFactory.getLogger(TbGLFXTableController.class);

    /**
     * Field-injected by Spring and shared by every handler in this controller.
     */
    @Autowired
    private TbGLFXTableService tbGLFXTableService;

    @RequestMapping(value = "/selectByGLFX", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("1-通过关联分析方案ID查询")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "glfxId", value = "关联分析方案ID", dataTypeClass = Long.class)
    })
    public DataResponse<List<TbGLFXTable>> selectByLSHS(@RequestParam(value = "glfxId") @Nullable Long glfxId) {
        return DataResponse.success(tbGLFXTableService.syncTables(glfxId));
    }

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("2-添加或修改分析项")
    public BaseResponse add(TbGLFXTable tbGLFXTable) {
        return DataResponse.success(tbGLFXTableService.addOrUpdate(tbGLFXTable));
    }

    /**
     * Expects a JSON array in the body; a false result becomes an error with 添加失败, while an
     * exception propagates to Spring's error handling.
     */
    @RequestMapping(value = "/addList", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("3-批量添加或者修改分析项")
    public BaseResponse add(@RequestBody List<TbGLFXTable> tables) {
        boolean res = tbGLFXTableService.addOrUpdateList(tables);
        return res? DataResponse.success():DataResponse.error("添加失败");
    }

    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("4-通过id删除分析项")
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbGLFXTableService.deleteById(id);
        return res? BaseResponse.success():BaseResponse.error("删除失败");
    }
    /**
     * The ids string, e.g. 1,2,3, is forwarded unparsed; splitting and conversion happen in
     * deleteMulti.
     */
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("5-批量删除分析项")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class)
    })
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        boolean res = tbGLFXTableService.deleteMulti(ids);
        return res? BaseResponse.success():BaseResponse.error("删除失败");
    }
    /**
     * This and the next three move handlers share one shape: the service reports a boolean, which
     * is mapped to success or 操作失败.
     */
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbGLFXTableService.updateToFirst(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbGLFXTableService.updateToLast(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbGLFXTableService.updateToPre(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbGLFXTableService.updateToSuffix(id);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }
    /**
     * No range check on targetOrder is made here, so any value reaches sort as sent.
     */
    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("10-拖拽排序")
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        boolean res = tbGLFXTableService.sort(id, targetOrder);
        return res? BaseResponse.success():BaseResponse.error("操作失败");
    }

    /**
     * Success is returned whenever displayConfig completes without throwing; no outcome is
     * inspected.
     */
    @ApiOperation("11-设置分析项的显示配置")
    @RequestMapping(value = "/displayConfig", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse displayConfig(@RequestBody GLFXGraphAndFields graphAndFields) {
        tbGLFXTableService.displayConfig(graphAndFields);

        return BaseResponse.success();
    }

    /**
     * id has no annotation, so Spring binds it from the request parameter of that name as
     * optional; a missing id reaches queryDisplayConfig as null.
     */
    @ApiOperation("12-查询分析项的显示配置")
    @RequestMapping(value = "/queryDisplayConfig", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<GLFXGraphAndFields> queryDisplayConfig(Long id) {
        GLFXGraphAndFields graphAndFields = tbGLFXTableService.queryDisplayConfig(id);
        return DataResponse.success(graphAndFields);
    }

    /**
     * The raw DataResponse carries whatever the service's metadata call returns.
     */
    @RequestMapping(value = "/metadata", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation("13-获取压占分析元数据")
    public DataResponse metadata(@RequestParam("id") Long id) {
        return DataResponse.success(tbGLFXTableService.metadata(id));
    }
}
