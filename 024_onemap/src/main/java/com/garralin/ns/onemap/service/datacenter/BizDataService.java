/*
 * Gives paged, filtered lookups, counts, single-record fetch, delete and save for BizData records
 * through the Spring Data repository. Filter strings are turned into a QuerySpecification, and
 * sort strings are parsed by QueryParamUtil.parseSortParams. Saving a record with no id first
 * counts existing rows with the same name and rejects the save if any exist.
 */
package com.garralin.ns.onemap.service.datacenter;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.datacenter.BizDataRepository;
import com.garralin.ns.onemap.domain.datacenter.BizData;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * 元数据信息管理
 */
@Service
public class BizDataService extends BaseService {
    @Autowired
    BizDataRepository bizDataDao;
    private Logger logger = LoggerFactory.getLogger(BizDataService.class);

    /**
     * 根据过滤条件分页查询元数据信息列表
     */
    public Page<BizData> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // PageRequest.of takes a zero-based page index, not a row offset: start=2, limit=10
        // returns rows 20 to 29.
        Page<BizData> results = bizDataDao.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }

    /**
     * 根据过滤条件分页查询元数据信息列表
     */
    public Page<BizData> querySimpleDataSourceByFilter(String filterParam, String sortParam, int start, int limit) {
        // Builds exactly the same query as queryByFilter, so both methods return the same page for
        // the same arguments.
        Page<BizData> results = bizDataDao.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }


    /**
     * 新增或修改元数据信息
     */
    public BizData saveOne(BizData bizData) {
        // A blank id marks a new record, so the name check and createtime stamp run only on
        // insert; updates go straight to save.
        if (StringUtils.isBlank(bizData.getId())) {
            // 该名称是否已经使用过了
            String filterParam = "Q_name_S_EQ=" + bizData.getName();
            // The filter asks for an exact name match, e.g. name "roads" gives
            // "Q_name_S_EQ=roads".
            long count = queryCount(filterParam);
            if (count > 0) {
                throw new RuntimeException("已经存在名称为：【" + bizData.getName() + "】的数据");
            }

            bizData.setCreatetime(currentTime());
        }
        // Inserts when the id is blank, otherwise updates the row with that id.
        return bizDataDao.save(bizData);
    }

    /**
     * 根据过虑条件，查询记录数
     */
    public Long queryCount(String filterParam) {
        return bizDataDao.count(new QuerySpecification(filterParam));
    }

    /**
     * 查询元数据信息
     */
    public BizData findOne(String id) {
        // Returns null instead of throwing when no row has this id.
        return bizDataDao.findById(id).orElse(null);
    }

    /**
     * 删除元数据信息
     */
    public void deleteOne(String id) {
        bizDataDao.deleteById(id);
    }

}
