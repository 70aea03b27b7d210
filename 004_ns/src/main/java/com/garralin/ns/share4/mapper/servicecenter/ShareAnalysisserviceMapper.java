/*
 * MyBatis-Plus-Join mapper for ShareAnalysisservice rows, giving inherited CRUD plus join queries,
 * and registered as a Spring repository bean.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareAnalysisserviceMapper extends MPJBaseMapper<ShareAnalysisservice> {

}
