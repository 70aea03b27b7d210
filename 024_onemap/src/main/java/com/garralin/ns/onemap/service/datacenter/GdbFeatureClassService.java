/*
 * Wraps GdbFeatureClassRepository to save, delete, look up and list locally registered feature
 * classes, and every public method runs in a transaction that rolls back on any exception, checked
 * ones included.
 */
package com.garralin.ns.onemap.service.datacenter;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.datacenter.GdbFeatureClassRepository;
import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class GdbFeatureClassService {
    @Resource
    private GdbFeatureClassRepository gdbFeatureClassRepository;

    public GdbFeatureClass save(GdbFeatureClass gdbFeatureClass){
        return gdbFeatureClassRepository.save(gdbFeatureClass);
    }

    public void delete(String id){
        gdbFeatureClassRepository.deleteById(id);
    }

    public List<GdbFeatureClass> queryByFilter(String filterParam, String sortParam) {
        // filterParam is turned into a query specification and sortParam into a Sort, so the list
        // comes back filtered and ordered by one repository call.
        return gdbFeatureClassRepository.findAll(new QuerySpecification(filterParam),  QueryParamUtil.parseSortParams(sortParam));
    }

    public GdbFeatureClass findOne(String id){
        // Returns null rather than throwing when no record has this id.
        return gdbFeatureClassRepository.findById(id).orElse(null);
    }

    /**
     * 本地要素类列表
     * @return
     */
    public List<GdbFeatureClass> featureClassList() {
        return (List<GdbFeatureClass>) gdbFeatureClassRepository.findAll();
    }
}
