/*
 * Declares the service for TbGLFX records on top of IService's CRUD. It covers name search, a
 * lookup filtered by role ids and user ids, single and multi-id deletion, and moves that reorder a
 * record. It also declares an analysis call that takes a parameter map and a service name and
 * yields GLFXResultDetail results.
 */
package com.garralin.ns.onemap.glfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.glfx.dto.GLFXResultDetail;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TbGLFXService extends IService<TbGLFX> {

    List<TbGLFX> search(String name);

    List<TbGLFX> selectByToken(List<String> roleids, String userids);

    TbGLFX selectById(Serializable id);

    TbGLFX selectByName(String name);

    TbGLFX addOrUpdate(TbGLFX glfx);

    boolean deleteById(Serializable id);
    /**
     * Several ids arrive packed into one String, unlike deleteById, which takes a single
     * Serializable.
     */
    boolean deleteMulti(String ids);

    boolean updateToFirst(Long id);
    boolean updateToLast(Long id);
    boolean updateToPre(Long id);
    boolean updateToSuffix(Long id);
    boolean sort(Long id, int newOrder);

    List<GLFXResultDetail> analysis(Map<String, Object> param, String serviceName);

}
