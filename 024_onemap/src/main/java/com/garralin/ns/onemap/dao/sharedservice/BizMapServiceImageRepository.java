package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.BizMapServiceImage;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface BizMapServiceImageRepository extends CrudRepository<BizMapServiceImage, String>,
        JpaSpecificationExecutor<BizMapServiceImage> {

}
