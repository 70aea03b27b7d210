/*
 * Declares the scheme-centre operations. They cover listing and paging by an optional fuzzy name,
 * lookups by id and by exact name, and a save that keeps names unique. They also cover deleting
 * one scheme or a comma-separated list of them, and moving a scheme within its order sequence.
 */
package com.garralin.ns.onemap.scenecenter.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.scenecenter.entity.TbSceneCenter;

import java.io.Serializable;
import java.util.List;

/**
 * 方案中心
 */
public interface TbSceneCenterService extends IService<TbSceneCenter> {

    public List<TbSceneCenter> search(String name);

    public TbSceneCenter selectById(Serializable id);

    public TbSceneCenter selectByName(String name);

    public TbSceneCenter addOrUpdate(TbSceneCenter param);

    public boolean deleteById(Serializable id);

    /**
     * ids is a single string of numeric ids separated by commas.
     */
    public boolean deleteMulti(String ids);

    public boolean updateToFirst(Long id);

    public boolean updateToLast(Long id);

    public boolean updateToPre(Long id);

    public boolean updateToSuffix(Long id);

    public boolean sort(Long id, int order);

    IPage<TbSceneCenter> queryPageByFilter(Integer pageIndex, Integer rows, String name);
}
