/*
 * Stores each user's search history through SearchHistoryMapper and caps how many entries one
 * query may hold. Adding first reads the existing list for the same criteria. When that list
 * already holds exactly maxCount entries, the new entry takes the id of the first listed row, so
 * saveOrUpdate overwrites that row instead of inserting a new one. Deleting works either by user
 * and type or by a single id.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.SearchHistory;
import com.garralin.ns.onemap.mapper.SearchHistoryMapper;
import com.garralin.ns.onemap.service.SearchHistoryService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service

public class SearchHistoryServiceImpl extends ServiceImpl<SearchHistoryMapper, SearchHistory> implements SearchHistoryService  {

    @Autowired
    private SearchHistoryMapper searchHistoryMapper;
    @Override
    public List<SearchHistory> getSearchHistoryList(String userId,String type){
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setUserId(userId);
        searchHistory.setType(type);
        List<SearchHistory>  list = searchHistoryMapper.getSearchHistoryList(searchHistory);
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addSearchHistory(SearchHistory searchHistory,Integer maxCount) throws Exception{
        // A missing type aborts with a checked exception, which also triggers the rollbackFor
        // rule.
        if(ObjectUtil.isEmpty(searchHistory.getType())){
            throw new Exception("类型不能为空！");
        }
        // The incoming entity also serves as the criteria for the mapper query.
        List<SearchHistory> list = searchHistoryMapper.getSearchHistoryList(searchHistory);
        // Only an exact match with maxCount triggers the overwrite, and the row that is replaced
        // depends on the mapper's ordering. For example, with maxCount 10 and 10 existing rows,
        // the id of list.get(0) is reused; with 9 rows, a new row is inserted.
        if(list!=null&&list.size()>0&&list.size() == maxCount){
            //达到上限时覆盖列表中的第一条记录
            searchHistory.setId(list.get(0).getId());
        }
        // The creation time is refreshed both for an insert and for an overwrite.
        searchHistory.setCreateTime(new Date());
        Boolean result = saveOrUpdate(searchHistory);
        return result;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteSearchHistory(String userId, String type)throws Exception{
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setUserId(userId);
        searchHistory.setType(type);
        Integer result = searchHistoryMapper.deleteByUser(searchHistory);
        return result;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteById(String id) throws Exception {
        Integer result = searchHistoryMapper.deleteById(id);
        return result;
    }

}
