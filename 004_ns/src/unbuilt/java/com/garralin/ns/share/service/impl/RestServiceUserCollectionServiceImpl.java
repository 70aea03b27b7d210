/*
 * Records which users have collected which services, and answers whether a given user has
 * collected a service. The save method decides from an explicit 1-or-0 flag whether to insert or
 * delete the user/service pair, checking first so that no duplicate row is created. A private
 * helper raises a service's visit count through the unified service-info service and passes the
 * service's label ids to the hot-tag service. Counting is delegated to a mapper query filtered by
 * user, type and catalog.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceUserCollection;
import com.garralin.ns.share.mapper.RestServiceUserCollectionMapper;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceUserCollectionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceUserCollectionServiceImpl extends ServiceImpl<RestServiceUserCollectionMapper, RestServiceUserCollection> implements IRestServiceUserCollectionService {
    @Autowired
    private UnityServiceInfoServiceImpl unityServiceInfoService;
    @Autowired
    private IRestServiceHotTagService restServiceHotTagService;

    @Override
    public Boolean isCollected(String useId, String serviceId) {
        QueryWrapper<RestServiceUserCollection> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceUserCollection::getServiceId,serviceId).eq(RestServiceUserCollection::getUserId,useId);
        if(getOne(wrapper)!=null){
            return true;
        }
        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean saveOrUpdate(String userId,int type,String serviceId, Integer isCollected) {
        if(isCollected==1 && !isCollected(userId,serviceId)){
            RestServiceUserCollection restServiceUserCollection = new RestServiceUserCollection();
            restServiceUserCollection.setUserId(userId);
            restServiceUserCollection.setServiceId(serviceId);
            restServiceUserCollection.setType(type);
            // Calls the inherited entity save, not this method, since the argument is a collection
            // entity.
            saveOrUpdate(restServiceUserCollection);
        }

        if(isCollected==0 && isCollected(userId,serviceId)){
            QueryWrapper<RestServiceUserCollection> wrapper = new QueryWrapper<>();
            wrapper.lambda().eq(RestServiceUserCollection::getServiceId,serviceId).eq(RestServiceUserCollection::getUserId,userId);
            remove(wrapper);
        }

        return true;
    }

    /**
     * 设置标签的热度和服务的访问量
     */
    private void setWeightAndVisit(int type, String serviceId) {
       try{

           List<String> labelIds = new ArrayList<>();
           RestServiceInfo serviceInfo = unityServiceInfoService.getOneById(type, serviceId);
           serviceInfo.setCount((serviceInfo.getCount() == null ? 0 : serviceInfo.getCount()) + 1);
           unityServiceInfoService.updateOne(serviceInfo);

           String idsStr = serviceInfo.getLabelIds();
           if (StringUtils.isBlank(idsStr)) {
               return;
           }
           labelIds = Arrays.stream((idsStr).split(",")).collect(Collectors.toList());
           if (labelIds == null || labelIds.stream().count() == 0) {
               return;
           }
           restServiceHotTagService.addWeight(labelIds);
       }
       catch (Exception ex){
           // Checked exceptions from the update are rethrown unchecked, keeping only the message
           // text.
           throw new RuntimeException(ex.getMessage());
       }
    }

    @Override
    public Integer getCount(String userId, Integer type, String catalogId) {

        return baseMapper.getCountByTypeAndCatalogId(userId,type,catalogId);
    }
}
