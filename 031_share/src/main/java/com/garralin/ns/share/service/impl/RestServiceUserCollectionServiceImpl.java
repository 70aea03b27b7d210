/*
 * Stores user-to-service collection rows and answers whether a user has collected a service.
 * saveOrUpdate adds or removes the row for a user and service pair depending on a flag. It checks
 * isCollected first so repeated calls neither duplicate rows nor fail. setWeightAndVisit adds one
 * to a service's visit count through UnityServiceInfoServiceImpl and adds weight to its hot tags.
 * Counting per user, type and catalog is delegated to the mapper.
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

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceUserCollectionServiceImpl extends ServiceImpl<RestServiceUserCollectionMapper, RestServiceUserCollection> implements IRestServiceUserCollectionService {

    @Autowired
    private UnityServiceInfoServiceImpl unityServiceInfoService;

    @Autowired
    private IRestServiceHotTagService restServiceHotTagService;
    /**
     * If duplicate rows exist for the pair, getOne throws instead of returning true.
     */
    @Override
    public Boolean isCollected(String useId, String serviceId) {
        QueryWrapper<RestServiceUserCollection> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceUserCollection::getServiceId, serviceId)
                .eq(RestServiceUserCollection::getUserId,useId);
        if (this.getOne(wrapper) != null)
            return true;
        else
           return false;

    }

    /**
     * A flag of 1 adds a row only when none exists, 0 removes rows only when one exists, and any
     * other value changes nothing; the result is always true.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean saveOrUpdate(String userId, int type, String serviceId, Integer isCollected) {
        //收藏
        if (isCollected == 1 && !isCollected(userId, serviceId)) {
            RestServiceUserCollection restServiceUserCollection = new RestServiceUserCollection();
            restServiceUserCollection.setUserId(userId);
            restServiceUserCollection.setServiceId(serviceId);
            restServiceUserCollection.setType(type);
            // The new object has no id, so saveOrUpdate inserts it.
            this.saveOrUpdate(restServiceUserCollection);
        }

        // The wrapper matches every row for the pair, so duplicates are removed as well.
        if (isCollected == 0 && isCollected(userId, serviceId)) {
            QueryWrapper<RestServiceUserCollection> wrapper = new QueryWrapper<>();
            wrapper.lambda().eq(RestServiceUserCollection::getServiceId, serviceId)
                    .eq(RestServiceUserCollection::getUserId,userId);
            this.remove(wrapper);
        }
        return true;
    }

    private void setWeightAndVisit(int type ,String serviceId){
        try{
            List<String> labelIds = new ArrayList<>();
            // The service is loaded by type and id so its count and label ids can be updated.
            RestServiceInfo serviceInfo = unityServiceInfoService.getOneById(type,serviceId);

            // A null count is treated as 0 before adding one.
            serviceInfo.setCount((serviceInfo.getCount()==null?0:serviceInfo.getCount())+1);
            unityServiceInfoService.updateOne(serviceInfo);
            String idsStr = serviceInfo.getLabelIds();
            if(StringUtils.isBlank(idsStr)) return ;
            // The label string is split on commas as is, so spaces and duplicate ids pass straight
            // to addWeight.
            labelIds = Arrays.stream(idsStr.split(",")).collect(Collectors.toList());
            if(labelIds == null || labelIds.stream().count() ==0 ) return ;
            //权重+1
            restServiceHotTagService.addWeight(labelIds);
        }catch (Exception ex){
            // Checked exceptions from updateOne are rethrown unchecked with only their message;
            // the original cause and stack trace are dropped.
            throw new RuntimeException(ex.getMessage());
        }

    }

    @Override
    public Integer getCount(String userId,Integer type,String catalogId) {
        // Counting is entirely in the mapper query for this user, type and catalog id.
        return baseMapper.getCountByTypeAndCatalogId(userId,type,catalogId);
    }

}
