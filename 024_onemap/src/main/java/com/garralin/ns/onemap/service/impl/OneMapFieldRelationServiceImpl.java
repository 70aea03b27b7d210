/*
 * Reads and maintains field relations, which link a table field of an item to analysis fields in
 * up to four slots (yzfx, sjcx, hztj, lshs) and to an optional vec item field. getQueryBatch loads
 * relations from a query string and rewrites their stored ids into field names, types and aliases
 * for display. updates writes one relation, found by table field name and item id, after clearing
 * the flags that must stay unique within the item. queryField builds DTOs for one analysis type
 * code. Each DTO carries either an "a"-prefixed analysis id with type "1" or an item field id with
 * type "0", and these match the two branches of the analysis service's updateFields.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.common.support.query.MyBatisQueryMapperUtil;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapFieldRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.dto.catalog.AnalysFieldDTO;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;
import com.garralin.ns.onemap.entity.OneMapFieldRelation;
import com.garralin.ns.onemap.mapper.OneMapFieldRelationMapper;
import com.garralin.ns.onemap.service.OneMapFieldAnalysService;
import com.garralin.ns.onemap.service.OneMapFieldRelationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OneMapFieldRelationServiceImpl extends ServiceImpl<OneMapFieldRelationMapper, OneMapFieldRelation> implements OneMapFieldRelationService {

    /**
     * Resolves the analysis field ids held in a relation's four slots.
     */
    @Autowired
    OneMapFieldAnalysService analysService;

    @Autowired
    OneMapFieldRelationMapper relationMapper;

    @Resource
    OneMapFieldRepository fieldRepository;

    @Resource
    OneMapAnalysisRepository analysisRepository;

    @Resource
    private MyBatisQueryMapperUtil myBatisQueryMapperUtil;

    @Override
    public List<OneMapFieldRelation> getQueryBatch(String params) throws Exception {
        // The query text is turned into a QueryWrapper by the shared utility. The listed entities
        // are then rewritten in place, so the caller gets display values, not stored ids.
        QueryWrapper queryWrapper = myBatisQueryMapperUtil.queryMapper(params,OneMapFieldRelation.class);
        List<OneMapFieldRelation> list = this.list(queryWrapper);
        // Each row can cost up to six extra lookups: four analysis fields, the vec field and the
        // table field.
        for (OneMapFieldRelation relation : list) {
            // The yzfx slot sets type and alias unconditionally. The later slots fill them only
            // while the type is still empty. Example: yzfx not found and sjcx found with type
            // "number" gives "number", and hztj and lshs then leave type and alias alone.
            OneMapFieldAnalys yzfx = analysService.getById(relation.getYzfxFid());
            if (ObjectUtil.isNotEmpty(yzfx)){
                relation.setYzfxFid(yzfx.getField());
                relation.setType(yzfx.getFieldType());//如果存在分析的字段，那么类型字段要变成分析字段的类型
                relation.setAlias(yzfx.getAlias());
            }
            OneMapFieldAnalys sjcx = analysService.getById(relation.getSjcxFid());
            if (ObjectUtil.isNotEmpty(sjcx)){
                relation.setSjcxFid(sjcx.getField());
                if(StringUtils.isEmpty(relation.getType())) {
                    relation.setType(sjcx.getFieldType());
                    relation.setAlias(sjcx.getAlias());
                }
            }
            OneMapFieldAnalys hztj = analysService.getById(relation.getHztjFid());
            if (ObjectUtil.isNotEmpty(hztj)){
                relation.setHztjFid(hztj.getField());
                if(StringUtils.isEmpty(relation.getType())) {
                    relation.setType(hztj.getFieldType());
                    relation.setAlias(hztj.getAlias());
                }
            }
            OneMapFieldAnalys lshs = analysService.getById(relation.getLshsFid());
            if (ObjectUtil.isNotEmpty(lshs)){
                relation.setLshsFid(lshs.getField());
                if(StringUtils.isEmpty(relation.getType())) {
                    relation.setType(lshs.getFieldType());
                    relation.setAlias(lshs.getAlias());
                }
            }

            // vec holds an item field id and is replaced by that field's name; an unknown id stays
            // as it is.
            String vecId = relation.getVec();
            if(StringUtils.isNotEmpty(vecId)){
                Optional<OneMapItemFields> one3 = fieldRepository.findById(vecId);
                if(one3.isPresent()) {
                    relation.setVec(one3.get().getName());
                }
            }
            // This runs last, so the table field's alias wins when that field exists. A relidType of "String" or
            // "string" gives "string", any other non-empty value gives "number", and an empty one
            // keeps the earlier type.
            if(StringUtils.isNotEmpty(relation.getTableFieldName())){
                // Only item fields of type 1, found by name under this item, take part.
                OneMapItemFields one4 = fieldRepository.findOneMapItemFieldsByNameAndPidAndType(relation.getTableFieldName(), relation.getItemId(),1);
                if(one4 != null && StringUtils.isNotEmpty(one4.getRelidType())) {
                    if("String".equals(one4.getRelidType()) || "string".equals(one4.getRelidType())){
                        relation.setType("string");
                    }else{
                        relation.setType("number");
                    }
                }
                if(one4 != null) relation.setAlias(one4.getAliases());
            }
        }
        return list;
    }

    @Override
    public List<String> getRegion(String itemId) throws Exception {
        // Returns the table field names of the item's rows flagged with region 1, in the order the
        // database returns them.
        LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(OneMapFieldRelation::getItemId,itemId).eq(OneMapFieldRelation::getRegion,1);
        List<OneMapFieldRelation> list = relationMapper.selectList(wrapper);
        List<String> names = list.stream().map(map -> {
            String s = map.getTableFieldName();
            return s;
        }).collect(Collectors.toList());
        return names;
    }
    @Override
    public void updates(OneMapFieldRelation oneMapFieldRelation){
        // With region 1, every row of the item is reset to 0 first, and the final update then sets
        // 1 on the matching row. This order leaves that row as the item's only region row.
        if(oneMapFieldRelation.getRegion() != null && oneMapFieldRelation.getRegion() == 1){
            LambdaUpdateWrapper<OneMapFieldRelation> wrappers = Wrappers.lambdaUpdate();
            wrappers.eq(OneMapFieldRelation::getItemId,oneMapFieldRelation.getItemId())
                    .set(OneMapFieldRelation::getRegion,0);
            this.update(wrappers);
        }else if (StringUtils.isNotEmpty(oneMapFieldRelation.getVec())){
            LambdaUpdateWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaUpdate();
            wrapper.eq(OneMapFieldRelation::getItemId,oneMapFieldRelation.getItemId())
                    .eq(OneMapFieldRelation::getVec,oneMapFieldRelation.getVec())
                    .set(OneMapFieldRelation::getVec, null);
            this.update(wrapper);
        }
        // The row is matched by table field name and item id, not by primary key. Under the
        // default MyBatis-Plus update strategy, null properties of the argument are not written.
        LambdaUpdateWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaUpdate();
        wrapper.eq(OneMapFieldRelation::getTableFieldName,oneMapFieldRelation.getTableFieldName())
                .eq(OneMapFieldRelation::getItemId,oneMapFieldRelation.getItemId());
        this.update(oneMapFieldRelation, wrapper);
    }

    @Override
    public List<AnalysFieldDTO> queryField(String id, String type) {
        List<AnalysFieldDTO> analysFieldDTOS = new ArrayList<>();
        List<OneMapFieldRelation> list = new ArrayList<>();
        // An unrecognised type code leaves the list empty, so an empty result is returned.
        if("111".equals(type)){//关系
            LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(OneMapFieldRelation::getItemId,id)
                    .isNotNull(OneMapFieldRelation::getYzfxFid);
            list =this.list(wrapper);
        }
        if("112".equals(type)){//历史回顾分析
            LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(OneMapFieldRelation::getItemId,id)
                    .isNotNull(OneMapFieldRelation::getSjcxFid);
            list =this.list(wrapper);
        }
        if("113".equals(type)){//年度汇总
            // Code 113 lists relations only when the item has an analysis record of this type with
            // a non-empty key; otherwise the result is empty.
            OneMapItemAnalysis one = analysisRepository.findByItemIdAndType(id,type);
            if(one != null && StringUtils.isNotEmpty(one.getKey())){
                LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(OneMapFieldRelation::getItemId,id)
                        .isNotNull(OneMapFieldRelation::getSjcxFid);
                list =this.list(wrapper);
            }
        }
        if("114".equals(type) || "115".equals(type)){ //统计
            // Codes 114 and 115 need the same kind of keyed analysis record but select rows whose
            // yzfx slot is set.
            OneMapItemAnalysis one = analysisRepository.findByItemIdAndType(id,type);
            if(one != null && StringUtils.isNotEmpty(one.getKey())){
                LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(OneMapFieldRelation::getItemId,id)
                        .isNotNull(OneMapFieldRelation::getYzfxFid);
                list =this.list(wrapper);
            }
        }
        for (OneMapFieldRelation relation : list) {
            AnalysFieldDTO analysFieldDTO = new AnalysFieldDTO();
            String fid = getFieldId(relation);
            // The analysis field is found by its f_id column, not its primary key; relations
            // without a matching field are skipped.
            OneMapFieldAnalys analys = analysService.getOne((Wrapper) new QueryWrapper().eq("f_id",fid));
            if(analys == null) continue;
            // Example: analysis id 42 gives DTO id "a42" with type "1", which updateFields strips
            // back to "42".
            analysFieldDTO.setId("a"+analys.getId());
            analysFieldDTO.setName(relation.getTableFieldName());
            analysFieldDTO.setReturnName(analys.getField());
            analysFieldDTO.setAlias(analys.getAlias());
            analysFieldDTO.setType("1");
            OneMapItemFields itemFields = fieldRepository.findOneMapItemFieldsByNameAndPidAndType(relation.getTableFieldName(),relation.getItemId(),1);
            // When the table field also exists as an item field of type 1, the DTO switches to
            // that field's id and alias with type "0", so an alias edit goes to the repository.
            // returnName still holds the analysis field.
            if(itemFields != null && relation.getTableFieldName().equals(itemFields.getName())){
                analysFieldDTO.setId(itemFields.getId());
                analysFieldDTO.setAlias(itemFields.getAliases());
                analysFieldDTO.setType("0");
            }
            analysFieldDTOS.add(analysFieldDTO);
        }
        return analysFieldDTOS;
    }

    private String getFieldId(OneMapFieldRelation relation){
        // Slots are tried in the order yzfx, sjcx, hztj, lshs, and the first non-empty one wins;
        // with none set the result is "".
        if(StringUtils.isNotEmpty(relation.getYzfxFid()))
            return relation.getYzfxFid();
        if(StringUtils.isNotEmpty(relation.getSjcxFid()))
            return relation.getSjcxFid();
        if(StringUtils.isNotEmpty(relation.getHztjFid()))
            return relation.getHztjFid();
        if(StringUtils.isNotEmpty(relation.getLshsFid()))
            return relation.getLshsFid();
        return "";
    }
}
