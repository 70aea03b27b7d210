/*
 * Pages SysPowerGj grant records through the mapper's queryPage, which filters by relation, name,
 * lb and aqjb. Insert, verify and count come from AbstractSysPower.
 */
package com.garralin.ns.sys.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.domain.SysPowerGj;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.SysPowerGjDTO;
import com.garralin.ns.sys.mapper.SysPowerGjMapper;
import com.garralin.ns.sys.service.SysPowerGjService;

import org.springframework.stereotype.Service;

@Service
public class SysPowerGjServiceImpl extends AbstractSysPower<SysPowerGjMapper, SysPowerGj> implements SysPowerGjService {


    @Override
    public IPage<SysPowerGjDTO> queryPage(PageParam page, String relationId, String name, String lb, String aqjb) {
        // The page number and size are converted with intValue before the MyBatis-Plus Page is
        // built.
        return this.baseMapper.queryPage(new Page<>(page.getPage().intValue(), page.getSize().intValue()), relationId, name, lb, aqjb);
    }
}
