/*
 * Reads GdbFeatureClass rows through the MyBatis-Plus service base. The reads are a filter and
 * sort list built by the shared query utility, a lookup by id, a full list, and a lookup by name.
 */
package com.garralin.ns.kjgh.service.db;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;
import com.garralin.ns.kjgh.mapper.db.GdbFeatureClassMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GdbFeatureClassService extends ServiceImpl<GdbFeatureClassMapper, GdbFeatureClass> {
    /**
     * The filter and sort strings are turned into a QueryWrapper for GdbFeatureClass columns, and
     * the result is not paged. Any exception from parsing them reaches the caller.
     */
    public List<GdbFeatureClass> queryByFilter(String filterParam, String sortParam) throws Exception {
        MyBatisQueryMapperUtil<GdbFeatureClass> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,sortParam,GdbFeatureClass.class);
        return this.list(queryWrapper);
    }


    public GdbFeatureClass findOne(String id) {
        return this.getById(id);
    }


    public List<GdbFeatureClass> featureClassList() {
        return this.list();
    }


    public GdbFeatureClass findOneByName(String name) {
        LambdaQueryWrapper<GdbFeatureClass> queryWrapper =  Wrappers.lambdaQuery();
        queryWrapper.eq(GdbFeatureClass::getName, name);
        // Appending limit 1 keeps getOne from failing when several rows share a name, and the
        // first matching row is returned.
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }
}
