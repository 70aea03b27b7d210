package com.garralin.ns.onemap.zncx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.zncx.dto.ZNCXQueryFilter;
import com.garralin.ns.onemap.zncx.dto.ZNCXQueryResult;
import com.garralin.ns.onemap.zncx.dto.ZNCXSpaceQueryFilter;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 指南查询服务表 服务类
 * </p>
 */
public interface TbZNCXService extends IService<TbZNCX> {
    List<TbZNCX> search(String word);

    /**
     * Takes Serializable, matching the id type IService uses, so Long or String ids both fit.
     */
    TbZNCX selectById(Serializable id);

    TbZNCX selectByName(String name);

    List<ZNCXQueryResult> query(ZNCXQueryFilter queryFilter);

    /**
     * spaceQuery returns a list of results, while listPageBySpace and listPage each return a
     * single ZNCXQueryResult.
     */
    List<ZNCXQueryResult> spaceQuery(ZNCXSpaceQueryFilter request);

    ZNCXQueryResult listPageBySpace(ZNCXSpaceQueryFilter request);

    ZNCXQueryResult listPage(ZNCXQueryFilter request);

    TbZNCX addOrUpdate(TbZNCX tbZNCX);

    boolean deleteById(Serializable id);

    /**
     * All ids come in one String, unlike deleteById's single Serializable id.
     */
    boolean deleteMulti(String ids);

    /**
     * 置顶 to firsts
     *
     * @param id the id
     * @return the boolean
     */
    boolean updateToFirst(Long id);
    /**
     * 置底 to bottom
     *
     * @param id the id
     * @return the boolean
     */
    boolean updateToLast(Long id);
    /**
     * 上移 to
     *
     * @param id the id
     * @return the boolean
     */
    boolean updateToPre(Long id);
    /**
     * 下移 to suffix
     *
     * @param id the id
     * @return the boolean
     */
    boolean updateToSuffix(Long id);
    /**
     * 设置顺序 sort
     *
     * @param id    the id
     * @param order the order
     * @return the boolean
     */
    boolean sort(Long id, int order);
}
