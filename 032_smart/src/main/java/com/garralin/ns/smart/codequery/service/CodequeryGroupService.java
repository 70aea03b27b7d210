/*
 * Declares group access within a scheme: plain listing, listing with each group's catalog tree
 * attached, save, deletion by group or by scheme, and reordering.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.entity.CodequeryGroup;

import java.util.List;

/**
 * 专题分析目录分组 SERVICE
 */
public interface CodequeryGroupService extends IService<CodequeryGroup> {
    /**
     * 获取方案下所有分组
     * @param schemeId
     * @return
     */
    List<CodequeryGroup> queryBySchemeId(String schemeId);

    List<CodequeryGroup> queryListWithCatalogsBySchemeId(String schemeId);

    boolean saveOrUpdateInfo(CodequeryGroup CodequeryGroup);

    boolean deleteById(String id);

    boolean deleteBySchemeId(String schemeId);

    /**
     * Moves a group to the given position within its scheme and shifts the groups between its old
     * and new positions by one.
     */
    boolean sort(String id, int order);
}
