/*
 * Renames a field's alias in one of two stores chosen by type. Type "1" means the id is an
 * analysis field id with a one-character prefix, as in the "a"-prefixed ids built by queryField.
 * Any other type sends the id unchanged to the item-field repository.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.dao.catalognew.OneMapFieldRepository;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;
import com.garralin.ns.onemap.mapper.OneMapFieldAnalysMapper;
import com.garralin.ns.onemap.service.OneMapFieldAnalysService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OneMapFieldAnalysServiceImpl extends ServiceImpl<OneMapFieldAnalysMapper, OneMapFieldAnalys> implements OneMapFieldAnalysService {

    @Autowired
    OneMapFieldRepository repository;

    @Override
    public void updateFields(String id, String alias,String type) {
        if("1".equals(type)){
            // Example: "a42" becomes "42". An empty id fails here with
            // StringIndexOutOfBoundsException.
            String aid = id.substring(1);
            LambdaUpdateWrapper<OneMapFieldAnalys> wrapper = Wrappers.lambdaUpdate();
            wrapper.eq(OneMapFieldAnalys::getId,aid).set(OneMapFieldAnalys::getAlias,alias);
            this.update(wrapper);
        }else{
            repository.updateOfId(id,alias);
        }

    }
}
