package com.garralin.ns.onemap.zncx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * 指南查询关联表 服务类
 * </p>
 */
public interface TbZNCXTableService extends IService<TbZNCXTable> {
    List<TbZNCXTable> selectByZNCX(Long zncxId);

    TbZNCXTable addOrUpdate(TbZNCXTable table);

    /**
     * Batch form of addOrUpdate; returns only a boolean, not the saved rows.
     */
    boolean addOrUpdateList(Collection<TbZNCXTable> tables);

    boolean deleteById(Serializable id);

    /**
     * Several ids come in one String, unlike deleteById.
     */
    boolean deleteMulti(String ids);

    /**
     * Takes the whole TbZNCX rather than its id, unlike selectByZNCX and syncTables, which take a
     * Long zncxId.
     */
    boolean deleteByZNCX(TbZNCX tbZNCX);

    List<TbZNCXTable> syncTables(Long zncxId);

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
