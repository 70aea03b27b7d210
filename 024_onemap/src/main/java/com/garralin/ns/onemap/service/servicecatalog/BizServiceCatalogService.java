/*
 * Holds the service catalog repository and a logger under a class-level transaction but declares
 * no methods of its own; any behaviour comes from BaseService.
 */
package com.garralin.ns.onemap.service.servicecatalog;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.onemap.dao.servicecatalog.ServiceCatalogRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BizServiceCatalogService extends BaseService {
    @Autowired
    ServiceCatalogRepository serviceCatalogDao;
    private Logger logger = LoggerFactory.getLogger(BizServiceCatalogService.class);
}
