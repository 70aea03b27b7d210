/*
 * Search-history service that reads entries by user and type and adds one entry given a maxLimit.
 * It deletes either all of a user's entries of one type or a single entry by id, with both writes
 * and deletes rolling back on any exception.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.SearchHistory;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 功能描述：1、热门搜索表 2、搜索历史
 * </p>
 */
public interface SearchHistoryService extends IService<SearchHistory> {

    List<SearchHistory> getSearchHistoryList(String userId, String type);

    @Transactional(rollbackFor = Exception.class)
    Boolean addSearchHistory(SearchHistory po, Integer maxLimit) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteSearchHistory(String userId, String type) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteById(String id) throws Exception;
}
