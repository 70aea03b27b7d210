/*
 * Stores and reviews data submission records through DataSubmissionRepository, pages them by a
 * filter string, and counts them per state. saveOneApply fills in a creation time only when none
 * is set. reviewOneApply loads an existing record and overwrites its state and back reason.
 * statisticAllStateNums runs four separate count queries and returns them in one map.
 */
package com.garralin.ns.onemap.service.datasubmission;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.datasubmission.DataSubmissionRepository;
import com.garralin.ns.onemap.domain.datasubmission.DataSubmission;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class DataSubmissionService extends BaseService {

    @Autowired DataSubmissionRepository dataSubmissionDao;


    public void saveOneApply(DataSubmission oneApply) {

        // A creation time supplied by the caller is kept; only null is replaced with the current
        // time, so re-saving an existing record does not reset it.
        if(oneApply.getCreatetime() == null){
            oneApply.setCreatetime(new Date());
        }

        dataSubmissionDao.save(oneApply);
    }

    public Page<DataSubmission> queryByFilter(String filterParam, String sortParam, int start, int limit) {

        // start goes to PageRequest.of as a zero-based page index, not a row offset, so start=2
        // with limit=10 returns rows 20 to 29; QueryParamUtil parses the sort string.
        Page<DataSubmission> pager = dataSubmissionDao.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        return pager;
    }

    public void reviewOneApply(String taskId, Integer state, String backReason) {

        // An unknown id fails with IllegalArgumentException before anything is written; otherwise
        // only state and backreason change, and the rest of the record is saved back as loaded.
        DataSubmission oneApply =  dataSubmissionDao.findById(taskId).orElseThrow(() -> new IllegalArgumentException("No data submission found with id " + taskId));

        oneApply.setState(state);
        oneApply.setBackreason(backReason);

        dataSubmissionDao.save(oneApply);
    }

    public Map statisticAllStateNums() {

        Map<String,Long> mapResult = new HashMap<>();

        // Each total comes from its own count query, and all is counted with an empty filter
        // string. The map keys pair the filter strings' state values 1, 2 and 3 with pending,
        // success and failure.
        long all = dataSubmissionDao.count(new QuerySpecification(""));
        long pending = dataSubmissionDao.count(new QuerySpecification("Q_state_N_EQ=1"));
        long success = dataSubmissionDao.count(new QuerySpecification("Q_state_N_EQ=2"));
        long failure = dataSubmissionDao.count(new QuerySpecification("Q_state_N_EQ=3"));

        mapResult.put("all",all);
        mapResult.put("pending",pending);
        mapResult.put("success",success);
        mapResult.put("failure",failure);

        return mapResult;
    }
}
