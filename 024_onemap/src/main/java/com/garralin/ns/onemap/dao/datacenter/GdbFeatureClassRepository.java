package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 *
 * @ClassName GdbFeatureClassRepository
 * @Description gdb矢量数据表存取类
 */
public interface GdbFeatureClassRepository extends CrudRepository<GdbFeatureClass,String>, JpaSpecificationExecutor<GdbFeatureClass> {
}
