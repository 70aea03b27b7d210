/*
 * Adds a single-result lookup by task id through the mapper's selectByTaskId to the generic CRUD
 * that ServiceImpl provides for SpecialStatResult.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.SpecialStatResult;
import com.garralin.ns.onemap.mapper.SpecialStatResultMapper;
import com.garralin.ns.onemap.service.SpecialStatResultService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecialStatResultServiceImpl extends ServiceImpl<SpecialStatResultMapper, SpecialStatResult> implements SpecialStatResultService {

    @Autowired
    private SpecialStatResultMapper specialStatResultMapper;

    @Override
    public SpecialStatResult getResultByTaskId(String taskId) {
        return specialStatResultMapper.selectByTaskId(taskId);
    }

}
