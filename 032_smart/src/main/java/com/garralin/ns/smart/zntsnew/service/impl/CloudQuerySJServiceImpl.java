/*
 * Builds provincial cloud-query requests from a plan and drawn parcels, sends them through the
 * HTTP util, and stores a record so later calls can find the request by the id the remote side
 * returns. sendCloudQuery assembles the request JSON, picks the matching services through
 * getServices, sends either a rule check or an analysis, and then saves a CloudQueryRecordNew with
 * the returned rid and the service ids. The result, status, rule-result and task-param methods all
 * go through getRecord first, so they fail for a rid with no stored record. When encryption is
 * enabled, analysis results have their geometry WKT and image envelope encrypted before they are
 * returned. The remaining methods pass straight through to idtspService.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.service.CloudQueryItemSjService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.enums.CloudQueryType;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;
import com.garralin.ns.smart.zntsnew.service.CloudQuerySJService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CloudQuerySJServiceImpl implements CloudQuerySJService {

    @Autowired
    private CloudQueryItemSjService cloudQueryItemSjService;
    @Autowired
    private CloudQueryHttpUtil cloudQueryHttpUtil;
    @Autowired
    private CloudQueryRecordNewService cloudQueryRecordNewService;
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;
    @Autowired
    private ICloudQueryConfigService cloudQueryConfig;
    @Autowired
    private IDTSPService idtspService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;

    /**
     * Falls back to 100 when the property is absent, and is sent unchanged in every request unless
     * the plan's analysisParam overrides it.
     */
    @Value("${cloud.query.bufferDistance:100}")
    private Double bufferDistance;
    /**
     * Off unless configured; only queryAnalysResult reads this flag.
     */
    @Value("${cloud.encryption.enable:false}")
    private boolean encryptioneEnable;

    @Override
    public JSONArray queryRule(String serviceName) {
        JSONObject responseObj = idtspService.queryRules( serviceName);
        // The response must hold a Results object; if it is missing, getJSONObject returns null
        // and the chained call throws a NullPointerException.
        return responseObj.getJSONObject("Results").getJSONArray("rules");
    }

    @Override
    public String sendCloudQuery(CloudQueryPlan plan, String taskId, CloudAnalaysParamDTO param, String address, JSONObject xmInfo) {
        // These fixed defaults are written first on purpose, because the plan's analysisParam is
        // merged later with putAll and replaces any key it shares with them.
        JSONObject params = new JSONObject();
        params.put("AnalysisID", UUID.randomUUID().toString());
        params.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        params.put("SFFHTX", true);
        params.put("YearMonth", "");
        params.put("areaType", "ProjectArea");
        params.put("bufferDistance", bufferDistance);
        // A null drawBlocks on the DTO is treated as true.
        params.put("drawBlocks", param.getDrawBlocks()==null?true:param.getDrawBlocks());
        params.put("drawWidth", 2);
        params.put("inCoorFormat", "WKT");
        params.put("outCoorFormat", "WKT");
        params.put("getImage", true);
        params.put("translate", true);
        params.put("async", true);
        params.put("color", "#f73131");

        // A null xmInfo becomes an empty object; otherwise the caller's object itself receives the
        // address key.
        xmInfo = xmInfo == null?new JSONObject():xmInfo;
        xmInfo.put("address", address);
        params.put("xmAttributes", xmInfo);
        // The filter gets a new HashMap built from xmInfo, so it holds the same top-level entries,
        // including address, in a separate map.
        params.put("filter", new HashMap(xmInfo));

        // Structured blocks take priority over plain WKT strings; every block is tagged WKID 4490,
        // and a block with a blank dk_id gets a random UUID so each DK_ID is filled.
        if(CollectionUtil.isNotEmpty(param.getBlocks())){
            params.put("Blocks", param.getBlocks().stream().map(m->{
                JSONObject object1=new JSONObject();
                object1.put("DK_ID", StringUtils.isNotBlank(m.getDk_id())?m.getDk_id():UUID.randomUUID().toString());
                object1.put("WKID", "4490");
                object1.put("WKT", m.getWkt());
                object1.put("attributes", m);
                return object1;
            }).collect(Collectors.toList()));
        }
        else {
            params.put("Blocks", param.getWkts().stream().map(m->{
                JSONObject object1=new JSONObject();
                object1.put("DK_ID", UUID.randomUUID().toString());
                object1.put("WKID", "4490");
                object1.put("WKT", m);
                return object1;
            }).collect(Collectors.toList()));
        }

        //获取分析选项参数
        String planParams = plan.getParams();
        // Only the analysisParam part of the plan's params is used; for example, a plan with
        // {"analysisParam":{"bufferDistance":50}} turns the default 100 into 50.
        if(StringUtils.isNotEmpty(planParams)){
            JSONObject object = JSON.parseObject(planParams);
            JSONObject analysisParam = object.getJSONObject("analysisParam");
            if(analysisParam != null){
                params.putAll(analysisParam);
            }
        }

        // When no service matches the province, plan and geometry, nothing is sent, no record is
        // saved and the method returns null.
        List<JSONObject> list = getServices(param.getProvince(), plan.getId(), param.getWkts());
        if(ObjectUtils.isNotEmpty(list)){
            params.put("serviceList", list);

            //修改状态为请求中
            CloudQueryRecordNew record = CloudQueryRecordNew.builder()
                    .startTime(new Date())
                    .type(CloudQueryType.SJ.value)
                    .status(0)
                    .taskId(taskId)
                    .total(list.size())
                    .build();
            String rid = "";
            // The rule flag only chooses the remote endpoint; both calls return the rid that the
            // record stores and the caller receives.
            if(param.getRule()){
                rid = cloudQueryHttpUtil.sendProvincialCloudRule(params, plan.getServiceName());
            }
            else{
                rid = cloudQueryHttpUtil.sendProvincialCloudQuery(params, plan.getServiceName());
            }
            record.setRid(rid);
            // Service ids are joined in list order with commas, for example "s1,s2".
            record.setCid(String.join(",", list.stream().map(m->m.getString("serviceId")).collect(Collectors.toList())));
            // The record is saved only after the send returns, so a send that throws leaves no
            // record behind.
            cloudQueryRecordNewService.save(record);
            return rid;
        }

        return null;
    }

    @Override
    public JSONObject queryRuleResult(String rid) {
        // The stored record is looked up first, so an unknown rid fails locally instead of
        // reaching the remote service.
        CloudQueryRecordNew record = getRecord(rid);
        return cloudQueryHttpUtil.getProvincialRuleResultByTaskId(record.getRid());
    }

    @Override
    public JSONArray queryAnalysResult(String rid, String serviceIds) {
        CloudQueryRecordNew record = getRecord(rid);
        JSONArray jsonArray = cloudQueryHttpUtil.getProvincialResultByTaskId(record.getRid(),serviceIds);
        // Each element's "result" is a JSON string; it is parsed, changed, and written back as a
        // string so the response keeps its original shape.
        if(encryptioneEnable){
            try {
                GeometryFactory geometryFactory = new GeometryFactory();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ObjectMapper objectMapper = new ObjectMapper();
                    JSONObject resultObject = JSONObject.parseObject(jsonObject.getString("result"));
                    JSONArray attrArray = resultObject.getJSONArray("Results");
                    // Every YZWKT geometry in Results is replaced by its encrypted form.
                    for (int j = 0; j < attrArray.size(); j++) {
                        JSONObject attrObject = attrArray.getJSONObject(j);
                        String newWkt = bizEncryptRecordsService.wktEncrypt(attrObject.getString("YZWKT"),EncryptType.Encrypt);
                        attrArray.getJSONObject(j).put("YZWKT",newWkt);
                    }
                    resultObject.put("Results",attrArray);
                    JSONObject imgStringObject = JSONObject.parseObject(resultObject.getString("imgString"));
                    JSONObject envelopeObject = JSONObject.parseObject(imgStringObject.getString("envelope"));
                    double xMin = envelopeObject.getDouble("xMin");
                    double yMin = envelopeObject.getDouble("yMin");
                    double xMax = envelopeObject.getDouble("xMax");
                    double yMax = envelopeObject.getDouble("yMax");
                    // The envelope is turned into a closed rectangle ring of five points, the
                    // first point repeated at the end; for example, 100, 20, 101, 21 gives (100
                    // 20, 100 21, 101 21, 101 20, 100 20).
                    List<Coordinate> colist1 = new ArrayList<>();
                    colist1.add(new Coordinate(xMin, yMin));
                    colist1.add(new Coordinate(xMin, yMax));
                    colist1.add(new Coordinate(xMax, yMax));
                    colist1.add(new Coordinate(xMax, yMin));
                    colist1.add(new Coordinate(xMin, yMin));
                    Coordinate[] cn= colist1.toArray(new Coordinate[colist1.size()]);
                    Polygon polygon1 = geometryFactory.createPolygon(cn);
                    String newWkt = bizEncryptRecordsService.wktEncrypt(polygon1.toText(),EncryptType.Encrypt);
                    List<Coordinate[]> coordinates = bizEncryptRecordsService.fromWKT(newWkt);
                    // Corners are read back by position from the first ring: point 0 gives the new
                    // minimum and point 2 the new maximum. This relies on the encrypted ring
                    // keeping the point order built above.
                    envelopeObject.put("xMin",coordinates.get(0)[0].x);
                    envelopeObject.put("yMin",coordinates.get(0)[0].y);
                    envelopeObject.put("xMax",coordinates.get(0)[2].x);
                    envelopeObject.put("yMax",coordinates.get(0)[2].y);
                    imgStringObject.put("envelope",envelopeObject);
                    resultObject.put("imgString",imgStringObject.toJSONString());
                    // The array is changed in place, so if a later element fails, earlier elements
                    // are already encrypted.
                    jsonArray.getJSONObject(i).put("result",resultObject.toJSONString());
                }
            }
            catch (Exception ex){
                // Any failure while parsing or encrypting is rethrown as an unchecked exception
                // that carries the cause.
                throw new RuntimeException("云查询结果加密失败！", ex);
            }
        }

        return jsonArray;
    }

    @Override
    public JSONArray queryAnalysStatus(String rid) {
        CloudQueryRecordNew record = getRecord(rid);
        return cloudQueryHttpUtil.getProvincialStatusByTaskId(record.getRid());
    }

    @Override
    public void exportReport(HttpServletResponse response, String taskId) {
        idtspService.exportReport(response, taskId);
    }

    @Override
    public JSONObject findReport(String dtspId) {
        return idtspService.findReport(dtspId);
    }

    @Override
    public JSONObject findTaskParam(String rid) {
        CloudQueryRecordNew record = getRecord(rid);

        // The task's params string is parsed into a JSON object.
        TbAnalysisTaskParam taskParam = geoserver3TaskService.findTaskParam(record.getRid());
        JSONObject object = JSON.parseObject(taskParam.getParams());
        return object;
    }

    @Override
    public JSONArray findRuleResult(String serviceName, String id, String type, Boolean status, Integer verify){
        // The arguments are passed in a different order from this method's own parameters: type
        // and status come before id.
        return idtspService.findRuleRes(serviceName, type, status, id, verify);
    }

    /**
     * Finds the single record with this rid and throws when none exists. MyBatis-Plus getOne with
     * a wrapper also throws by default when more than one row matches.
     */
    private CloudQueryRecordNew getRecord(String rid){
        CloudQueryRecordNew one = cloudQueryRecordNewService.getOne(Wrappers.lambdaQuery(CloudQueryRecordNew.class)
                .eq(CloudQueryRecordNew::getRid, rid));
        if(one == null){
            throw new RuntimeException("未查到云查询分析记录！");
        }
        return one;
    }

    /**
     * Turns each matching item into an object holding only serviceId, in the order the item
     * service returns them.
     */
    private List<JSONObject> getServices(List<String> province, String planId, List<String> wkts){
        List<CloudQueryItemSj> service = cloudQueryItemSjService.getService(planId, wkts, province);
        return service.stream().map(m->{
            JSONObject object = new JSONObject();
            object.put("serviceId", m.getServiceid());
            return object;
        }).collect(Collectors.toList());
    }
}
