/*
 * MyBatis-Plus mapper for DataTree. It adds tree walks, catalog view data and paged searches keyed
 * by catalog id to the BaseMapper CRUD.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.entity.DataTree;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataTreeMapper extends BaseMapper<DataTree> {

    /**
     * Two overloads share this name, with the same dataTree and roleDataList filters. This one
     * returns every match, while the next one takes a Page and returns a single page.
     */
    List<DataTree> queryDataTreeList(@Param("dataTree") DataTree dataTree, @Param("roleDataList") List<String> roleDataList);

    IPage<DataTree> queryDataTreeList(Page<DataTree> page, @Param("dataTree") DataTree dataTree, @Param("roleDataList") List<String> roleDataList);

    /**
     * Both recursive queries start from a list of ids. This one walks down to the descendants, and
     * the next one walks up to the ancestors.
     */
    List<DataTree> recursiveQueryFromParentToChildById(@Param("idList") List<String> idList);

    List<DataTree> recursiveQueryFromChildToParentById(@Param("idList") List<String> idList);

    Map<String, Object> getViewMap(@Param("catalogId") String catalogId);

    IPage<DataTree> getDataSearchListInfo(Page<DataTree> page, @Param("catalogId") String catalogId);

    List<Map<String, Object>> getDataSearchInfoByDataType(@Param("catalogId") String catalogId);

    /**
     * pid and level narrow the business-type search inside one catalog, and the Page argument
     * supplies the limit and the count.
     */
    IPage<DataTree> getDataSearchInfoByBusinessType(Page<DataTree> page, @Param("catalogId") String catalogId, @Param("pid") String pid, @Param("level") Integer level);
}
