// Stand-in for the maker's gbpm flow table service.
package com.garralin.adf.gbpm.flow.service;

import com.garralin.adf.gbpm.flow.entity.GbpmTbFlow;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlowPublish;

public interface IGbpmTbFlowService {

    GbpmTbFlow getById(String flowId);

    GbpmTbFlowPublish getFlowPublishById(String publishId);
}
