/*
 * Declares the link between a scheme and its resource nodes: read the linked node ids, or replace
 * them from a comma-separated id string.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.entity.CodequerySchemeResNode;

import java.util.List;

public interface CodequerySchemeResNodeService extends IService<CodequerySchemeResNode> {


    List<String> getScheme2ResNodeRes(String schemeId);



    boolean setScheme2ResNodeRes(String schemeId, String nodeIds);
}
