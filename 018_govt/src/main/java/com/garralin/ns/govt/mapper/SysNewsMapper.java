/*
 * MyBatis-Plus mapper for SysNews records. It filters by a SysNews example, either as a full list
 * or as one page, and finds the highest sort value under a parent id. It also lists the parent
 * records or the child ids of a given record.
 */
package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.govt.entity.SysNews;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component(value = "SysNewsMapper")
public interface SysNewsMapper extends BaseMapper<SysNews> {

    List<SysNews> querySysNews(@Param("sysNews") SysNews sysNews);

    /**
     * Overload of the list query at 79: MyBatis-Plus pages a mapper query whose first argument is
     * a Page, so this returns one page with totals instead of every match.
     */
    IPage<SysNews> querySysNews(Page<SysNews> page, @Param("sysNews") SysNews sysNews);

    Integer queryMaxSort(@Param("pid") String pid);

    List<SysNews> queryParentSysNewsListById(@Param("id") String id);

    List<String> queryChildrenSysNewsListById(@Param("id") String id);
}
