/*
 * Stores service groups through MyBatis-Plus and offers name checks, inserts, clearing of image
 * fields and a name-filtered listing. The listing reads groups through
 * UnityServiceInfoServiceImpl.getAllGroups rather than this service's own table query, then
 * narrows them in memory. Image removal loads the row, blanks both URL fields of one image kind
 * and writes the row back.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.mapper.RestServiceGroupMapper;
import com.garralin.ns.share.service.IRestServiceGroupService;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务分类表 服务实现类
 * </p>
 *
 */
@Service
public class RestServiceGroupServiceImpl extends ServiceImpl<RestServiceGroupMapper, RestServiceGroup> implements IRestServiceGroupService {

    @Autowired
    private UnityServiceInfoServiceImpl unityServiceInfoService;

    @Override
    public Boolean checkNameExsits(int type, String name) {
        QueryWrapper<RestServiceGroup> groupQueryWrapper = new QueryWrapper<>();
        groupQueryWrapper.lambda()
                .eq(RestServiceGroup::getType, type)
                .eq(RestServiceGroup::getName, name);

        // As with getOne elsewhere, a single match gives true and none gives false; the name
        // counts only within the given type.
        RestServiceGroup group = getOne(groupQueryWrapper);
        if (group != null) {
            return true;
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceGroup entity) {
        return save(entity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteIconImageById(String id)   {
        RestServiceGroup group = getById(id);
        // An unknown id is a silent no-op rather than an error.
        if (group == null) { return; }
        // The fields are set to empty strings rather than null, since updateById by default skips
        // null fields and would leave the old URLs in place.
        group.setIconImageurl("");
        group.setRealiconImageUrl("");
        updateById(group);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteContentImageById(String id)  {
        RestServiceGroup group = getById(id);
        if (group == null) { return; }
        group.setRealContentImageUrl("");
        group.setContentImageUrl("");
        updateById(group);
    }

    @Override
    public List<RestServiceGroup> listByType(int type, String name) {
        List<RestServiceGroup> result = unityServiceInfoService.getAllGroups(type);
        if (StringUtils.isNotBlank(name)){
            // The name filter is a case-sensitive substring match; a blank name returns the list
            // from getAllGroups unchanged.
            return result.stream().filter(f -> f.getName().contains(name)).collect(Collectors.toList());
        }
        else{
            return result;
        }
    }
}
