package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;

/**
 * Besides the IService CRUD, this adds a detail lookup for ShareAppservice.
 */
public interface ShareAppserviceService extends IService<ShareAppservice> {
    /**
     * Looks up the app service detail by id.
     */
    ShareAppservice findDetail(String id);
}
