package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 *
 * @ClassName MyDataSourceRepository
 * @Description 数据源类存取类
 */
public interface MyDataSourceRepository extends CrudRepository<MyDataSource,String>, JpaSpecificationExecutor<MyDataSource> {

    /**
     * 根据数据源名称查找详情
     *
     * @param name 名称
     * @return 数据源信息
     */
    @Query(value="select t from MyDataSource t where t.name=?1",nativeQuery = false)
    MyDataSource findOneByName(String name);
}
