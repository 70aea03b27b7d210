/*
 * Lists and deletes search history using the fields of a SearchHistory filter; the delete returns
 * the number of rows it removed.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.SearchHistory;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("SearchHistoryMapper")
public interface SearchHistoryMapper extends BaseMapper<SearchHistory> {
    List<SearchHistory> getSearchHistoryList(SearchHistory searchHistory);

    Integer deleteByUser(SearchHistory searchHistory);
}
