/*
 * Exposes the smart-query scheme endpoints under /zncx. Each method hands its input straight to
 * TbZNCXService and wraps the service result in a response object. The endpoints cover listing and
 * name search, create/update/delete of schemes, and reordering, followed by four POST query
 * endpoints that take a JSON filter body. Boolean service results become either a bare success or
 * an error message, while list, saved-object and query results are returned as the data payload.
 */
package com.garralin.ns.onemap.controller.zncx;

import com.garralin.ns.onemap.zncx.dto.ZNCXQueryFilter;
import com.garralin.ns.onemap.zncx.dto.ZNCXSpaceQueryFilter;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.service.TbZNCXService;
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

/**
 * 智能查询方案管理
 */

@Api(tags = "智能查询方案管理")
@Controller
@RequestMapping("/zncx")
public class TbZNCXController {

    private static final Logger log = LoggerFactory.getLogger(TbZNCXController.class);

    /**
     * Single service instance injected by Spring; the controller holds no state of its own, so
     * every request outcome comes from this service.
     */
    @Autowired
    private TbZNCXService tbZNCXService;

    /**
     * 查询所有
     */
    @RequestMapping(value ="/selectAll", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "1-查询所有")
    public DataResponse<List<TbZNCX>> selectAll() {
        // Passing null as the keyword makes this the same call as /search without a name, which
        // the endpoint note describes as querying all schemes.
        return DataResponse.success(tbZNCXService.search(null));
    }
    /**
     * 按名称模糊查询
     * @param name 查询关键字
     * @return
     */
    @RequestMapping(value ="/search", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "2-按名称模糊查询，name为空则为查询所有")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "name", value = "查询关键字", dataTypeClass = String.class),
    })
    public DataResponse<List<TbZNCX>> search(@RequestParam(value = "name", required = false) @Nullable String name) {
        // name is optional, so a request without it reaches the service as null.
        return DataResponse.success(tbZNCXService.search(name));
    }
    /**
     * 保存
     * @param TbZNCX 输入属性
     * @return
     */
    @RequestMapping(value ="/save", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "3-保存（新增和修改都用该接口）")
    public BaseResponse add(TbZNCX TbZNCX) {
        // Without @RequestBody, Spring fills the TbZNCX from request parameters (form fields or
        // query string) rather than from a JSON body; whether a record is inserted or updated is
        // decided inside addOrUpdate, and its return value becomes the response data.
        return DataResponse.success(tbZNCXService.addOrUpdate(TbZNCX));
    }

    /**
     * 通过ID删除
     * @param id ID
     * @return
     */
    @RequestMapping(value ="/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "4-通过ID删除")
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbZNCXService.deleteById(id);
        // A false result from the service is reported as an error with the message 删除失败 (delete
        // failed); the controller passes on no detail about the cause.
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }
    /**
     * 批量删除
     * @param ids ID集合
     * @return
     */
    @RequestMapping(value ="/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "5-批量删除")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class),
    })
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        // ids is passed on as one unsplit string such as "3,7,12"; splitting on the commas is left
        // to the service.
        boolean res = tbZNCXService.deleteMulti(ids);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    /**
     * 置顶
     * @param id 输入id
     * @return
     */
    @RequestMapping(value ="/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        boolean res = tbZNCXService.updateToFirst(id);
        // The move endpoints share this pattern: a false service result turns into the error
        // message 操作失败 (operation failed).
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 置底
     * @param id 输入id
     * @return
     */
    @RequestMapping(value ="/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        boolean res = tbZNCXService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 上移
     * @param id 输入id
     * @return
     */
    @RequestMapping(value ="/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        boolean res = tbZNCXService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 下移
     * @param id 输入id
     * @return
     */
    @RequestMapping(value ="/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        boolean res = tbZNCXService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 拖拽排序
     * @param id 输入id
     * @param targetOrder 目标位置元素的序号
     * @return
     */
    @RequestMapping(value ="/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class),
    })
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        // As the parameter note states, targetOrder is the order number held by the element at the
        // drop target, not the dragged scheme's own number; both values go to sort unchanged.
        boolean res = tbZNCXService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
    /**
     * 智能查询
     * @param zncxQueryFilter 过滤条件
     * @return DataResponse<Object> 结果数据
     */
    @RequestMapping(value ="/query", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "11-智能查询")
    public DataResponse query(@RequestBody ZNCXQueryFilter zncxQueryFilter) {
        // The filter arrives as a JSON body, and the service result is returned as data without
        // conversion, so the response shape is whatever query produces.
        return DataResponse.success(tbZNCXService.query(zncxQueryFilter));
    }

    /**
     * 智能查询(单条分页)
     * @param zncxQueryFilter 过滤条件
     * @return DataResponse<Object> 结果数据
     */
    @ApiOperation(value = "12-智能查询(单条分页)")
    @RequestMapping(value ="/listPage", method = RequestMethod.POST)
    @ResponseBody
    public DataResponse listPage(@RequestBody ZNCXQueryFilter zncxQueryFilter) {
        // Takes the same filter type as /query but calls listPage, the paged single-item variant.
        return DataResponse.success(tbZNCXService.listPage(zncxQueryFilter));
    }
    /**
     * 智能查询（空间查询）
     * @param zncxQueryFilter 过滤条件
     * @return DataResponse<Object> 结果数据
     */
    @RequestMapping(value ="/spaceQuery", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "13-智能查询（空间查询）")
    public DataResponse spaceQuery(@RequestBody ZNCXSpaceQueryFilter zncxQueryFilter) {
        // Uses ZNCXSpaceQueryFilter instead of ZNCXQueryFilter, so spatial conditions travel in a
        // separate filter type.
        return DataResponse.success(tbZNCXService.spaceQuery(zncxQueryFilter));
    }
    /**
     * 智能查询(单条分页)（空间查询）
     * @param zncxQueryFilter 过滤条件
     * @return DataResponse<Object> 结果数据
     */
    @ApiOperation(value = "14-智能查询(单条分页)（空间查询）")
    @RequestMapping(value ="/listPageBySpace", method = RequestMethod.POST)
    @ResponseBody
    public DataResponse listPageBySpace(@RequestBody ZNCXSpaceQueryFilter zncxQueryFilter) {
        // Paged counterpart of /spaceQuery, mirroring how /listPage relates to /query.
        return DataResponse.success(tbZNCXService.listPageBySpace(zncxQueryFilter));
    }
}
