package com.garralin.ns.onemap.dao.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndex;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * @ClassName MonitorIndexRepository
 */
public interface MonitorIndexRepository extends CrudRepository<MonitorIndex,String>,JpaSpecificationExecutor<MonitorIndex> {
}
