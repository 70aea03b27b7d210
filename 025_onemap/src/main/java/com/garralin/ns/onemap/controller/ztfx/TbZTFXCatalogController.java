/*
 * Exposes the HTTP endpoints under /ztfx/catalog for a tree of catalog nodes and analysis items.
 * They cover reading node details and the tree, saving, deleting, reordering, display
 * configuration, service metadata, algorithm lists and base maps. Most endpoints only forward
 * their parameters to TbZTFXCatalogService and wrap the result, or plain success, in a
 * DataResponse or BaseResponse, so errors from the service propagate unchanged. The status update
 * is the exception: it checks its input itself, builds its own bulk update condition and runs it
 * through the service.
 */
package com.garralin.ns.onemap.controller.ztfx;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.onemap.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;
import com.garralin.ns.onemap.ztfx.service.TbZTFXCatalogService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题分析目录管理
 **/
@Api(tags = "专题分析目录管理")
@RestController
@RequestMapping("/ztfx/catalog")
public class TbZTFXCatalogController {
    private static final Logger log = LoggerFactory.getLogger(TbZTFXCatalogController.class);

    @Autowired
    private TbZTFXCatalogService tbZTFXCatalogService;

    @ApiOperation("0-查询节点详情（同时同步资源目录上的信息和对应的分析服务）")
    @RequestMapping(value = "queryDetail",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZTFXCatalog> queryDetail(@RequestParam("id") String id){
        // The second argument is fixed at true for this endpoint; what it controls is decided
        // inside the service.
        TbZTFXCatalog ztfxCatalog = this.tbZTFXCatalogService.queryDetail(id, true);
        return DataResponse.success(ztfxCatalog);
    }

    @ApiOperation(value = "1-查询目录树",notes = "status参数可选：不传或传null时默认查询status=1的可用节点，传0查询不可用节点，传1查询可用节点")
    @RequestMapping(value = "/tree", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZTFXCatalog>> queryTree(String schemeId,String name, @RequestParam(value = "status", required = false, defaultValue = "1") Integer status){
        // status is not null here, because defaultValue supplies 1 when the parameter is absent or
        // empty. Any value other than 0 or 1, for example 5, becomes null and is passed on, so the
        // service receives only 0, 1 or null.
        if (status!=0 && status!=1) {
            status = null;
        }
        List<TbZTFXCatalog> lshsList = this.tbZTFXCatalogService.queryTree(schemeId,name,status);
        return DataResponse.success(lshsList);
    }

    @ApiOperation(value = "2-添加或更新节点（或分析项）",notes = "1.新增目录根节点时，需设置schemeId、name、type属性；" +
                                            "2.新增目录子节点时，需设置schemeId、pId、name、type属性；" +
                                            "3.修改目录节点时，需设置id、schemeId、pId、name、type、order属性；" +
                                            "4.新增分析项时，需设置schemeId、pId、name、type、customServiceClass、versionTableMappings属性；" +
                                            "5.编辑分析项时，需设置id、schemeId、pId、name、type、customServiceClass、versionTableMappings；" +
                                            "(versionTableMappings结构：[{\"datasourceKey\":\"\",\"year\":\"\"}])" +
                                            "6.新增第三方分析服务时，需设置schemeId、pId、name、type、serviceName、url、serviceType、otherParams、versionTableMappings属性；" +
                                            "7.编辑第三方分析服务时，需设置id、schemeId、pId、name、type、serviceName、url、serviceType、otherParams、versionTableMappings；" +
                                            "(versionTableMappings结构：[{\"datasourceKey\":\"\",\"year\":\"\"}])")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(@RequestBody TbZTFXCatalog tbZTFXCatalog){
        // Both create and edit go through this single call. No fields are checked here, so the
        // required-field rules in the operation notes are enforced, if at all, by the service.
        this.tbZTFXCatalogService.saveOrUpdateInfo(tbZTFXCatalog);
        return BaseResponse.success();
    }

    @ApiOperation("3-删除节点（或分析项）")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") String id) {
        // Removes one node by id; any handling of its children is up to the service.
        this.tbZTFXCatalogService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation("4-批量删除节点（或分析项）")
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("id") String ids) {
        // The parameter is named id even though it carries several ids in one string; splitting
        // and validation happen in the service, not here.
        this.tbZTFXCatalogService.deleteMulti(ids);
        return BaseResponse.success();
    }

    @ApiOperation("5-节点置顶")
    @RequestMapping(value = "/moveToFirst", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id) {
        // Only the node id is passed; working out the new position among its siblings is left to
        // the service, as in the three moves below.
        this.tbZTFXCatalogService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation("6-节点置底")
    @RequestMapping(value = "/moveToLast", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id) {
        this.tbZTFXCatalogService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-节点上移")
    @RequestMapping(value = "/moveToPre", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id) {
        this.tbZTFXCatalogService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation("8-节点下移")
    @RequestMapping(value = "/moveToNext", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id) {
        this.tbZTFXCatalogService.moveToNext(id);
        return BaseResponse.success();
    }

    @ApiOperation("9-拖拽排序")
    @RequestMapping(value = "/sort", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order) {
        // order is a primitive int, so a missing or non-numeric value fails request binding before
        // this line runs.
        this.tbZTFXCatalogService.sort(id, order);
        return BaseResponse.success();
    }

    @ApiOperation("10-设置分析项的显示配置")
    @RequestMapping(value = "/displayConfig",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse displayConfig(@RequestBody ZTFXGraphAndFields graphAndFields) {
        this.tbZTFXCatalogService.displayConfig(graphAndFields);
        return BaseResponse.success();
    }

    @ApiOperation("11-查询分析项的显示配置")
    @RequestMapping(value = "/queryDisplayConfig",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<ZTFXGraphAndFields> queryDisplayConfig(String id) {
        // id has no @RequestParam here or in the two lookups below, so a missing parameter arrives
        // as null and is passed through.
        ZTFXGraphAndFields graphAndFields = this.tbZTFXCatalogService.queryDisplayConfig(id);
        return DataResponse.success(graphAndFields);
    }

    @ApiOperation("12-查询分析项关联的压占分析服务元数据")
    @RequestMapping(value = "/metadata",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<ServiceMetadataDAO> metadata(String id) {
        ServiceMetadataDAO metadataDAO = this.tbZTFXCatalogService.metadata(id);
        return DataResponse.success(metadataDAO);
    }

    @ApiOperation("13-查询分析项分析算法列表")
    @RequestMapping(value = "/listCustoms",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> listCustoms( ) {
        // Takes no input; the list of analysis algorithms comes entirely from the service.
        return DataResponse.success(this.tbZTFXCatalogService.findCustoms());
    }


    @ApiOperation("14-获取分析项的底图")
    @RequestMapping(value = "/queryRender",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> queryRender(String id,String year) {
        return DataResponse.success(this.tbZTFXCatalogService.queryRender(id,year));
    }

    @ApiOperation("15-更新节点状态")
    @RequestMapping(value = "/updateStatus",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse updateStatus(@RequestParam("ids") String ids, @RequestParam("status") Integer status) {
        // Status is validated first. A null, or any value other than 0 or 1, skips the whole block
        // and ends in the exception at the bottom, before the ids are examined.
        if (status!=null && (status==0 || status==1)) {
            if (StringUtils.isBlank(ids)) {
                throw new RuntimeException("节点ID不能为空");
            }
            // Ids may be separated by any run of commas, semicolons or whitespace, so "a, b;;c"
            // gives [a, b, c]. A leading separator still yields an empty first element.
            String[] idArray = ids.split("[,;\\s]+");
            // Reached when ids holds only commas or semicolons: ",,," splits to an empty array
            // because trailing empty strings are dropped. A whitespace-only string was already
            // rejected by isBlank.
            if (idArray.length==0) {
                throw new RuntimeException("节点ID不能为空");
            }
            List<String> idList = Arrays.asList(idArray);
            UpdateWrapper<TbZTFXCatalog> updateWrapper = new UpdateWrapper<>();
            // Updates every row whose f_id is in the list in one statement, setting f_status by
            // raw column name; ids that match no row simply match nothing.
            updateWrapper.in("f_id",idList).set("f_status", status);
            Boolean updateSuccess = this.tbZTFXCatalogService.update(updateWrapper);
            // The boolean from the service is returned as the text "true" or "false", so a false
            // result still comes back inside a success response.
            return BaseResponse.success(updateSuccess.toString());
        }
        throw new RuntimeException("状态值只能为0（不可用）或1（可用）");
    }
}
