/*
 * Declares the service for ShareAnalysisservice records, which adds nothing beyond MyBatis-Plus
 * generic CRUD.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;

public interface ShareAnalysisserviceService extends IService<ShareAnalysisservice> {
}
