/*
 * Pages roles through the MyBatis-Plus ServiceImpl over RoleMapper.
 */
package com.garralin.ns.sys.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.mapper.RoleMapper;
import com.garralin.ns.sys.service.RoleService;
import com.garralin.ns.sys.vo.RoleVO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class RoleServiceImpl extends ServiceImpl<RoleMapper, RoleVO> implements RoleService {

    @Override
    public IPage<RoleVO> queryPage(Integer current, Integer size, String name) {
        // current counts from 1 in the MyBatis-Plus Page. The like clause applies only to a
        // non-empty name, so null or an empty name returns all roles. Results are sorted by name
        // ascending within the requested page.
        return page(new Page<>(current, size), Wrappers.lambdaQuery(RoleVO.class)
                .like(StringUtils.isNotEmpty(name), RoleVO::getName, name).orderByAsc(RoleVO::getName));
    }
}
