/*
 * Stores service catalog entries, which point to a service through serviceId, and lists every
 * entry for one service id.
 */
package com.garralin.ns.onemap.dao.servicecatalog;

import com.garralin.ns.onemap.domain.servicecatalog.ServiceCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Any lookup other than by serviceId goes through the inherited Specification methods.
 */
public interface ServiceCatalogRepository extends CrudRepository<ServiceCatalog, String>,
        JpaSpecificationExecutor<ServiceCatalog> {
        /**
         * 根据ServiceId 查询所有记录
         */
        @Query("select u from ServiceCatalog u where u.serviceId = ?1 ")
        List<ServiceCatalog> findByServiceId(String serviceId);
}
