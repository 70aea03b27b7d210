/*
 * Declares the overlay-cache operations on top of IService's generic CRUD: loading one user's
 * nodes as a tree, saving a node, and deleting by one id or by several.
 */
package com.garralin.ns.onemap.overlay.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.overlay.entity.TbOverlayCache;

import java.util.List;

public interface TbOverlayCacheService extends IService<TbOverlayCache> {

    List<TbOverlayCache> listByUserid(String userid);
    
    TbOverlayCache addOrUpdate(TbOverlayCache param);

    boolean remove(String id);
    
    boolean removes(List<String> ids);
}
