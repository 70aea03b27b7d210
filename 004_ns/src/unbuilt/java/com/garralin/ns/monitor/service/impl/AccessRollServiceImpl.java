/*
 * Stores, lists and deletes AccessRoll entries through MyBatis-Plus, with a paged read that
 * returns RollResultDTO rows and inserts that require an authorizer id.
 */
package com.garralin.ns.monitor.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.dto.result.RollResultDTO;
import com.garralin.ns.monitor.entity.AccessRoll;
import com.garralin.ns.monitor.mapper.AccessRollMapper;
import com.garralin.ns.monitor.service.AccessRollService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccessRollServiceImpl extends ServiceImpl<AccessRollMapper, AccessRoll> implements AccessRollService {

    @Autowired
    private AccessRollMapper accessRollMapper;

    @Override
    public IPage<RollResultDTO> list(Integer page, Integer size) {
        // page is the page number and size is the number of rows per page; the custom selectPages
        // fills this page object.
        Page<AccessRoll> accessRollPage = new Page<>(page, size);
        return accessRollMapper.selectPages(accessRollPage);
    }


    @Override
    public String addRoll(AccessRoll accessRoll) throws Exception {
        // This check runs before any write, so a blank authorizer id stores nothing and the caller
        // gets a plain Exception.
        if(StringUtils.isBlank(accessRoll.getAuthorizerId())) {
            throw new Exception("访问对象id为null");
        }
        //为空时设置为all
        accessRoll.setResourceId(StringUtils.isBlank(accessRoll.getResourceId())?"all":accessRoll.getResourceId());
        // save inserts the row, and the id returned is the one the insert left on the entity.
        this.save(accessRoll);
        return accessRoll.getId();
    }



    @Override
    public void delete(String id) {
        // Deletes by primary key only, with no check that the row exists.
        baseMapper.deleteById(id);
    }

}
