/*
 * Keeps a user's favourites as PersonCollection rows, each holding a user, a type and a target id,
 * and reads them back as a page of AnalysisService records. A search first loads the user's
 * collection rows of the requested type. It then pages over the AnalysisService rows whose id is
 * among the collected target ids, so paging applies to the services and not to the collection
 * rows. Saving writes one row per requested id inside a transaction, and for type 3 it also passes
 * the matching services to addAnalysisWeight. Deleting removes the rows that match the user, the
 * type and the id list.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.AnalysisService;
import com.garralin.ns.onemap.entity.PersonCollection;
import com.garralin.ns.onemap.mapper.AnalysisServiceMapper;
import com.garralin.ns.onemap.mapper.PersonCollectionMapper;
import com.garralin.ns.onemap.service.AnalysisServiceService;
import com.garralin.ns.onemap.service.PersonCollectionService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PersonCollectionServiceImpl extends ServiceImpl<PersonCollectionMapper, PersonCollection> implements PersonCollectionService {

    /**
     * Serves the direct collection queries and deletes; saveBatch comes from ServiceImpl.
     */
    @Resource
    private PersonCollectionMapper personCollectionMapper;
    @Resource
    private AnalysisServiceMapper analysisServiceMapper;
    @Resource
    private AnalysisServiceService analysisServiceService;


    /**
     * @Description 分析工具搜索
     */
    @Override
    public IPage<AnalysisService> searchAnalysisServicePageByPersonCollection(BizRequestParamDTO bizRequestParamDTO){
        // A missing page number, a missing page size or a blank user id returns an empty Page
        // instead of an error; the type is not checked here.
        if(ObjectUtil.isNull(bizRequestParamDTO.getPage())||
                ObjectUtil.isNull(bizRequestParamDTO.getRows())||
                (StrUtil.isBlank(bizRequestParamDTO.getUserId()))){
            return new Page<AnalysisService>();
        }
        QueryWrapper<PersonCollection> personCollectionQueryWrapper=new QueryWrapper<>();
        personCollectionQueryWrapper.lambda().eq(PersonCollection::getType, bizRequestParamDTO.getType()).
                eq(PersonCollection::getUserId, bizRequestParamDTO.getUserId());
        List<PersonCollection> personCollectionList=personCollectionMapper.selectList(personCollectionQueryWrapper);
        // A user with no collected items of this type gets an empty page without any
        // AnalysisService query, and the in() condition below never receives an empty list.
        if(CollectionUtil.isEmpty(personCollectionList)){
            return new Page<AnalysisService>();
        }
        // dataClassifyId holds the collected target id, and here it is read as an AnalysisService
        // id; a repeated id is harmless inside an IN list.
        List<String> analysisServiceIdList = personCollectionList.stream().map(personCollection -> personCollection.getDataClassifyId()).collect(Collectors.toList());
        QueryWrapper<AnalysisService> analysisServiceQueryWrapper=new QueryWrapper<>();
        analysisServiceQueryWrapper.lambda().in(AnalysisService::getId,analysisServiceIdList);
        // Page takes a 1-based current page and a size, so page 2 with rows 10 returns the 11th to
        // 20th matched services.
        Page<AnalysisService> analysisServicePage=new Page<>(bizRequestParamDTO.getPage().intValue(), bizRequestParamDTO.getRows().intValue());
        IPage<AnalysisService> AnalysisServiceIPage=analysisServiceMapper.selectPage(analysisServicePage, analysisServiceQueryWrapper);
        return AnalysisServiceIPage;
    }

    /**
     * @Description 收藏
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void savePersonCollection(SysUser sysUser,BizRequestParamDTO bizRequestParamDTO){
        // idList is used without a check, so the caller must supply it.
        List<String> idList=bizRequestParamDTO.getIdList();
        List<PersonCollection> personCollections =new ArrayList<>();
        idList.forEach(s->{
            PersonCollection personCollection =new PersonCollection();
            personCollection.setDataClassifyId(s);
            personCollection.setUserId(sysUser.getId());
            personCollection.setUserName(sysUser.getUsername());
            personCollection.setCreateTime(new Date());
            personCollection.setType(bizRequestParamDTO.getType());
            personCollections.add(personCollection);
        });
        // All rows are inserted in one batch; because of rollbackFor Exception, a failure in the
        // weight step below also undoes these inserts.
        saveBatch(personCollections);
        // Only when type equals 3 are the same ids looked up as AnalysisService ids and handed to
        // addAnalysisWeight; an id with no matching service is simply absent from that list.
        if(bizRequestParamDTO.getType()==3){
            QueryWrapper<AnalysisService> analysisServiceQueryWrapper=new QueryWrapper<>();
            analysisServiceQueryWrapper.lambda().in(AnalysisService::getId,idList);
            List<AnalysisService> analysisServices=analysisServiceService.list(analysisServiceQueryWrapper);
            analysisServiceService.addAnalysisWeight(analysisServices);
        }
    }

    /**
     * @Description 取消收藏
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deletePersonCollection(BizRequestParamDTO bizRequestParamDTO){
        List<String> idList=bizRequestParamDTO.getIdList();
        // The delete runs only when the user id, a non-empty id list and a type are all present;
        // otherwise the call does nothing and reports nothing. Here the user comes from the
        // request DTO, while saving takes it from SysUser.
        if(StrUtil.isNotBlank(bizRequestParamDTO.getUserId())&&
                CollectionUtil.isNotEmpty(idList)&&
                ObjectUtil.isNotEmpty(bizRequestParamDTO.getType())){
            // The update wrapper serves only as the WHERE condition for delete; it sets no
            // columns.
            LambdaUpdateWrapper<PersonCollection> personCollectionLambdaUpdateWrapper=new LambdaUpdateWrapper<>();
            personCollectionLambdaUpdateWrapper.eq(PersonCollection::getUserId, bizRequestParamDTO.getUserId()).
                    eq(PersonCollection::getType, bizRequestParamDTO.getType()).
                    in(PersonCollection::getDataClassifyId, idList);
            personCollectionMapper.delete(personCollectionLambdaUpdateWrapper);
        }
    }
}
