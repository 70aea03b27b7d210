/*
 * Manages REST service groups: checking a name within a type, inserting, clearing a group's icon
 * or content image URLs, and listing groups by type with an optional name filter. The listing
 * comes from UnityServiceInfoServiceImpl.getAllGroups, not from a query on this service's own
 * table.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.mapper.RestServiceGroupMapper;
import com.garralin.ns.share.service.IRestServiceGroupService;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceGroupServiceImpl
        extends ServiceImpl<RestServiceGroupMapper, RestServiceGroup>
        implements IRestServiceGroupService {

    @Autowired
    private UnityServiceInfoServiceImpl unityServiceInfoService;

    @Override
    public Boolean checkNameExsits(int type, String name){
        QueryWrapper<RestServiceGroup> groupQueryWrapper = new QueryWrapper<>();
        groupQueryWrapper.lambda().eq(RestServiceGroup::getType,type).eq(RestServiceGroup::getName, name);
        // getOne expects at most one group with this type and name; in MyBatis-Plus, more than one
        // match throws.
        RestServiceGroup group = this.getOne(groupQueryWrapper);

        if(group != null) {
            return true;
        }else{
            return false;
        }
    }
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean insertOne(RestServiceGroup entity) {
        return this.save(entity);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteIconImageById(String id) {
        RestServiceGroup group = this.getById(id);
        // An unknown id is ignored. Otherwise, both URL fields are set to empty strings (not null)
        // and the row is updated.
        if (group == null) { return; }
        group.setIconImageurl("");
        group.setRealiconImageUrl("");
        this.updateById(group);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteContentImageById(String id) {
        RestServiceGroup group = this.getById(id);
        if (group == null) { return; }
        group.setRealContentImageUrl("");
        group.setContentImageUrl("");
        this.updateById(group);
    }

    @Override
    public List<RestServiceGroup> listByType(int type, String name) {
        List<RestServiceGroup> result = unityServiceInfoService.getAllGroups(type);
        // Case-sensitive substring match, so "map" keeps "Basemap" but not "MAP". A blank name
        // returns every group of the type, and group names must be non-null when filtering.
        if(StringUtils.isNotBlank(name)) {
            return result.stream().filter(f-> f.getName().contains(name)).collect(Collectors.toList());
        }else {
            return result;
        }

    }
}
