/*
 * Stores per-user overlay trees as flat rows and rebuilds them on read. listByUserid loads the
 * user's rows together with the rows whose userid is "-1". It takes the rows whose pid is "-1" as
 * roots, and getTree fills each node's children by rescanning that same list. addOrUpdate sets a
 * missing pid to "-1", so a node saved without a parent becomes a root.
 */
package com.garralin.ns.onemap.overlay.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.overlay.entity.TbOverlayCache;
import com.garralin.ns.onemap.overlay.mapper.TbOverlayCacheMapper;
import com.garralin.ns.onemap.overlay.service.TbOverlayCacheService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class TbOverlayCacheServiceImp extends ServiceImpl<TbOverlayCacheMapper, TbOverlayCache> implements TbOverlayCacheService {

    @Resource
    private TbOverlayCacheMapper tbOverlayCacheMapper;


    @Override
    public List<TbOverlayCache> listByUserid(String userid) {
        // The OR in this single query puts the rows owned by userid "-1" into every user's tree
        // alongside the user's own rows.
        List<TbOverlayCache> all = this.list(new QueryWrapper<TbOverlayCache>().lambda().eq(TbOverlayCache::getUserid, userid).or().eq(TbOverlayCache::getUserid, "-1"));
        List<TbOverlayCache> scenesTree = all.stream().filter(scene -> scene.getPid().equals("-1"))
            .map(scene -> {
                scene.setChildren(getTree(scene, all));
                return scene;
            })
            .collect(Collectors.toList());
        return scenesTree;
    }

    /**
     * The whole list is rescanned once per node, so the cost grows with the square of the row
     * count. A row whose pid matches no loaded id never becomes anyone's child, so it is left out
     * of the result.
     */
    private List<TbOverlayCache> getTree(TbOverlayCache root, List<TbOverlayCache> all) {
        return all.stream().filter(scene -> scene.getPid().equals(root.getId()))
            .map(scene -> {
                scene.setChildren(getTree(scene, all));
                return scene;
            })
            .collect(Collectors.toList());
    }

    @Override
    public TbOverlayCache addOrUpdate(TbOverlayCache param) {
        if (param.getPid() == null)
            param.setPid("-1");
        // The result is turned into either the saved node or an exception, so callers never
        // receive a false flag.
        boolean res = this.saveOrUpdate(param);
        if (res) {
            return param;
        }
        throw new RuntimeException("保存失败");
    }

    @Override
    public boolean remove(String id) {
        return super.removeById(id);
    }

    @Override
    public boolean removes(List<String> ids) {
        return super.removeByIds(ids);
    }
}
