/*
 * Changes hot-tag weights in bulk. For each of three kinds of id (data classify, data service,
 * analysis service), one method adds weight and one reduces it, and every list is bound as idList.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.HotTags;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("HotTagsMapper")
public interface HotTagsMapper extends BaseMapper<HotTags> {
    void addHotTagWeightByDataClassifyIds(@Param("idList") List<String> idList);

    void addHotTagWeightByDataServiceIds(@Param("idList") List<String> idList);

    void addHotTagWeightByAnalysisServiceIds(@Param("idList") List<String> idList);

    /**
     * Each reduce method mirrors the add method for the same kind of id.
     */
    void reduceHotTagWeightByDataClassifyIds(@Param("idList") List<String> idList);

    void reduceHotTagWeightByDataServiceIds(@Param("idList") List<String> idList);

    void reduceHotTagWeightByAnalysisServiceIds(@Param("idList") List<String> idList);
}
