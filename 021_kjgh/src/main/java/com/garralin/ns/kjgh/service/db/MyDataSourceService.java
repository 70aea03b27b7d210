/*
 * Manages stored MyDataSource records and browses the geodatabase content behind them. Paged and
 * counted queries go through the shared filter utility. Saves enforce unique names. For the
 * browsing methods, each loads the record by id, asks DataSourceFactory for the IDatasource that
 * matches it, and hands the record to that object. queryGdbItems then groups the returned items
 * under their feature datasets. Public methods run inside a Spring transaction because of the
 * class-level annotation.
 */
package com.garralin.ns.kjgh.service.db;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.db.DataInfo;
import com.garralin.ns.kjgh.db.DataSourceFactory;
import com.garralin.ns.kjgh.db.GdbDatasource;
import com.garralin.ns.kjgh.db.GdbFeatureDataset;
import com.garralin.ns.kjgh.db.GdbField;
import com.garralin.ns.kjgh.db.GdbItem;
import com.garralin.ns.kjgh.db.IDatasource;
import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.garralin.ns.kjgh.entity.db.SimpleDataSource;
import com.garralin.ns.kjgh.mapper.db.MyDataSourceMapper;
import com.garralin.ns.kjgh.mapper.db.SimpleDataSourceMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MyDataSourceService  extends ServiceImpl<MyDataSourceMapper, MyDataSource> {
    private Logger logger = LoggerFactory.getLogger(MyDataSourceService.class);

    /**
     * Used only for paging SimpleDataSource rows, which this service does not own through its base
     * class.
     */
    @Autowired
    SimpleDataSourceMapper simpleDataSourceDao;

    /**
     * Chooses the IDatasource implementation for a given MyDataSource record, and every browsing
     * method depends on it.
     */
    @Autowired
    DataSourceFactory dataSourceFactory;

    /**
     * MyBatis-Plus Page takes the current page number first and the page size second, so start is
     * treated as a page number, not a row offset.
     */
    public Page<MyDataSource> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<MyDataSource> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,sortParam,MyDataSource.class);
        Page<MyDataSource> pages = new Page<>(start, limit);
        return this.page(pages, queryWrapper);
    }

    /**
     * This is the same flow as queryByFilter, but it runs through the SimpleDataSource mapper
     * because the base service is typed to MyDataSource.
     */
    public Page<SimpleDataSource> querySimpleDataSourceByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<SimpleDataSource> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,sortParam,SimpleDataSource.class);
        Page<SimpleDataSource> pages = new Page<>(start, limit);
        return simpleDataSourceDao.selectPage(pages, queryWrapper);
    }

    /**
     * Only the ds key column is written, on the row whose id matches. If no row matches, nothing
     * changes.
     */
    public void updateDsKey(String id, String dsKey) {
        LambdaUpdateWrapper<MyDataSource> updateWrapper= Wrappers.lambdaUpdate();
        updateWrapper.set(MyDataSource::getDsKey,dsKey);
        updateWrapper.eq(MyDataSource::getId,id);
        this.update(updateWrapper);
    }

    /**
     * Names must be unique. When the record already has an id, that row is left out of the check
     * so it can be saved again under its own name. For example, with existing rows {id 1, "A"},
     * saving {id 1, "A"} passes, while saving {no id, "A"} throws.
     */
    public MyDataSource saveOne(MyDataSource dataSource) {
        LambdaQueryWrapper<MyDataSource> queryWrapper =  Wrappers.lambdaQuery();
        queryWrapper.eq(MyDataSource::getName, dataSource.getName());
        if(StringUtils.isNotBlank(dataSource.getId())) {
            queryWrapper.ne(MyDataSource::getId, dataSource.getId());
        }
        long count = count(queryWrapper);
        if(count > 0) {
            // This RuntimeException rolls back the surrounding transaction and reaches the caller.
            // No save happens.
            throw new RuntimeException("已经存在名称为：【" + dataSource.getName() + "】的数据源");
        }else{
            // saveOrUpdate inserts or updates depending on the id. The same object is returned,
            // and any generated id is filled in on it.
            this.saveOrUpdate(dataSource);
            return dataSource;
        }
    }

    public Long queryCount(String filterParam) throws Exception {
        MyBatisQueryMapperUtil<MyDataSource> qmu = new MyBatisQueryMapperUtil<>();
        // An empty sort string is passed because ordering does not affect a count.
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,"",MyDataSource.class);
        return this.count(queryWrapper);
    }

    public MyDataSource findOne(String id) {
        return this.getById(id);
    }

    /**
     * Limit 1 keeps getOne from failing if duplicate names already exist in the table.
     */
    public MyDataSource findOneByName(String name) {
        LambdaQueryWrapper<MyDataSource> queryWrapper =  Wrappers.lambdaQuery();
        queryWrapper.eq(MyDataSource::getName, name);
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }

    public void deleteOne(String id) {
        this.removeById(id);
    }

    /**
     * The stored record is loaded by id, and the factory's implementation for it lists its data
     * infos.
     */
    public List<DataInfo> findDataInfoByDatasourceId(String id) {
        MyDataSource ds = this.getById(id);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        return dataSouceDao.getDataInfos(ds);
    }

    public List<GdbDatasource> queryGdbDatasource(String id) {
        MyDataSource ds = this.getById(id);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        return dataSouceDao.queryGdbDatasource(ds);
    }

    /**
     * Builds a two-level tree. Each feature dataset becomes a parent node that holds the items
     * pointing to it. After those come the items with no dataset, or with a dataset id of 0 or
     * less.
     */
    public List<GdbItem> queryGdbItems(String id) {
        MyDataSource ds = this.getById(id);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        List<GdbFeatureDataset> featureDatasets = dataSouceDao.queryGdbFeatureDataset(ds);
        List<GdbItem> gdbItems = dataSouceDao.queryGdbItems(ds);

        // These are reassigned in the loop. The result starts null and is only allocated when
        // datasets exist.
        List<GdbItem> resultItems = null;
        List<GdbItem> childItems = null;
        // With no feature datasets, the item list is returned as it came from the data source,
        // without grouping.
        if(featureDatasets != null && featureDatasets.size() > 0) {
            resultItems = new ArrayList<>();
            GdbItem pGdbItem  = null;
            for(GdbFeatureDataset featureDataset : featureDatasets) {
                pGdbItem  = new GdbItem();
                // Type 1 marks a node built from a feature dataset, not a real geodatabase item.
                pGdbItem.setType(1);
                pGdbItem.setId(featureDataset.getId());
                pGdbItem.setTablename(featureDataset.getName());
                pGdbItem.setAliasname(featureDataset.getAliasname());

                childItems = new ArrayList<>();
                // Every item is scanned for every dataset, so the cost grows with datasets times
                // items.
                for(GdbItem gdbItem:gdbItems) {
                    // Unboxing to long compares values, which avoids Long identity comparison. An
                    // item joins this group only when its dataset id equals this dataset's id.
                    if(gdbItem.getFeaturedatasetid() != null && gdbItem.getFeaturedatasetid().longValue() == featureDataset.getId()) {
                        childItems.add(gdbItem);
                    }
                }
                pGdbItem.setChildren(childItems);
                resultItems.add(pGdbItem);
            }

            // Items with a positive dataset id are skipped here. For example, with dataset 5 and
            // items A(5), B(null), C(0), D(9), the result is [group 5 {A}, B, C], and D appears
            // nowhere.
            for(GdbItem gdbItem:gdbItems) {
                if(gdbItem.getFeaturedatasetid() != null && gdbItem.getFeaturedatasetid() > 0) {
                    continue;
                }
                resultItems.add(gdbItem);
            }
        }else {
            resultItems = gdbItems;
        }

        return resultItems;
    }

    /**
     * The datasetId is passed unchanged to the chosen implementation, which returns the fields of
     * that dataset.
     */
    public List<GdbField> queryGdbFields(String dsId, long datasetId) {
        MyDataSource ds = this.getById(dsId);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        return dataSouceDao.queryGdbField(ds,datasetId);
    }

    /**
     * The record is resolved to its implementation, which looks up the geodatabase data source by
     * the record's key.
     */
    public GdbDatasource queryDatasource(String dsId) {
        MyDataSource ds = this.getById(dsId);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        GdbDatasource datasource = dataSouceDao.queryGdbDatasourceByKey(ds);
        return  datasource;
    }
}
