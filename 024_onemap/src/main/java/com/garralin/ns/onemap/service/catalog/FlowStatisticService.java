/*
 * A thin service over the flow-statistic repository: each method passes its arguments to one
 * repository call and returns the result. List queries are built from a filter string and a sort
 * string, and the per-user task query is paged. Saving goes through the repository's save, and
 * deletion by task id goes through a repository delete method.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.FlowStatisticRepository;
import com.garralin.ns.onemap.domain.catalog.FlowStatistic;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FlowStatisticService {
    private final Logger logger = LoggerFactory.getLogger(FlowStatisticService.class);
    @Autowired
    FlowStatisticRepository flowStatisticDao;

    public List<FlowStatistic> queryList(String filterParam, String sortParam) {
        // QuerySpecification turns filterParam into query conditions, and QueryParamUtil turns
        // sortParam into the Sort.
        List<FlowStatistic> result = flowStatisticDao.findAll(new QuerySpecification<FlowStatistic>(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return result;
    }
    public FlowStatistic saveTask(FlowStatistic flowStatistic) {
        FlowStatistic flowStatisticc = flowStatisticDao.save(flowStatistic);
        return flowStatisticc;
    }
    public FlowStatistic findTaskWktByTaskId(String taskId) {
        FlowStatistic flowStatisticc = flowStatisticDao.findTaskWktByTaskId(taskId);
        return flowStatisticc;
    }
    public Page<FlowStatistic> findTaskIdByUserId(String userId, int start, int limit) {
        // start is the zero-based page number for PageRequest.of, not a row offset; limit is the
        // page size.
        return flowStatisticDao.findTaskIdByUserId(userId,  PageRequest.of(start, limit));
    }

    public FlowStatistic findTaskIdByTaskName(String taskName) {
        FlowStatistic flowStatisticc = flowStatisticDao.findTaskIdByTaskName(taskName);
        return flowStatisticc;
    }

    @Transactional
    public void deleteTaskByTaskId(String taskId) {
        flowStatisticDao.deleteTaskByTaskId(taskId);
    }


}
