/*
 * Exposes saved data source records over HTTP under /datasource: connection tests, create and
 * update, filtered lists and pages, detail lookup, key update, delete, and browsing of a source's
 * tables, feature classes, GDB items and fields. Each handler passes its parameters to
 * MyDataSourceService; testLink also asks DataSourceFactory for an IDatasource that fits the
 * record and checks the connection through it. No handler lets an exception escape. Handlers
 * returning BaseResponse or BaseObjectResponse set status "FAILURE" and the exception message,
 * while EasyUIResponse handlers return EasyUIResponse.buildFailuaResponse instead. Detail lookups
 * null the password before replying, and testLink can restore it from the stored record.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.datacenter.SimpleDataSource;
import com.garralin.ns.onemap.dto.datacenter.DataInfo;
import com.garralin.ns.onemap.dto.datacenter.DataSourceFactory;
import com.garralin.ns.onemap.dto.datacenter.GdbDatasource;
import com.garralin.ns.onemap.dto.datacenter.GdbField;
import com.garralin.ns.onemap.dto.datacenter.GdbItem;
import com.garralin.ns.onemap.dto.datacenter.IDatasource;
import com.garralin.ns.onemap.service.datacenter.MyDataSourceService;

import io.swagger.annotations.Api;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据源操作")
@RestController
@RequestMapping(value = "/datasource")
public class DatasourceController {

    /**
     * Reads and writes the stored data source records and runs the table, feature class, field and
     * GDB queries behind the listing endpoints.
     */
    @Resource
    private MyDataSourceService myDataSourceService;

    /**
     * Used only by testLink, to get the IDatasource implementation that matches the submitted
     * record.
     */
    @Resource
    private DataSourceFactory dataSourceFactory;

    /**
     * 测试数据源是否可连接
     */
    @PostMapping(value = "/testLink")
    public BaseResponse testLink(
            @ModelAttribute MyDataSource modelDataSource){
        // On success the response keeps its defaults apart from the message set below.
        BaseResponse response = new BaseResponse();
        try {
            //已保存的数据源未填写密码、连接地址未改动时，使用库中存储的密码进行连接测试
            if(modelDataSource.getId() != null && StringUtils.isBlank(modelDataSource.getPwd())){
                MyDataSource findOne = myDataSourceService.findOne(modelDataSource.getId());
                if(StringUtils.equals(findOne.getConnParams(), modelDataSource.getConnParams())){
                    modelDataSource.setPwd(findOne.getPwd());
                }
            }
            // Success is judged only by checkConnectionString returning without an exception. Any
            // exception, including one from the lookup above, is reported with status FAILURE and
            // its message.
            IDatasource sourceDsDao = dataSourceFactory.getDatasourceDao(modelDataSource);
            sourceDsDao.checkConnectionString(modelDataSource);
            response.setMessage("数据库连接成功");
        } catch (Exception e) {
            response.setMessage(e.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 新增和修改数据库
     */
    @PostMapping(value = "/saveOrUpdateOne")
    public BaseResponse saveOrUpdateOne(
            @ModelAttribute MyDataSource modelDataSource){
        BaseResponse response = new BaseResponse();
        try {
            // addOne uses the same saveOne call, but it takes the record as a JSON string instead
            // of bound form fields.
            myDataSourceService.saveOne(modelDataSource);
        } catch (Exception e) {
            response.setMessage(e.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 数据库列表
     */
    @GetMapping(value = "/queryListByName.json")
    public BaseObjectResponse queryPageByName(@RequestParam(value="filterParam", required=false, defaultValue="") String filterParam,
                                              @RequestParam(value="sortParam", required=false, defaultValue="") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // 设置默认排序字段
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }
            // Unpaged: the whole filtered list is returned in data, in contrast with
            // queryByFilter, which pages.
            List<SimpleDataSource> list = myDataSourceService.querySimpleDataSourceListByFilter(filterParam, sortParam);
            response.setData(list);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 数据表分页列表
     */
    @GetMapping(value = "/queryTableInfoPage.json")
    public BaseObjectResponse queryTableInfoList(@RequestParam(value="id") String id,
                                              @RequestParam(value="tablename", required=false) String tablename,
                                              @RequestParam(value = "page", required = true) String page,
                                              @RequestParam(value = "rows", required = true) String rows) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // page and rows go to the service as raw strings, so parsing them and shaping the
            // returned page are left to it.
            response.setData(myDataSourceService.queryTableInfoList(id, tablename, page, rows));
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 关联表列表
     */
    @GetMapping(value = "/queryFeatureClassPage.json")
    public BaseObjectResponse queryFeatureClassPage(@RequestParam(value="id") String id,
                                                    @RequestParam(value="tablename", required=false) String tablename,
                                                       @RequestParam(value = "page", required = true) String page,
                                                       @RequestParam(value = "rows", required = true) String rows) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Handles parameters the same way as queryTableInfoList, but lists the feature classes
            // of the source given by id.
            response.setData(myDataSourceService.queryFeatureClassPage(id, tablename, page, rows));
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 查询关联图层的表 字段
     */
    @GetMapping(value = "/queryTableStructure.json")
    public BaseObjectResponse queryTableStructure(@RequestParam(value="id", required=true) String id,
                                         @RequestParam(value="tablename", required=true) String tablename){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both id and tablename are required, so Spring rejects a request missing either one
            // before this body and its catch run.
            response.setData(myDataSourceService.queryTableStructure(id, tablename));
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 获取详情
     */
    @GetMapping(value = "/detail.json")
    public BaseObjectResponse detail(@RequestParam(value="id", required=true) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            MyDataSource dataSource = myDataSourceService.findOne(id);
            // The password is cleared on the returned object so the response carries none; this is
            // why testLink has to fill a blank password back in from storage.
            dataSource.setPwd(null);
            response.setData(dataSource);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Paged listing in EasyUI grid form: the reply carries total and rows rather than a data
     * field.
     */
    @RequestMapping(value = "/list.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request,
                                        @RequestParam(value="filterParam", required=false, defaultValue="") String filterParam,
                                        @RequestParam(value="sortParam", required=false, defaultValue="") String sortParam,
                                        @RequestParam(value = "page", required = true) String page,
                                        @RequestParam(value = "rows", required = true) String rows){
        EasyUIResponse response = new EasyUIResponse();
        try{
            // page arrives one-based and becomes start = page - 1, so page=1 with rows=20 gives
            // start 0 and limit 20. A non-numeric value throws NumberFormatException, which the
            // catch turns into a failure response.
            int start = Integer.valueOf(page).intValue() - 1;
            int limit = Integer.valueOf(rows).intValue();

            // 设置默认排序字段
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }

            Page<SimpleDataSource> pager = myDataSourceService.querySimpleDataSourceByFilter(filterParam, sortParam, start, limit);

            // total is the full match count reported by the page, not the number of rows in this
            // page.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());

        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @RequestMapping(value="/addOne.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="添加或修改数据源", opType= OpLog.OpType.update)
    public BaseResponse addOne(HttpServletRequest request,
                               @RequestParam(value="dataJson", required=true) String dataJson){
        BaseResponse response = new BaseResponse();
        try{
            // The record arrives as one JSON string in dataJson and is parsed with fastjson; a
            // malformed string throws and is reported as FAILURE.
            MyDataSource dataSource = JSON.parseObject(dataJson, MyDataSource.class);

            // Takes the same save path as saveOrUpdateOne; @OpLog marks this call as an update
            // operation.
            myDataSourceService.saveOne(dataSource);


        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");

        }

        return response;
    }

    @RequestMapping(value="/updateDsKey.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="更新数据源key", opType= OpLog.OpType.update)
    public BaseResponse updateDsKey(HttpServletRequest request,
                                    @RequestParam(value="dsId", required=true) String dsId,
                                    @RequestParam(value="dsKey", required=true) String dsKey){
        BaseResponse response = new BaseResponse();
        try{
            // Both dsId and dsKey are required, so a request missing either never reaches the
            // service.
            myDataSourceService.updateDsKey(dsId, dsKey);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        return response;
    }

    @RequestMapping(value="/findOne.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse findOne(HttpServletRequest request,
                                      @RequestParam(value="id", required=true) String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            MyDataSource dataSource = myDataSourceService.findOne(id);
            // Clears the password exactly as detail does, so the two endpoints return the same
            // record shape.
            dataSource.setPwd(null);

            response.setData(dataSource);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        return response;
    }

    @RequestMapping(value="/deleteOne.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="删除数据源", opType= OpLog.OpType.del)
    public BaseResponse deleteOne(HttpServletRequest request,
                                  @RequestParam(value="id", required=false) String id){
        BaseResponse response = new BaseResponse();
        try{
            // id is optional here, so a request without it reaches deleteOne with null.
            myDataSourceService.deleteOne(id);

        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        return response;
    }

    @RequestMapping(value = "/listDatas.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listDatas(HttpServletRequest request,
                                    @RequestParam(value="id", required=true) String id){
        EasyUIResponse response = new EasyUIResponse();
        try{
            List<DataInfo> dataInfos = myDataSourceService.findDataInfoByDatasourceId(id);
            response.setRows(dataInfos);
            // No paging: total is just the row count, converted to Long through a string, so 3
            // rows give total 3.
            response.setTotal(Long.valueOf(dataInfos.size() + ""));
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @RequestMapping(value="/listGdbDatasource.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listGdbDatasource(HttpServletRequest request,
                                            @RequestParam(value="id", required=true) String id){
        EasyUIResponse response = new EasyUIResponse();
        try{
            // Same reply pattern as listDatas, with GDB data sources of the source given by id as
            // the rows.
            List<GdbDatasource> results = myDataSourceService.queryGdbDatasource(id);
            response.setRows(results);
            response.setTotal(Long.valueOf(results.size() + ""));
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @RequestMapping(value="/listFeatureDataset.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listFeatureDataset(HttpServletRequest request,
                                             @RequestParam(value="id", required=true) String id){
        EasyUIResponse response = new EasyUIResponse();
        try{
            List<GdbItem> results = myDataSourceService.queryGdbItems(id);
            response.setRows(results);
            response.setTotal(Long.valueOf(results.size() + ""));
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    /**
     * Shares the Java name listFeatureDataset with the method above but is a separate overload
     * mapped to /listField.json, so Spring routes by path, not by name. datasetId is bound as
     * Long, so a non-numeric value fails during binding, before this body and its catch run.
     */
    @RequestMapping(value="/listField.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listFeatureDataset(HttpServletRequest request,
                                             @RequestParam(value="datasourceId", required=true) String datasourceId,
                                             @RequestParam(value="datasetId", required=true) Long datasetId){
        EasyUIResponse response = new EasyUIResponse();
        try{
            List<GdbField> results = myDataSourceService.queryGdbFields(datasourceId, datasetId);
            response.setRows(results);
            response.setTotal(Long.valueOf(results.size() + ""));
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }
}
