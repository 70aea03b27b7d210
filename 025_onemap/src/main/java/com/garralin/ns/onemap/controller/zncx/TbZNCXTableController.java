/*
 * Exposes endpoints under /zncxTable for the analysis items attached to a smart-query scheme, each
 * delegating to TbZNCXTableService. Items are fetched per scheme id, saved singly or as a JSON
 * list, deleted by id or by a comma-separated id string, and reordered by the same move operations
 * the scheme controller offers. Boolean service results map to success or an error message; the
 * single save returns the stored item as data.
 */
package com.garralin.ns.onemap.controller.zncx;

import com.garralin.ns.onemap.zncx.entity.TbZNCXTable;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableService;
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

@Api(tags = "智能查询方案-分析项管理")
@Controller
@RequestMapping("/zncxTable")
public class TbZNCXTableController {

    private static final Logger log = LoggerFactory.getLogger(TbZNCXTableController.class);

    /**
     * Only collaborator of this controller; all data handling happens behind this service.
     */
    @Autowired
    private TbZNCXTableService tbZNCXTableService;

    /**
     * 通过ZNCX_ID查询
     * @param zncxId 智能查询方案ID
     * @return DataResponse<List<TbZNCXTable>> 返回列表
     */
    @RequestMapping(value ="/selectByZNCX", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "1-通过智能查询方案ID查询")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "zncxId", value = "智能查询溯方案ID", dataTypeClass = Long.class),
    })
    public DataResponse<List<TbZNCXTable>> selectByZNCX(@RequestParam(value = "zncxId") @Nullable Long zncxId) {
        // zncxId is marked @Nullable, so it may reach syncTables as null; the list returned by
        // syncTables, rather than a plain select, is what the caller receives.
        return DataResponse.success(tbZNCXTableService.syncTables(zncxId));
    }
    /**
     * 添加或者修改（POST请求）
     * @param TbZNCXTable
     * @return
     */
    @RequestMapping(value ="/add", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "2-添加或修改分析项")
    public DataResponse<TbZNCXTable> add(@RequestBody TbZNCXTable TbZNCXTable) {
        // Unlike the scheme controller's /save, this reads the item from a JSON body, and the
        // response carries the item object returned by addOrUpdate.
        TbZNCXTable res = tbZNCXTableService.addOrUpdate(TbZNCXTable);
        return DataResponse.success(res);
    }
    /**
     * 批量添加或者修改
     * @param tables
     * @return
     */
    @RequestMapping(value ="/addList", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "3-批量添加或者修改分析项")
    public BaseResponse add(@RequestBody List<TbZNCXTable> tables) {
        // This overload of add is told apart from the single-item add only by its /addList path;
        // the whole list goes to the service in one call and a single boolean reports the outcome.
        boolean res = tbZNCXTableService.addOrUpdateList(tables);
        // Failure returns 添加失败 (add failed); the response does not say which items in the list
        // were or were not saved.
        return res ? DataResponse.success() : DataResponse.error("添加失败");
    }
    /**
     * 通过id删除
     * @param id
     * @return
     */
    @RequestMapping(value ="/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "4-通过id删除分析项")
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbZNCXTableService.deleteById(id);
        // A false result from deleteById becomes the error message 删除失败 (delete failed).
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }
    /**
     * 批量删除
     * @param ids id列表
     * @return
     */
    @RequestMapping(value ="/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "5-批量删除分析项")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class),
    })
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        // ids stays one comma-separated string, such as "4,9", for the service to split.
        boolean res = tbZNCXTableService.deleteMulti(ids);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }
    /**
     * 置顶
     * @param id
     * @return
     */
    @RequestMapping(value ="/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbZNCXTableService.updateToFirst(id);
        // Each move endpoint turns a false service result into 操作失败 (operation failed).
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 置底
     * @param id
     * @return
     */
    @RequestMapping(value ="/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbZNCXTableService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 上移
     * @param id
     * @return
     */
    @RequestMapping(value ="/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbZNCXTableService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 下移
     * @param id
     * @return
     */
    @RequestMapping(value ="/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbZNCXTableService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 拖拽排序
     * @param id
     * @param targetOrder
     * @return
     */
    @RequestMapping(value ="/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        // targetOrder is the order number at the drop position and is passed to sort together with
        // the id, unchanged.
        boolean res = tbZNCXTableService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
}
