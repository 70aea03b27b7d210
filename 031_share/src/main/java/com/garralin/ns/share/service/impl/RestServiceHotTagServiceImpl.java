/*
 * Manages hot tags using MyBatis-Plus's generic service and lambda query wrappers. Name checks and
 * type lists filter the tag table by equality. The paged search combines optional name, type and
 * exclusion filters and sorts by weight, highest first. Weight increments go to the mapper's own
 * addWeight statement inside a transaction, and inserts set the creation time before saving.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceHotTagQueryParams;
import com.garralin.ns.share.entity.RestServiceHotTag;
import com.garralin.ns.share.mapper.RestServiceHotTagMapper;
import com.garralin.ns.share.service.IRestServiceHotTagService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceHotTagServiceImpl  extends  ServiceImpl<RestServiceHotTagMapper, RestServiceHotTag>
        implements IRestServiceHotTagService {

    @Override
    public Boolean checkNameExsits(int type,String name)
    {
        QueryWrapper<RestServiceHotTag> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceHotTag::getType,type)
                .eq(RestServiceHotTag::getName,name);
        // With a wrapper, MyBatis-Plus getOne throws if more than one row matches, so duplicate
        // type and name pairs surface as an error instead of true.
        RestServiceHotTag group = this.getOne(queryWrapper);
        if (group != null)
            return true;
        else
            return false;
    }



    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addWeight(List<String> ids)
    {
        // The whole list is handed to the mapper in one call, and any Exception rolls the
        // transaction back. RestServiceServiceImpl.setVisitCount calls this with the label ids it
        // collects from search hits.
        baseMapper.addWeight(ids);
    }

    @Override
    public List<RestServiceHotTag> listByType(Integer type)
    {
        QueryWrapper<RestServiceHotTag> groupQueryWrapper = new QueryWrapper<RestServiceHotTag>();
        groupQueryWrapper.lambda().eq(RestServiceHotTag::getType,type);
        return  this.list(groupQueryWrapper);
    }

    @Override
    public  IPage<RestServiceHotTag> searchPage(RestServiceHotTagQueryParams queryParams) {
        QueryWrapper<RestServiceHotTag> serviceWrapper = new QueryWrapper<RestServiceHotTag>();
        if (!StringUtils.isBlank(queryParams.getName()))
            serviceWrapper.lambda().like(RestServiceHotTag::getName, queryParams.getName());
        // A type of zero or below means "any type", so no type condition is added.
        if (queryParams.getType() > 0)
            serviceWrapper.lambda().eq(RestServiceHotTag::getType, queryParams.getType());
        // The exclusion is applied only when the list has entries, so no empty NOT IN clause is
        // generated.
        if (queryParams.getExceptIds() != null && queryParams.getExceptIds().stream().count() != 0)
            serviceWrapper.lambda().notIn(RestServiceHotTag::getId, queryParams.getExceptIds());
        serviceWrapper.lambda().orderByDesc(RestServiceHotTag::getWeight);
        // Page and rows pass straight through; for example, page 2 with 10 rows returns the 11th
        // to 20th tags by descending weight.
        Page<RestServiceHotTag> page = new Page<RestServiceHotTag>(queryParams.getPage(), queryParams.getRows());
        return this.page(page, serviceWrapper);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceHotTag entity) {
        // The creation time is set here, so callers do not need to fill it in.
        entity.setCreateTime(new Date());
        return save(entity);
    }

}
