/*
 * Operations on stored BuildConfig records: list all, save, find or delete by id, mark one as
 * default, and sort one by a sort type.
 */
package com.garralin.ns.sys.service.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.BuildConfig;

import java.util.List;

public interface IBuildConfigService {

    void setDefault(String id);

    List<BuildConfig> queryAllConfig();

    BuildConfig saveOneCfg(BuildConfig config3D);

    BuildConfig findOneCfg(String id);

    void deleteOneCfg(String id);

    void sort(String id, int sortType);
}
