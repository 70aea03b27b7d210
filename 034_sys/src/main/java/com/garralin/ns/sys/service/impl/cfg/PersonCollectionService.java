/*
 * Manages a user's collected data-classification entries: saving one record per classification id,
 * deleting by record id with an owner check, deleting by user and a comma-separated id string
 * while clearing related weights, and looking records up and resolving them to DataClassify
 * entities. Each query builds a QuerySpecification from a filter string. getDataClassifyListByIds
 * turns the matched collection records into a second IN filter on classification ids, so every
 * read returns classifications rather than collection records.
 */
package com.garralin.ns.sys.service.impl.cfg;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.cfg.DataClassifyRepository;
import com.garralin.ns.sys.dao.cfg.PersonCollectionRepository;
import com.garralin.ns.sys.domain.cfg.DataClassify;
import com.garralin.ns.sys.domain.cfg.PersonCollection;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rollback on Exception matters because these methods throw checked Exception, which would
 * otherwise not roll back the transaction.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class PersonCollectionService {

    @Resource
    PersonCollectionRepository personCollectionRepository;

    @Resource
    DataClassifyRepository dataClassifyRepository;

    @Autowired
    DataClassifyService dataClassifyService;

    @Autowired
    DataClassifyHotTagsService dataClassifyHotTagsService;

    @Autowired
    HotTagsService hotTagsService;

    /**
     * 为用户的每个数据分类ID保存一条记录
     **/
    public void savePersonCollection(SysUser user, List<String> dataClassifyIds, Integer type) throws Exception{
        // Only a null list is rejected; an empty list saves nothing, and duplicate ids are each
        // saved as a separate record.
        if (ObjectUtil.isNull(dataClassifyIds)){
            throw new Exception("收藏数据不存在，请确认！");
        }

        for (String id : dataClassifyIds){
            PersonCollection personCollection = new PersonCollection();
            personCollection.setDataClassifyId(id);
            personCollection.setUsrId(user.getId());
            personCollection.setUserName(user.getUsername());
            personCollection.setCreateTime(new Date());
            personCollection.setType(type);
            personCollectionRepository.save(personCollection);
        }
    }

    public void deletePersonCollection(String userId, String id) throws Exception{
        // The record must exist and belong to userId; a record owned by someone else gets the same
        // error as a missing one, so nothing is deleted.
        if (StringUtils.isBlank(id) || personCollectionRepository.findById(id).filter(p -> userId.equals(p.getUsrId())).isEmpty()){
            throw new Exception("数据ID不存在，请联系管理员！");
        }
        personCollectionRepository.deleteById(id);
    }

    public void deletePersonCollectionByIds(String userId,String dataClassifyId) throws Exception{
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(dataClassifyId)){
            throw new Exception("数据ID或用户不存在，请联系管理员！");
        }
        // The raw comma-separated string goes to the repository unchanged; it is split only for
        // the weight updates that follow.
        personCollectionRepository.deletePersonCollectionByIds(userId,dataClassifyId);

        // For example "a,b" becomes [a, b]; split also drops trailing empty parts, so "a,b," gives
        // the same list.
        List<String> ids = Arrays.asList(dataClassifyId.split(","));
        dataClassifyService.deleteDataClassifyWeight(ids);

        // The hot tags are looked up from the classification ids after the collection rows are
        // gone, and their weights are then cleared.
        List<String> hotTagsIdList = dataClassifyHotTagsService.getHotTagsIdListByDataClassifyIds(ids);
        hotTagsService.deleteHotTagsWeight(hotTagsIdList);
    }


    public Map<String, Object> searchPersonCollectionPage(String filterParam, String sortParam, int start, int limit) {
        // start is a zero-based page index, not a row offset: start=2 with limit=10 asks for
        // records 20 to 29.
        Page<PersonCollection> results = personCollectionRepository.findAll(
                new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        Map<String, Object> map = new HashMap<>();
        List<PersonCollection> personCollections = results.getContent();

        // A page past the end has no rows and still reports the real total.
        if (personCollections!=null && personCollections.size()>0){
            map.put("total", results.getTotalElements());
            // The total counts collection records, but the rows come from a separate IN query on
            // classification ids, so records sharing one classification yield a single row and
            // sortParam is not applied to them.
            List<DataClassify> dataClassifies = getDataClassifyListByIds(personCollections);
            map.put("rows", dataClassifies);
            return map;
        }

        map.put("total", results.getTotalElements());
        map.put("rows", new ArrayList<>());
        return map;
    }

    /**
     * @descrip 无分页
     **/
    public List<DataClassify> searchPersonCollectionList(String filterParam, String sortParam) {
        List<PersonCollection> PersonCollectionList = personCollectionRepository.findAll(
                new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));

        if (PersonCollectionList!=null && PersonCollectionList.size()>0){
            List<DataClassify> dataClassifies = getDataClassifyListByIds(PersonCollectionList);
            return dataClassifies;
        }
        return new ArrayList<>();
    }

    /**
     * 单个查询
     * @return DataClassify
     */
    public DataClassify searchPersonCollectionOne(String filterParam) {
        PersonCollection personCollection = personCollectionRepository.findOne(
                new QuerySpecification(filterParam)).orElse(null);

        if (ObjectUtil.isNull(personCollection)){
            // With no match an empty DataClassify is returned, but a record whose classification
            // no longer exists still yields null below.
            return new DataClassify();
        }
        String dataClassifyId = personCollection.getDataClassifyId();
        DataClassify dataClassify =
                dataClassifyRepository.findById(dataClassifyId).orElse(null);
        return dataClassify;
    }


    public List<DataClassify> getDataClassifyListByIds(List<PersonCollection> personCollections) {
        if (personCollections!=null && personCollections.size()>0){
            StringBuffer stringBuffer = new StringBuffer();
            for (PersonCollection personCollection : personCollections){
                // Each id is followed by a comma, so ids x and y give the filter "Q_id_S_IN=x,y,".
                stringBuffer.append(personCollection.getDataClassifyId()+",");
            }
            String filterParam = "Q_id_S_IN=" + stringBuffer;
            List<DataClassify> dataClassifies = dataClassifyRepository.findAll(new QuerySpecification(filterParam));
            return dataClassifies;
        }
        return new ArrayList<>();
    }
}
