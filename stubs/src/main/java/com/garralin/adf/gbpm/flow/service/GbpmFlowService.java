// Stand-in for the maker's gbpm flow service: a flow is a Flowable process definition key, its
// main published version the latest definition of that key.
package com.garralin.adf.gbpm.flow.service;

import com.garralin.adf.gbpm.flow.entity.GbpmTbFlow;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlowPublish;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GbpmFlowService implements IGbpmTbFlowService {

    @Autowired
    private RepositoryService repositoryService;

    public GbpmTbFlow findFlowById(String flowId) {
        if (flowId == null || flowId.isEmpty()) {
            return null;
        }
        ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().processDefinitionKey(flowId)
                .latestVersion().singleResult();
        if (pd == null) {
            return null;
        }
        GbpmTbFlow flow = new GbpmTbFlow();
        flow.setId(pd.getKey());
        flow.setName(pd.getName());
        flow.setStatus(pd.isSuspended() ? 0 : 1);
        flow.setMainPublishId(pd.getId());
        return flow;
    }

    @Override
    public GbpmTbFlow getById(String flowId) {
        return findFlowById(flowId);
    }

    @Override
    public GbpmTbFlowPublish getFlowPublishById(String publishId) {
        if (publishId == null || publishId.isEmpty()) {
            return null;
        }
        ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().processDefinitionId(publishId).singleResult();
        if (pd == null) {
            return null;
        }
        GbpmTbFlowPublish publish = new GbpmTbFlowPublish();
        publish.setId(pd.getId());
        publish.setProcDefId(pd.getId());
        publish.setVersion(pd.getVersion());
        return publish;
    }
}
