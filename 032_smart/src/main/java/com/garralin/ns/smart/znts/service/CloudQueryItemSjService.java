package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;

import java.util.List;

public interface CloudQueryItemSjService  extends IService<CloudQueryItemSj> {

    List<CloudQueryItemSj> queryDefault();
    List<CloudQueryItemSj> queryALL();
    List<CloudQueryItemSj> queryByDtsp(String dtsp);

    List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType);
    /**
     * This overload adds a layers argument. The one-argument form takes none.
     */
    List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType,String layers);

    List<CloudQueryItemSj> getUserCloudQueryItems(String userId, String wkt, String group, String layers);

    /**
     * wkt and layers are both lists and are passed together with one planId.
     */
    List<CloudQueryItemSj> getService(String planId, List<String> wkt, List<String> layers);

    /**
     * Clears all CloudQueryItemSj rows. It takes no filter, so no row is kept.
     */
    void truncate();
}
