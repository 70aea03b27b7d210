/*
 * Stores and runs project records (CloudQueryXmxx): each holds an info JSON object plus a list of
 * land blocks, built from an uploaded file or saved directly, and is analysed by handing its block
 * geometries to the cloud-query manager, which returns a task id. Single analysis runs inline.
 * Batch analysis runs on the injected executor, guarded by a Redis key per project. Export walks
 * from the project's task id to the query record, then to the geoserver task and its DTSP
 * services, and turns each service result into one spreadsheet sheet. Listing pages through the
 * mapper with a JSON filter built here from the caller's map.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.onemap.service.AnalysisService;
import com.garralin.ns.smart.zntsnew.dto.BlockDTO;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.dto.DtspServiceDTO;
import com.garralin.ns.smart.zntsnew.dto.XmxxInfoFieldDTO;
import com.garralin.ns.smart.zntsnew.dto.XmxxInfoFilter;
import com.garralin.ns.smart.zntsnew.dto.XmxxParamDTO;
import com.garralin.ns.smart.zntsnew.dto.XmxxQueryParam;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryXmxx;
import com.garralin.ns.smart.zntsnew.mapper.CloudQueryXmxxMapper;
import com.garralin.ns.smart.zntsnew.service.CloudQueryManageService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryXmxxService;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CloudQueryXmxxServiceImpl extends ServiceImpl<CloudQueryXmxxMapper, CloudQueryXmxx> implements CloudQueryXmxxService {

    /**
     * Prefix of the Redis lock key per project, used as "cloud-query-xm:<id>" in analysisBatch so
     * one project is never analysed twice at the same time.
     */
    private final static String cache_key = "cloud-query-xm";

    @Autowired
    private CloudQueryManageService manageService;
    @Autowired
    private IDTSPService dtspService;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Pool that runs the asynchronous per-project tasks of analysisBatch.
     */
    @Autowired
    private ThreadPoolTaskExecutor executor;
    @Autowired
    private CloudQueryRecordNewService cloudQueryRecordNewService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;
    @Autowired
    private AnalysisService analysisService;

    @Override
    public String uploadXm(MultipartFile file, String userId,String tag, String toolId,String XmParam) throws Exception {
        // Parses the file into info and blocks, then stamps the tool id before the insert; the
        // returned id is whatever the entity holds after save.
        CloudQueryXmxx xmxx = getFileXmxx(file, userId,tag,XmParam);
        xmxx.setToolId(toolId);
        this.save(xmxx);
        return xmxx.getId();
    }

    @Override
    public void uploadXBatch(MultipartFile file, String userId, String tag, String toolId, String XmParam) throws Exception {

    }

    @Override
    public void exportData(HttpServletResponse response, String id, String fileName) {
        CloudQueryXmxx xmxx = this.getById(id);
        // Only records whose status is 1 (set after analysis was started successfully) can be
        // exported; 0 (running) and -1 (failed) are rejected.
        if(xmxx.getStatus()!=1){
            throw new RuntimeException("分析失败或未完成分析！");
        }
        // The chain goes project taskId, then query record, whose rid is the geoserver task id,
        // then the service id of that task, whose DTSP info lists the services that name and lay
        // out each sheet.
        CloudQueryRecordNew task = cloudQueryRecordNewService.getSjTask(xmxx.getTaskId());
        TbAnalysisTask tasks = geoserver3TaskService.findTaskById(task.getRid());
        JSONObject serviceInfo = dtspService.findById(tasks.getServiceId());
        List<DtspServiceDTO> services = serviceInfo.getJSONObject("Results").getJSONArray("services").toJavaList(DtspServiceDTO.class);
        // Results are fetched by the same rid, and each one carries the serviceId that links it
        // back to a service entry.
        JSONObject resultById = dtspService.findResulByServiceId(task.getRid(), null);
        List<JSONObject> results = resultById.getJSONArray("Results").toJavaList(JSONObject.class);
        HashMap<String, Map> exportParam = new HashMap<>();
        for (JSONObject result :results){
            if(result==null){
                continue;
            }
            // A result with no matching service is skipped, so it produces no sheet.
            DtspServiceDTO serviceDTO = services.stream().filter(f->f.getServiceId().equals(result.getString("serviceId"))).findFirst().orElse(null);
            if(serviceDTO!=null){
                HashMap<String,Object> map = new HashMap<>();
                map.put("sheet",serviceDTO.getServiceAlias());
                // Column headers come from the service's chartData tableConfig.tableColumn: prop
                // is copied to field and label to title, and columns with no prop are dropped.
                JSONObject object = JSONObject.parseObject(serviceDTO.getChartData());
                List<JSONObject> headers = object.getJSONObject("tableConfig").getJSONArray("tableColumn").toJavaList(JSONObject.class);
                headers.forEach(f->{
                    f.put("field",f.getString("prop"));
                    f.put("title",f.getString("label"));
                });
                headers.removeIf(f->f.getString("field")==null);
                map.put("header",headers);
                JSONObject analysis = JSONObject.parseObject(result.getString("result"));
                List<JSONObject> list = analysis.getJSONArray("Results").toJavaList(JSONObject.class);
                map.put("column",list);
                // Sheets are keyed by service alias, so a later service with the same alias
                // replaces the earlier sheet. "type" is put after this line but still lands in the
                // stored map, because the same map object is referenced.
                exportParam.put(serviceDTO.getServiceAlias(),map);
                map.put("type","1");
            }
        }
        try {
            analysisService.excelExport(response,exportParam,fileName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String saveXm(CloudQueryXmxx xmxx) {
        List<XmxxInfoFieldDTO> fields = xmxx.getFields();
        // Fields flagged unique become name/value filters taken from info. For example, a unique
        // field "xmbh" whose info value is "A1" gives the filter xmbh=A1. The mapper is queried
        // with user, tag, id and these filters, and any returned record rejects the save.
        if(CollectionUtil.isNotEmpty(fields)){
            JSONObject info = xmxx.getInfo();
            List<XmxxInfoFilter> filters = fields.stream().filter(f -> f.getUnique() != null && f.getUnique())
                    .map(m -> XmxxInfoFilter.builder().name(m.getProp()).value(info.getString(m.getProp())).build())
                    .collect(Collectors.toList());
            CloudQueryXmxx query = baseMapper.queryByInfo(xmxx.getUserId(),xmxx.getTag(),xmxx.getId(),filters);
            if(query!=null){
                throw new RuntimeException("项目信息唯一值字段存在重复！");
            }
        }

        // An empty id means insert. Otherwise only the info column is updated; every other column
        // of the stored row is left as it was.
        if(StringUtils.isEmpty(xmxx.getId())) {
            this.save(xmxx);
        } else {
            this.update(Wrappers.lambdaUpdate(CloudQueryXmxx.class)
                    .eq(CloudQueryXmxx::getId, xmxx.getId())
                    .set(CloudQueryXmxx::getInfo, xmxx.getInfo()));
        }
        return xmxx.getId();
    }

    @Override
    public IPage<CloudQueryXmxx> queryPage(XmxxQueryParam param, String userId) {
        Page<CloudQueryXmxx> taskPage = new Page();
        Map<String, String> filter = param.getFilter();
        StringBuilder jsonFilter=new StringBuilder();
        // Each map entry becomes "x.f_info::json ->> 'key'::text like '%value%'", and entries are
        // joined with or. Deleting the last two characters removes the final "or", leaving a
        // trailing space.
        if(filter!=null&&!filter.isEmpty()){
            for (Map.Entry<String, String> entry : filter.entrySet()) {
                // quotes are doubled so filter text stays inside the SQL literals
                jsonFilter.append(" x.f_info::json ->> ");
                jsonFilter.append("'"+StringUtils.replace(entry.getKey(), "'", "''")+"'::text ");
                jsonFilter.append(" like ");
                jsonFilter.append("'%"+StringUtils.replace(entry.getValue(), "'", "''")+"%'");
                jsonFilter.append(" or");
            }
            jsonFilter.delete(jsonFilter.length()-2,jsonFilter.length());
        }
        // Pages are 1-based: page 3 with size 10 gives offset (3-1)*10 = 20. The count query gets
        // the same filter string, so the total matches the filtered rows.
        taskPage.setRecords(baseMapper.queryPage(userId, (param.getPage() - 1) * param.getSize(), param.getSize(),param.getStatus(),jsonFilter.toString(),param.getTag(),param.getToolId()));
        taskPage.setTotal(baseMapper.queryPageCount(userId,jsonFilter.toString(),param));
        return taskPage;
    }

    @Override
    public String analysis(CloudAnalaysParamDTO param) throws Exception {
        CloudQueryXmxx xmxx = baseMapper.selectById(param.getId());
        // startAnalys changes param (wkts, blocks, tag) before delegating. The status is set to 1
        // right after the task id comes back, with no status 0 step in between.
        xmxx.setTaskId(startAnalys(param, xmxx.getBlocks(), xmxx.getUserId(),param.getPlanId(),xmxx.getInfo()));
        xmxx.setStatus(1);
        this.updateById(xmxx);
        return xmxx.getTaskId();
    }

    @Override
    public void analysisBatch(CloudAnalaysParamDTO param) throws Exception {
        // Ids arrive as one comma-separated string. The method returns once the tasks are
        // submitted, not when they finish.
        List<String> idList = Arrays.asList(param.getIds().split(","));
        List<CloudQueryXmxx> xmxxList = baseMapper.selectBatchIds(idList);
        for(CloudQueryXmxx xmxx : xmxxList){
            CompletableFuture.runAsync(()->{
                // setIfAbsent acts as a per-project lock. If the key already exists, an analysis
                // of that project is in progress and this task does nothing.
                Boolean absent = redisTemplate.boundValueOps(cache_key + ":" + xmxx.getId()).setIfAbsent(1);
                if(absent){
                    try {
                        //更新为分析中
                        this.update(Wrappers.lambdaUpdate(CloudQueryXmxx.class)
                                .eq(CloudQueryXmxx::getId,xmxx.getId())
                                .set(CloudQueryXmxx::getStatus,0));

                        // param is deep-copied through a JSON round trip because startAnalys
                        // writes each project's blocks and wkts into it, and the tasks run at the
                        // same time.
                        xmxx.setTaskId(startAnalys(JSON.parseObject(JSON.toJSONString(param), CloudAnalaysParamDTO.class), xmxx.getBlocks(), xmxx.getUserId(),param.getPlanId(), xmxx.getInfo()));
                        xmxx.setStatus(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        xmxx.setStatus(-1);
                    }finally {
                        // The finally block always releases the lock and writes the entity,
                        // storing status 1 with the new task id, or -1 after any failure.
                        redisTemplate.delete(cache_key + ":" + xmxx.getId());
                        this.updateById(xmxx);
                    }
                }
            },executor);
        }
    }

    @Override
    public boolean removeById(Serializable id) {
        // A missing record fails the assertion before anything is deleted. The linked cloud-query
        // task is removed first, then the row itself.
        CloudQueryXmxx xmxx = this.getById(id);
        Assert.isTrue(xmxx != null, "未查到项目信息！");
        manageService.deleteTaskById(xmxx.getTaskId());
        return super.removeById(id);
    }

    public String startAnalys(CloudAnalaysParamDTO param, List<BlockDTO> blocks, String userId, String planId,JSONObject xmInfo) throws Exception {
        // Block WKTs are collected in block order and put into param beside the blocks, and the
        // tag is fixed to "sys_xm". The return value is the task id from addCloudQuery.
        param.setWkts(blocks.stream().map(m -> m.getWkt()).collect(Collectors.toList()));
        param.setBlocks(blocks);
        param.setTag("sys_xm");
        return manageService.addCloudQuery(param, userId, planId,xmInfo);
    }

    private CloudQueryXmxx getFileXmxx(MultipartFile file, String userId,String tag,String XmParam) {
        // The upload service parses the file into JSON whose "xmxx" object holds "xmAttributes"
        // and "blocks".
        JSONObject object = dtspService.uploadXm(file);

        JSONObject xmxxJson = object.getJSONObject("xmxx");

        JSONObject xmAttributes = xmxxJson.getJSONObject("xmAttributes");
        CloudQueryXmxx xmxx = new CloudQueryXmxx();
        // If the file has no project attributes, the whole xmxx object is used as info instead.
        xmxx.setInfo(xmAttributes.isEmpty() ? xmxxJson : xmAttributes);

        xmxx.setUserId(userId);
        xmxx.setTag(tag);
       // XmParam is JSON naming which attribute keys supply the unique project field, block name,
       // area, id and the fields to sum. Without it, blocks are mapped straight to BlockDTO.
       if(StringUtils.isNotEmpty(XmParam)){
           XmxxParamDTO paramDTO = JSON.parseObject(XmParam, XmxxParamDTO.class);

           String originalFilename = file.getOriginalFilename();
           String filenameWithoutExtension = originalFilename;
           int lastDotIndex = originalFilename.lastIndexOf('.');
           // Only the last extension is dropped: "a.b.zip" gives "a.b". A name whose only dot is
           // at index 0, such as ".zip", is kept whole.
           if (lastDotIndex > 0) {
               filenameWithoutExtension = originalFilename.substring(0, lastDotIndex);
           }

           DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
           // The unique project field is overwritten with the file name plus a second-resolution
           // timestamp, so repeated uploads of the same file get different values.
           xmxx.getInfo().put(paramDTO.getXmUnique(), filenameWithoutExtension+"_"+LocalDateTime.now().format(formatter));


           List<JSONObject> blocks = xmxxJson.getJSONArray("blocks").toJavaList(JSONObject.class);
           List<BlockDTO> cltBlocks = blocks.parallelStream().map(m -> {
               BlockDTO block = m.toJavaObject(BlockDTO.class);
               block.setDkmc(m.getJSONObject("dkAttributes").getString(paramDTO.getDkmc()));
               block.setDkmj(m.getJSONObject("dkAttributes").getDoubleValue(paramDTO.getDkmj()));
               if(StringUtils.isNotBlank(paramDTO.getDkid())){
                   block.setDk_id(m.getJSONObject("dkAttributes").getString(paramDTO.getDkid()));
               }else{
                   // With no id key configured, the block name is used as dk_id, or a hyphen-free
                   // random UUID if the name is null.
                   block.setDk_id(block.getDkmc() != null ? block.getDkmc() : UUID.randomUUID().toString().replace("-",""));
               }
               return block;
           }).collect(Collectors.toList());
           // For each sum field, the values in every raw block's dkAttributes are added up and put
           // into info. A missing value makes v + null throw while unboxing; the catch skips that
           // block's contribution.
           if(CollectionUtil.isNotEmpty(paramDTO.getXmFieldSum())){
               for (String field : paramDTO.getXmFieldSum()) {
                   // An AtomicReference is used as a mutable holder that the lambda can update.
                   AtomicReference<Double> sum = new AtomicReference<>((double) 0);
                   blocks.stream().forEach(f->{
                       try{
                           sum.updateAndGet(v->(v+f.getJSONObject("dkAttributes").getDouble(field)));
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                   });
                   xmxx.getInfo().put(field,sum.get());
               }
           }
           Map<String, Long> dkIdCount = cltBlocks.stream().collect(Collectors.groupingBy(BlockDTO::getDk_id, Collectors.counting()));
           //存在dk_id重复
           if(dkIdCount.size()!=cltBlocks.size()){
               for (BlockDTO block : cltBlocks){
                   if(dkIdCount.get(block.getDk_id())>1){
                       block.setDk_id(block.getDk_id()+"_"+UUID.randomUUID().toString().replace("-",""));
                   }
               }
           }
           xmxx.setBlocks(cltBlocks);
        }else{
            xmxx.setBlocks(xmxxJson.getJSONArray("blocks").toJavaList(BlockDTO.class));
        }
        return xmxx;
    }
}
