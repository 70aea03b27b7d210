/*
 * REST endpoints under "dataTree" that hand request parameters to DataTreeService and wrap what it
 * returns in a BaseObjectResponse or an EasyUIResponse. Nearly every handler catches any exception
 * and turns its message into a failure response. The export handler instead logs the failure and
 * rethrows it. Creation takes a JSON array string that is parsed into DataTree objects and saved
 * in one service call. The list endpoints set the total to the size of the returned list, while
 * the paged query takes it from the IPage. The paged query and the export look up the current user
 * through ITokenService and put that user's id on the filter before querying.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.support.FileUtil;
import com.garralin.ns.share.entity.DataTree;
import com.garralin.ns.share.service.DataTreeService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据管理目录树接口")
@RestController
@RequestMapping("dataTree")
public class DataTreeController {
    /**
     * Only the export handler writes to this logger, when an export fails.
     */
    private static final Logger log = LoggerFactory.getLogger(DataTreeController.class);

    /**
     * All persistence and tree building happens behind this service, and every endpoint delegates
     * to it.
     */
    @Resource
    private DataTreeService dataTreeService;

    /**
     * Turns the request's token into a SysUser, and is used by the paged query and the export.
     */
    @Resource
    private ITokenService iTokenService;

    /**
     * Parses dataTreeJsonList as a JSON array of DataTree. For example,
     * [{"pid":"-1","name":"A","level":1,"dataCatalogId":"c1"}] becomes a one-element list that is
     * saved in a single addDataTree call. Field rules are not checked here.
     */
    @ApiOperation("新增目录树(传入的是数组序列化成json的字符串，方便后台反序列化成对象的集合)：" +
        "每个对象元素中需遵循一下传入规则：pid(父id，新建一级目录时默认传-1)、name(目录树名称)、level(区分目录数据还是图层数据：1 目录 2 图层数据)、dataCatalogId(目录分类id)等必填、" +
        "dataType(仅在level为2时必填)")
    @OpLog(name = "新增目录树",opType = OpLog.OpType.add)
    @PostMapping(value = "addDataTree", produces = "application/json;charset=UTF-8")
    public BaseResponse addDataTree(HttpServletRequest request,@RequestParam("dataTreeJsonList") String dataTreeJsonLists){
        // The success response is built first but returned only if the service call completes
        // without throwing.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            //反序列化json字符串
            List<DataTree> dataTreeList = JSONObject.parseArray(dataTreeJsonLists,DataTree.class);
            // A null parse result or an empty array such as "[]" is rejected here. The exception
            // is caught below, so its message reaches the client as a failure response.
            if(ObjectUtil.isEmpty(dataTreeList)){
                throw new Exception("数据格式错误，请联系管理员！");
            }
            dataTreeService.addDataTree(dataTreeList);
            response.setData("目录树新建成功");
        }catch (Exception e){
            // Malformed JSON lands here too, so a parse error is reported with the parser's
            // message rather than as a server error.
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("删除目录树:id(目录树id)必填,如果存在子类则会被同步删除")
    @OpLog(name = "删除目录树",opType = OpLog.OpType.del)
    @PostMapping(value = "deleteDataTree", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteDataTree(HttpServletRequest request,@ModelAttribute DataTree dataTree){
        BaseObjectResponse response = new BaseObjectResponse();
        // A blank or missing id skips the service call entirely and returns the response without
        // any data set.
        if(StrUtil.isNotBlank(dataTree.getId())){
            try {
                dataTreeService.deleteDataTree(dataTree);
                response.setData("目录树删除成功");
            }catch (Exception e){
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    @ApiOperation("修改目录树：id(目录树id)、pid(目录树父id)、name(目录树名称)必填")
    @OpLog(name = "修改目录树",opType = OpLog.OpType.update)
    @PostMapping(value = "updateDataTree", produces = "application/json;charset=UTF-8")
    public BaseResponse updateDataTree(HttpServletRequest request,@ModelAttribute DataTree dataTree){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // No field is checked in the controller, so required id, pid and name rely entirely on
            // the service.
            dataTreeService.updateDataTree(dataTree);
            response.setData("目录树修改成功");
        }catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("查询目录树：dataCatalogId(目录分类id)必填,name(目录树名称)选填")
    @PostMapping(value = "queryDataTreeList", produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryDataTreeList(HttpServletRequest request,@ModelAttribute DataTree dataTree){
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<Tree<String>> dataTreeList = dataTreeService.queryDataTreeList(dataTree);
            // Rows are hutool Tree roots, so the total counts only top-level nodes. For example,
            // one root with five children gives a total of 1.
            response.setRows(dataTreeList);
            response.setTotal(dataTreeList.stream().count());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("通过pid和目录分类id查询子数据：dataCatalogId(目录分类id),pid(父id)必填")
    @PostMapping(value = "getChildrenDataByPid", produces = "application/json;charset=UTF-8")
    public EasyUIResponse getChildrenDataByPid(HttpServletRequest request,@ModelAttribute DataTree dataTree){
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<DataTree> dataTreeList = dataTreeService.getChildrenDataByPid(dataTree);
            response.setRows(dataTreeList);
            response.setTotal(dataTreeList.stream().count());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("分页查询目录图层数据：dataCatalogId(目录分类id),level(查询图层数据默认传2),sortName排序名称：" +
        "(目前只有三种：name 数据名称 dataYear 数据年份 viewNum 浏览量),orderType(排序类型：asc 正序 desc 逆序)必填,pid(每一个数据主题对应的目录树id),dataType(数据类型：传对应的枚举值)," +
        "dataYear(数据年份),responsibleUnit(负责单位),name(目录树名称),isCollect(是否被登录用户收藏:1 已收藏 -1 未收藏)选填")
    @PostMapping(value = "queryDataTreePage", produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryDataTreePage(HttpServletRequest request, @ModelAttribute DataTree dataTree){
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The token header is optional here. Without it, userId stays whatever the request
            // binding set, and the query runs without a resolved user.
            String token = request.getHeader("access_token");
            if(StrUtil.isNotBlank(token)){
               // If no user is returned, getId throws a NullPointerException. That exception is
               // caught below and becomes a failure response.
               SysUser sysUser = this.iTokenService.getUserByToken(request,null);
               dataTree.setUserId(sysUser.getId());
            }
            IPage<DataTree> dataTreeIPage = dataTreeService.queryDataTreePage(dataTree);
            response.setRows(dataTreeIPage.getRecords());
            // The total comes from the IPage, so it is the count of all matching rows, not just
            // the records on this page.
            response.setTotal(dataTreeIPage.getTotal());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("增加图层数据的浏览量")
    @PostMapping(value = "addViewNumById", produces = "application/json;charset=UTF-8")
    public BaseResponse addViewNumById(HttpServletRequest request,@RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The id is passed through unchecked, so a blank or unknown id is handled only by the
            // service.
            dataTreeService.addViewNumById(id);
            response.setData("增加图层数据的浏览量成功");
        }catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("导出分页查询结果：同步传入分页查询的过滤参数")
    @GetMapping(value = "exportDataTreePage", produces = "application/json;charset=UTF-8")
    public void exportDataTreePage(@ModelAttribute DataTree dataTree, @RequestParam(value = "token", required = false) String token,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // Unlike the paged query, this always resolves a user. It passes the optional token
            // parameter along with the request.
            SysUser sysUser = this.iTokenService.getUserByToken(request,token);
            dataTree.setUserId(sysUser.getId());
            List<Map> exportDataList =  this.dataTreeService.getExportDataTreeList(dataTree);
            // Writes the Excel file straight into the servlet response, with a title that carries
            // the row count. For example, 12 rows gives "数据目录导出结果：12条".
            FileUtil.exportListMapToExcel(response,exportDataList,new String[]{},new String[]{},"数据目录导出结果："+exportDataList.size()+"条",false);
        }catch (Exception e){
            // Failures are logged with the current time and rethrown as IllegalAccessException
            // with the original message, so no JSON failure body is built here.
            log.error(DateUtil.now() + "导出失败，请联系管理员！");
            throw new IllegalAccessException(e.getMessage());
        }
    }

    @ApiOperation("通过默认目录id,查询数据概览中数据检索的统计信息")
    @GetMapping(value = "getDataSearchInfo", produces = "application/json;charset=UTF-8")
    public BaseResponse getDataSearchInfo(@RequestParam("catalogId")  String catalogId) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The catalogId is a required request parameter, and the service's map is returned as
            // the data unchanged.
            Map<String,Object>  dataSearchInfo = this.dataTreeService.getDataSearchInfo(catalogId);
            response.setData(dataSearchInfo);
        }catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("通过默认目录id,查询数据概览中数据分类的统计信息(按业务类型统计)")
    @GetMapping(value = "getDataSearchInfoByBusinessType", produces = "application/json;charset=UTF-8")
    public BaseResponse getDataSearchInfoByBusinessType(@RequestParam("catalogId")  String catalogId) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the service's tree list as the data, without computing any total.
            List<Tree<String>>  dataSearchInfoByBusinessType = this.dataTreeService.getDataSearchInfoByBusinessType(catalogId);
            response.setData(dataSearchInfoByBusinessType);
        }catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("通过默认目录id,查询数据概览中数据分类的统计信息(按数据类型统计)")
    @GetMapping(value = "getDataSearchInfoByDataType", produces = "application/json;charset=UTF-8")
    public BaseResponse getDataSearchInfoByDataType(@RequestParam("catalogId")  String catalogId) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the service's list of maps as the data, and any exception becomes a failure
            // response with its message.
            List<Map<String,Object>>  dataSearchInfoByDataTypeType = this.dataTreeService.getDataSearchInfoByDataType(catalogId);
            response.setData(dataSearchInfoByDataTypeType);
        }catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
