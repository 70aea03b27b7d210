/*
 * Pages SimpleDataSource rows using the shared filter and sort utility, on top of the MyBatis-Plus
 * service base. Public methods run inside a Spring transaction.
 */
package com.garralin.ns.kjgh.service.db;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.db.SimpleDataSource;
import com.garralin.ns.kjgh.mapper.db.SimpleDataSourceMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SimpleDataSourceService  extends ServiceImpl<SimpleDataSourceMapper, SimpleDataSource> {
    /**
     * The filter and sort strings become a QueryWrapper. Page takes start as the current page
     * number and limit as the page size.
     */
    public Page<SimpleDataSource> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<SimpleDataSource> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,sortParam,SimpleDataSource.class);
        Page<SimpleDataSource> pages = new Page<>(start, limit);
        return this.page(pages, queryWrapper);
    }
}
