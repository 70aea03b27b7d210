/*
 * Exposes REST endpoints under /codequery/catalog for two kinds of data. One is the catalog tree
 * of nodes and analysis items, and the other is the groups that catalog nodes belong to. Each
 * handler checks at most one or two request fields, then delegates to CodequeryCatalogService or
 * CodequeryGroupService. It wraps the result in DataResponse, BaseResponse or Response, and any
 * service exception propagates unchanged. Ordering and deletion logic live entirely in the
 * services; the controller passes ids and positions through as received.
 */
package com.garralin.ns.smart.codequery.controller;

import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.smart.codequery.dto.CodequeryGraphAndFields;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import com.garralin.ns.smart.codequery.entity.CodequeryGroup;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequeryGroupService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "微观查询目录管理")
@RestController
@RequestMapping("/codequery/catalog")
public class CodequeryCatalogController {
    private static final Logger log = LoggerFactory.getLogger(CodequeryCatalogController.class);

    /**
     * Both services are injected into fields by type.
     */
    @Autowired
    private CodequeryCatalogService tbCodequeryCatalogService;
    @Autowired
    private CodequeryGroupService codequeryGroupService;

    @ApiOperation("0-查询节点详情（同时同步资源目录上的信息和对应的分析服务）")
    @RequestMapping(value="queryDetail",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<CodequeryCatalog> queryDetail(@RequestParam("id") String id) {
        // The second argument is always true here; no endpoint on this controller calls the
        // service's queryDetail with false.
        CodequeryCatalog ztfxCatalog = tbCodequeryCatalogService.queryDetail(id, true);
        return DataResponse.success(ztfxCatalog);
    }

    @ApiOperation("1-查询目录树")
    @RequestMapping(value="/tree",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<CodequeryCatalog>> queryTree(String schemeId, String groupId, String name) {
        if(StringUtils.isBlank(schemeId)){
            throw new RuntimeException("方案id(schemeId)不能为空");
        }
        List<CodequeryCatalog> lshsList = tbCodequeryCatalogService.queryTree(schemeId, groupId, name);
        return DataResponse.success(lshsList);
    }

    @ApiOperation(value="2-添加或更新节点（或分析项）",
            notes = "1.新增目录根节点时，需设置schemeId、name、type属性；" +
                    "2.新增目录子节点时，需设置schemeId、pId、name、type属性；" +
                    "3.修改目录节点时，需设置id、schemeId、pId、name、type、order属性；" +
                    "4.新增分析项时，需设置schemeId、pId、name、type、customServiceClass、versionTableMappings属性；" +
                    "5.编辑分析项时，需设置id、schemeId、pId、name、type、customServiceClass、versionTableMappings；" +
                    "(versionTableMappings结构：[{\"datasourceKey\":\"\",\"year\":\"\"}])" +
                    "6.新增第三方分析服务时，需设置schemeId、pId、name、type、serviceName、url、serviceType、otherParams、versionTableMappings属性；" +
                    "7.编辑第三方分析服务时，需设置id、schemeId、pId、name、type、serviceName、url、serviceType、otherParams、versionTableMappings；" +
                    "(versionTableMappings结构：[{\"datasourceKey\":\"\",\"year\":\"\"}])")
    @RequestMapping(value="/saveOrUpdate",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdate(@RequestBody CodequeryCatalog tbCodequeryCatalog) {
        // groupId must be non-blank for every kind of save, whether root node, child node or
        // analysis item, and whether it is a create or an update. The other per-case fields listed
        // in the notes are not checked here.
        if(StringUtils.isBlank(tbCodequeryCatalog.getGroupId())) {
            throw new RuntimeException("属性groupId不能为空");
        }
        tbCodequeryCatalogService.saveOrUpdateInfo(tbCodequeryCatalog);
        return BaseResponse.success();
    }

    @ApiOperation(value="3-删除节点（或分析项）")
    @RequestMapping(value="/delete",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") String id) {
        tbCodequeryCatalogService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation(value="4-批量删除节点（或分析项）")
    @RequestMapping(value="/deleteMulti",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("id") String ids) {
        // The whole value of the id parameter is passed as one string, and the service decides how
        // to split it into ids.
        tbCodequeryCatalogService.deleteMulti(ids);
        return BaseResponse.success();
    }

    @ApiOperation(value="5-节点置顶")
    @RequestMapping(value="/moveToFirst",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToFirst(@RequestParam("id") String id) {
        // The four move endpoints take only the node id, and the service works out its siblings
        // and new position.
        tbCodequeryCatalogService.moveToFirst(id);
        return BaseResponse.success();
    }

    @ApiOperation(value="6-节点置底")
    @RequestMapping(value="/moveToLast",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToLast(@RequestParam("id") String id) {
        tbCodequeryCatalogService.moveToLast(id);
        return BaseResponse.success();
    }

    @ApiOperation(value="7-节点上移")
    @RequestMapping(value="/moveToPre",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToPre(@RequestParam("id") String id) {
        tbCodequeryCatalogService.moveToPre(id);
        return BaseResponse.success();
    }

    @ApiOperation(value="8-节点下移")
    @RequestMapping(value="/moveToNext",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse moveToNext(@RequestParam("id") String id) {
        tbCodequeryCatalogService.moveToNext(id);
        return BaseResponse.success();
    }

    @ApiOperation(value="9-拖拽排序")
    @RequestMapping(value="/sort",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse sort(@RequestParam("id") String id, @RequestParam("order") int order) {
        // order is a primitive int, so a missing or non-numeric value fails request binding before
        // this method runs.
        tbCodequeryCatalogService.sort(id, order);
        return BaseResponse.success();
    }

    @ApiOperation(value="10-设置分析项的显示配置")
    @RequestMapping(value="/displayConfig",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse displayConfig(@RequestBody CodequeryGraphAndFields graphAndFields) {
        tbCodequeryCatalogService.displayConfig(graphAndFields);
        return BaseResponse.success();
    }

    @ApiOperation(value="11-查询分析项的显示配置")
    @RequestMapping(value="/queryDisplayConfig",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<CodequeryGraphAndFields> queryDisplayConfig(String id) {
        // id is optional, so a request without it passes null to the service.
        CodequeryGraphAndFields graphAndFields = tbCodequeryCatalogService.queryDisplayConfig(id);
        return DataResponse.success(graphAndFields);
    }

    @ApiOperation(value="12-查询分析项关联的压占分析服务元数据")
    @RequestMapping(value="/metadata",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<ServiceMetadataDAO> metadata(String id) {
        ServiceMetadataDAO metadataDAO = tbCodequeryCatalogService.metadata(id);
        return DataResponse.success(metadataDAO);
    }

    @ApiOperation(value="13-查询分析项分析算法列表")
    @RequestMapping(value="/listCustoms",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> listCustoms() {
        // The service result is returned as an untyped Object inside the response.
        return DataResponse.success(tbCodequeryCatalogService.findCustoms());
    }

    @ApiOperation(value="14-获取分析项的底图")
    @RequestMapping(value="/queryRender",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<Object> queryRender(String id, String year) {
        // Both id and year are optional and are passed on as received, null included.
        return DataResponse.success(tbCodequeryCatalogService.queryRender(id,year));
    }


    @ApiOperation(value="15-添加或更新分组信息")
    @RequestMapping(value = "/group/SaveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse saveOrUpdateGroup(@RequestBody CodequeryGroup codequeryGroup) {
        // Unlike the catalog save, no field of the group is checked before it is saved.
        codequeryGroupService.saveOrUpdateInfo(codequeryGroup);
        return BaseResponse.success();
    }

    @ApiOperation("16-删除分组")
    @RequestMapping(value="/group/delete",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse groupdelete(@RequestParam("id") String id) {
        codequeryGroupService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation("17-分组查询列表")
    @RequestMapping(value="/group/list",method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<CodequeryGroup>> groupList(String schemeId) throws Exception {
        // A blank schemeId is rejected the same way as in queryTree before the groups are loaded.
        if(StringUtils.isBlank(schemeId)){
            throw new RuntimeException("方案id(schemeId)不能为空");
        }
        List<CodequeryGroup> lshsList = codequeryGroupService.queryBySchemeId(schemeId);
        return DataResponse.success(lshsList);
    }

    @ApiOperation(value="18-分组拖拽排序")
    @RequestMapping(value="/group/sort",method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse groupSort(@RequestParam("id") String id, @RequestParam("order") int order) {
        // This mirrors the catalog sort endpoint, but it reorders groups through
        // CodequeryGroupService.
        codequeryGroupService.sort(id, order);
        return BaseResponse.success();
    }

    @ApiOperation("19-数据节点字段唯一值")
    @PostMapping("/query/distinct")
    public Response<List> queryDataUniqValues(@RequestParam(value = "id") String id,
                                       @RequestParam(required = false) String nodeId,
                                       @RequestParam String fieldName,
                                       @RequestParam(required = false,defaultValue = "100") Integer limit){
        // fieldName is required and nodeId is optional. limit falls back to 100 when it is left
        // out, so a request without it asks the service for at most 100 unique values.
        return Response.ok(tbCodequeryCatalogService.queryDataFieldUniqValues(id,nodeId,fieldName,limit));
    }


}
