/*
 * Gives scheme resource-node rows BaseMapper's generic CRUD operations and declares no queries of
 * its own.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequerySchemeResNode;

public interface CodequerySchemeResNodeMapper extends BaseMapper<CodequerySchemeResNode> {
}
