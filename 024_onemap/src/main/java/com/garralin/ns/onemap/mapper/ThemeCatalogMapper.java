/*
 * Reads and maintains theme catalog nodes: by scheme with some ids excluded, by scheme alone, by
 * parent pid, plus a direct autoLoad update and a delete of a whole scheme.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.ThemeCatalog;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ThemeCatalogMapper")
public interface ThemeCatalogMapper extends BaseMapper<ThemeCatalog> {
    List<ThemeCatalog> getThemeCatalogListByCatalogSchemeId(@Param("catalogSchemeId") String catalogSchemeId, @Param("notIdList") List<String> notIdList);

    List<ThemeCatalog> getThemeListByCatalogSchemeId(@Param("catalogSchemeId") String catalogSchemeId);

    int getCountByPid(ThemeCatalog themeCatalog);

    List<ThemeCatalog> getByPid(ThemeCatalog themeCatalog);

    void autoLoad(@Param("id") String id, @Param("autoLoad") Integer autoLoad);

    void deleteByCatalogSchemeId(@Param("catalogSchemeId") String catalogSchemeId);
}
