/*
 * Pages RoleVO results by page number and size, with a name argument.
 */
package com.garralin.ns.sys.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.vo.RoleVO;

public interface RoleService {
    IPage<RoleVO> queryPage(Integer current, Integer size, String name);
}
