package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.SimpleDataSource;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 *
 * @ClassName SimpleDataSourceRepository
 * @Description 简化数据源存取类
 */
public interface SimpleDataSourceRepository extends CrudRepository<SimpleDataSource,String>, JpaSpecificationExecutor<SimpleDataSource> {
}
