/*
 * Handles data-service applications: paging, creating, updating, reading back and downloading
 * their extracted data. insertOne fills in service and group names, saves the application as not
 * checked, creates a check record with the same id and saves any extraction request, all in one
 * transaction. Reads go through convertTo, which attaches the extraction info, its task and the
 * services' years. getDownloadFileStream streams the file only after the application passes the
 * owner, review, deadline and task-status checks. searchApplyDetails builds one proxy view per
 * interface service, carrying its proxy URL, apply items and region limit.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.constant.EnumApplyType;
import com.garralin.ns.share.constant.EnumDataExtractionUrl;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestDataService;
import com.garralin.ns.share.entity.RestDataServiceApply;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceProxy;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceApplyMapper;
import com.garralin.ns.share.service.IRestServiceApplyService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务：数据服务申请
 * 服务实现类
 * </p>
 *
 */
@Service
public class RestDataServiceApplyServiceImpl  extends ServiceImpl<RestServiceApplyMapper, RestServiceApply>
        implements IRestServiceApplyService {

    @Autowired
    private UnityDataExtractServiceImpl dataExtractService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RestServiceApplyServiceImpl restServiceApplyService;
    @Autowired
    private UnityServiceInfoServiceImpl serviceInfoService;
    @Autowired
    private UnityServiceCheckServiceImpl checkService;
    @Autowired
    private IRestServiceTokenService restServiceTokenService;
    @Autowired
    private IRestServiceProxyAuthorizeService restServiceProxyAuthorizeService;

    @Override
    public IPage<RestServiceApplyInfo> searchPage(RestServiceApplyQueryParams params) {

        // The page number and rows from the params become the current page and the page size; both
        // are unboxed, so a null page or rows value throws.
        Page<RestServiceApply> dataServicePage =
                new Page<RestServiceApply>(params.getPage().intValue(),params.getRows().intValue());
        // Each record on the page is converted through convertTo, which runs further queries per
        // record for extraction, task and service info.
        IPage<RestServiceApply> result = baseMapper.searchPage(dataServicePage,params);
        return convertTo(result);
    }


    @Override
    @Transactional(rollbackFor = {Exception.class})
    public Boolean insertOne(RestServiceApplyInfo applyInfo) {

        // The caller must pass a RestDataServiceApply; entity and applyInfo are the same object,
        // so values set on entity are also seen through applyInfo.
        RestDataServiceApply entity = (RestDataServiceApply)applyInfo;

        // Names are derived only when the caller gave none: with serviceIds "a" and extraction ids
        // "a,b", the merged ids [a,b] are each looked up by the application's type, giving names
        // such as "A,B" and the group names in the same order.
        if(StringUtils.isBlank(entity.getServiceNames())){
            List<String> serviceNames = new ArrayList<String>();
            List<String> groupNames = new ArrayList<String>();
            for(String id:getAllApplyServiceIds(entity)) {
                RestServiceInfo serviceInfo = serviceInfoService.getOneById(applyInfo.getType().shortValue(),id);
                serviceNames.add(serviceInfo.getName());
                groupNames.add(serviceInfo.getGroupName());
            }
            entity.setServiceNames(String.join(",",serviceNames));
            entity.setServiceGroupNames(String.join(",",groupNames));

            if(StringUtils.isBlank(entity.getName())){
                // The default name is the joined service names, "&" and the current millis, e.g.
                // "A,B&123".
                entity.setName(String.join(",",serviceNames) + "&" + System.currentTimeMillis());
            }
        }

        entity.setCreateTime(new Date());
        // New applications always start unchecked; getDownloadFileStream later requires a Pass
        // status.
        entity.setCheckStatus(EnumCheckStatus.NotCheck.value);

        // Saving must come first, because the check record and the extraction below both take the
        // id of the saved entity.
        save(entity);

        //新增到审核表中
        RestServiceCheck restServiceCheck = new RestServiceCheck();
        restServiceCheck.setType(applyInfo.getType());
        restServiceCheck.setApplyId(entity.getId());
        // The check record uses the application's id both as its own id and as applyId, which ties
        // exactly one check to each application.
        restServiceCheck.setId(entity.getId());
        checkService.insertOne(restServiceCheck);

        //保存申请的数据提取
        RestDataExtractInfo dataExtract = ((RestDataServiceApply) applyInfo).getExtractInfo();
        if(dataExtract != null){
            // applyInfo is the entity that was just saved, so this is the saved application id.
            dataExtract.setApplyId(applyInfo.getId());

            if(StrUtil.isNotBlank(dataExtract.getServiceIds())){
                // Extraction service ids are resolved as data-type services, and each result is
                // cast to RestDataService to read its table fields.
                List<RestServiceInfo> restServiceInfoList = serviceInfoService.searchByIds(EnumServiceType.Data.value, Arrays.asList(dataExtract.getServiceIds().split(",")));
                List<RestDataService> restDataServiceList = new ArrayList<>();
                restServiceInfoList.forEach(restServiceInfo->{
                    RestDataService restDataService = (RestDataService) restServiceInfo;
                    restDataServiceList.add(restDataService);
                });
                if(ObjectUtil.isNotEmpty(restDataServiceList)){
                    // Table ids and names are joined in the order searchByIds returns them, and
                    // they are set only when at least one service was found.
                    dataExtract.setTableIds(restDataServiceList.stream().map(RestDataService::getTableId).collect(Collectors.joining(",")));
                    dataExtract.setTableNames(restDataServiceList.stream().map(RestDataService::getTableName).collect(Collectors.joining(",")));
                }
            }

            // This runs in the same transaction, so an exception here also rolls back the saved
            // application and its check record.
            dataExtractService.insertOne(dataExtract);
        }
        return true;
    }

    @Override
    public RestServiceApplyInfo getOneById(String id) {
        // Returns null when no application exists, since convertTo passes null through; otherwise
        // it returns the enriched copy.
        return convertTo(restServiceApplyService.getOneById(id));
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public Boolean updateOne(RestServiceApplyInfo id) {
        // The parameter named id is the whole info object; all of its bean properties are copied
        // into a new entity, which is then updated by its id.
        RestDataServiceApply temp = new RestDataServiceApply();
        BeanUtil.copyProperties(id, temp);
        return updateById(temp);
    }

    @Override
    public InputStream getDownloadFileStream(String id,String userId,String mode) throws Exception {

        // The checks run in order, and each one fails with an IllegalAccessException carrying its
        // message, so the first failed condition is the one reported.
        RestServiceApplyInfo restServiceApplyInfo = getOneById(id);
        if(restServiceApplyInfo == null){
            throw new IllegalAccessException("申请不存在！");
        }
        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;

        // userId must be non-null, because equals is called on it.
        if(!userId.equals(dataServiceApply.getUserId())){
            throw new IllegalAccessException("当前用户无此数据下载权限！");
        }

        EnumCheckStatus checkStatus = EnumCheckStatus.getEnumByValue(dataServiceApply.getCheckStatus());

        if(checkStatus != EnumCheckStatus.Pass){
            throw new IllegalAccessException("当前的申请未通过审核！");
        }

        // Access lasts one full day past the service end time: an end time of 0 ms gives a
        // deadline of 86,400,000 ms. A null end time throws.
        long endTime = dataServiceApply.getServiceEndTime().getTime() + 24 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();

        if(currentTime > endTime){
            throw new IllegalAccessException("数据下载时间已超期！");
        }

        RestDataExtractInfo extractInfo = dataServiceApply.getExtractInfo();

        if(extractInfo == null){
            throw new IllegalAccessException("没有申请数据实体！");
        }

        // convertTo attaches a task only when the extraction has a non-blank task id; without a
        // task, the data is reported as still being extracted.
        Task taskInfo = dataServiceApply.getTaskInfo();

        if(taskInfo == null){
            throw new IllegalAccessException("数据还在提取中......！");
        }

        EnumTaskStatus taskStatus = EnumTaskStatus.getEnumByValue(taskInfo.getStatus());

        // Running and Init both mean the extraction is unfinished; Failed is reported separately,
        // and any other status falls through to the download.
        if(taskStatus == EnumTaskStatus.Running || taskStatus == EnumTaskStatus.Init){
            throw new IllegalAccessException("数据还在提取中......！");
        }else if(taskStatus == EnumTaskStatus.Failed){
            throw new IllegalAccessException("数据提取失败，请联系管理员！");
        }else{
            Map<String,Object> map = new HashMap<>();
            // The scheduler identifies the job by UniqueTaskID, set to the task's job id, and the
            // raw HTTP response body stream is handed back to the caller.
            map.put("UniqueTaskID", taskInfo.getJobId());
            return HttpRequest.post(taskService.getTaskScheduleUrl() + EnumDataExtractionUrl.DownloadTask.url).body(JSONObject.toJSONString(map)).execute().bodyStream();
        }
    }



    @Override
    public List<Object> searchApplyDetails(String id) throws Exception {
        // A missing application yields an empty list rather than an error.
        RestServiceApplyInfo restServiceApplyInfo = getOneById(id);
        if(restServiceApplyInfo == null){
            return new ArrayList<>();
        }

        List<Object> objects = new ArrayList<>();

        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;
        List<String> idLst = getAllApplyServiceIds(dataServiceApply);
        // Interface and data service ids are looked up in one query; the order of idLst also
        // indexes the region limits below.
        List<RestServiceInfo> listRestService = serviceInfoService.searchByIds(dataServiceApply.getType().shortValue(), idLst);
        List<String> applyHttpServiceIds = getApplyHttpServiceIds(dataServiceApply);
        List<String> applyDataServiceIds = getApplyDataServiceIds(dataServiceApply);
        // The region limit codes and names are comma lists that run parallel to idLst.
        List<String> xzqLimits=getxzqList(restServiceApplyInfo.getXzqLimit());
        List<String> xzqLimitNames=getxzqList(restServiceApplyInfo.getXzqLimitName());

        // Only interface service ids produce entries, and ids with no matching service are
        // skipped.
        for(String applyHttpServiceId:applyHttpServiceIds){
            RestServiceInfo restService = listRestService.stream().filter(f->applyHttpServiceId.equals(f.getId())).findFirst().orElse(null);
            if(restService == null){
                continue;
            }
            RestDataService dataService = (RestDataService) restService;

            // url is left empty here; the proxy URL is set separately from the token below.
            RestServiceProxy proxy = RestServiceProxy.builder()
                    .id(restService.getId())
                    .name(restService.getName())
                    .group(restService.getGroupName())
                    .year(dataService.getYear())
                    .xmax(dataService.getXmax())
                    .xmin(dataService.getXmin())
                    .ymax(dataService.getYmax())
                    .ymin(dataService.getYmin())
                    .url("")
                    .desc(dataService.getDesc())
                    .xzqName(dataService.getXzqName())
                    .xzq(dataService.getXzq())
                    .build();

            // The token must match both this service and this application; with several tokens
            // only the first one's proxy URL is used, and with none the proxy URL stays unset.
            QueryWrapper<RestServiceToken> tokenWrapper = new QueryWrapper<>();
            tokenWrapper.lambda().eq(RestServiceToken::getServiceId,restService.getId())
                    .eq(RestServiceToken::getApplyId, id);
            List<RestServiceToken> restServiceTokenList = restServiceTokenService.list(tokenWrapper);
            if(!restServiceTokenList.isEmpty()){
                proxy.setProxyUrl(restServiceProxyAuthorizeService.queryProxyUrl(restServiceTokenList.get(0).getToken()));
            }
            List<Integer> items = new ArrayList<>();
            // HTTP is always added, since the loop runs over interface ids; Data is added when the
            // same id is also an extraction id, so ids "a" with extraction "a" give [HTTP, Data].
            if(applyHttpServiceIds.stream().filter(f->f.equals(restService.getId())).count()!=0){
                items.add(EnumApplyType.HTTP.value);
            }
            if(applyDataServiceIds.stream().filter(f->f.equals(restService.getId())).count()!=0){
                items.add(EnumApplyType.Data.value);
            }
            // For example, serviceIds "a,b" and extraction ids "b,c" give idLst [a,b,c], so an
            // xzqLimit of "r1,r2,r3" assigns r2 to service b.
            if (xzqLimits.size()>0){
                String serviceId = restService.getId();
                int index = idLst.indexOf(serviceId);
                proxy.setXzqLimit(xzqLimits.get(index));
                proxy.setXzqLimitName(xzqLimitNames.get(index));
            }
            proxy.setApplyItems(items);
            objects.add(proxy);
        }

        return objects;

    }

    @Override
    public void setDownloadStatusByApplyId(String applyId, Integer status) {

    }
    
    /**
     * Blank input gives an empty list; otherwise the string is split on commas, which keeps empty
     * pieces between commas but drops trailing empty ones.
     */
    private List<String> getxzqList(String params){
        List<String> list=new ArrayList<>();
       if (StringUtils.isNotBlank(params)){
           list = Arrays.asList(params.split(","));
       }
       return list;
    }

    /**
     * Copies the paging metadata unchanged and converts the records one by one.
     */
    private IPage<RestServiceApplyInfo> convertTo(IPage<RestServiceApply> srcPage){
        IPage<RestServiceApplyInfo> tarPage = new Page<RestServiceApplyInfo>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceApplyInfo> convertTo(List<RestServiceApply> srcLst){
        List<RestServiceApplyInfo> result = new ArrayList<RestServiceApplyInfo>();
        for(RestServiceApply restServiceApply:srcLst){
            result.add(convertTo(restServiceApply));
        }
        return result;
    }

    private RestServiceApplyInfo convertTo(RestServiceApplyInfo src){
        // A null source passes through as null, so getOneById returns null for a missing
        // application.
        if(src == null) return null;

        RestDataServiceApply temp = new RestDataServiceApply();
        BeanUtil.copyProperties(src, temp);

        RestDataExtractInfo extractInfo = dataExtractService.getOneByApplyId(src.getId());
        temp.setExtractInfo(extractInfo);
        // The task is loaded only when the extraction has a non-blank task id;
        // getDownloadFileStream relies on this to tell "not started" apart from a task status.
        if(extractInfo != null && !StringUtils.isBlank(extractInfo.getTaskId())){
            temp.setTaskInfo(taskService.getById(extractInfo.getTaskId()));
        }

        List<String> years = new ArrayList<>();
        List<RestServiceInfo> serviceInfos  = null;
        List<String> serviceIds  = getAllApplyServiceIds(temp);

        // Each service is cast to RestDataService, and the years are joined in the order the
        // services are returned.
        serviceInfos = serviceInfoService.searchByIds(src.getType().shortValue(), serviceIds);
        for(RestServiceInfo serviceInfo : serviceInfos){
            RestDataService dataServiceInfo = (RestDataService) serviceInfo;
            years.add(dataServiceInfo.getYear());
        }
        temp.setServiceYears(String.join(",",years));
        return temp;
    }

    /**
     * Interface service ids come from the application's own serviceIds; a null application or
     * blank ids give an empty list.
     */
    private List<String> getApplyHttpServiceIds(RestDataServiceApply dataApplyInfo){
        if (dataApplyInfo != null && !StringUtils.isBlank(dataApplyInfo.getServiceIds())) {
            return Arrays.stream(dataApplyInfo.getServiceIds().split(",")).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Data service ids come from the extraction info's serviceIds; a missing extraction or blank
     * ids give an empty list.
     */
    private List<String> getApplyDataServiceIds(RestDataServiceApply dataApplyInfo){
        if (dataApplyInfo != null && dataApplyInfo.getExtractInfo() != null && !StringUtils.isBlank(dataApplyInfo.getExtractInfo().getServiceIds())) {
            return Arrays.asList(dataApplyInfo.getExtractInfo().getServiceIds().split(",").clone());
        }
        return new ArrayList<>();
    }

    /**
     *  合并接口服务ID和数据服务ID
     */
    private List<String> getAllApplyServiceIds(RestDataServiceApply dataApplyInfo){
        // Interface ids come first, then data ids, with duplicates removed at their first
        // position: "a,b" and "b,c" give [a,b,c].
        List<String> applyHttpServiceIds = getApplyHttpServiceIds(dataApplyInfo);//接口服务ID
        List<String> applyDataServiceIds= getApplyDataServiceIds(dataApplyInfo);//数据服务ID
        applyDataServiceIds.forEach(f->applyHttpServiceIds.add(f));
        return applyHttpServiceIds.stream().distinct().collect(Collectors.toList());
    }
}
