/*
 * A thin layer over SysSceneRepository: filtered, sorted page queries, plus find, save and delete
 * by id.
 */
package com.garralin.ns.sys.service.impl.system;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.system.SysSceneRepository;
import com.garralin.ns.sys.domain.system.SysScene;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * The saved scenes of the users.
 */
@Service
public class SysSceneServiceImpl {

    @Resource
    private SysSceneRepository sysSceneRepository;

    /**
     * start is a zero-based page index, not a row offset. For example, start 2 with limit 10
     * returns rows 20 to 29. PageRequest.of throws IllegalArgumentException when start is below 0
     * or limit below 1.
     */
    public Page<SysScene> queryByFilter(int start, int limit, String filterParam, String sortParam) {
        return sysSceneRepository.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public SysScene queryById(String id) {
        // Returns null when no scene has the id.
        return sysSceneRepository.findById(id).orElse(null);
    }

    public SysScene save(SysScene sysScene) {
        return sysSceneRepository.save(sysScene);
    }

    public void delete(String id) {
        sysSceneRepository.deleteById(id);
    }
}
