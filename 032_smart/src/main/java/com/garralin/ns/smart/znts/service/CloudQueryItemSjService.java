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
     * This overload adds a dtsp argument. The one-argument form takes none.
     */
    List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType,String dtsp);

    List<CloudQueryItemSj> getUserCloudQueryItems(String planId, String userId, String nameDate, String dtsp);

    /**
     * name and id are both lists and are passed together with one dtsp.
     */
    List<CloudQueryItemSj> getService(String dtsp, List<String> name, List<String> id);

    /**
     * Clears all CloudQueryItemSj rows. It takes no filter, so no row is kept.
     */
    void truncate();
}
