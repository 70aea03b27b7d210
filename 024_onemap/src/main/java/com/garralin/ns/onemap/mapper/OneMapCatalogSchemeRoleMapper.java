/*
 * Manages the links between catalog schemes and roles: bulk delete by scheme id, and lookup by
 * catalog type with one role or with a list of roles.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("OneMapCatalogSchemeRoleMapper")
public interface OneMapCatalogSchemeRoleMapper extends BaseMapper<OneMapCatalogSchemeRole> {
    void deleteByCatalogSchemeId(@Param("catalogSchemeId") String catalogSchemeId);

    /**
     * Returns a single object, so MyBatis throws TooManyResultsException when more than one row
     * matches and returns null when none does.
     */
    OneMapCatalogSchemeRole getByCatalogTypeAndRoleId(@Param("catalogType") String catalogType, @Param("roleId") String roleId);

    List<OneMapCatalogSchemeRole> getByCatalogTypeAndRoleIdList(@Param("catalogType") String catalogType, @Param("roleIdList") List<String> roleIdList);
}
