package com.garralin.ns.onemap.theme.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.theme.entity.TbScene;

import java.util.List;

public interface TbSceneService extends IService<TbScene> {

    /**
     * Returns only root scenes (pid -1), each carrying its nested children.
     */
    List<TbScene> listByTheme(Long id);

    /**
     * 获取指定的场景详情
     * @param id 场景id
     * @return 场景详情
     */
    TbScene info(Long id);

    /**
     * 新增或更新场景
     * @param param 场景
     * @return 保存后的场景
     */
    TbScene addOrUpdate(TbScene param);

    /**
     * 删除场景
     * @param id 场景id
     * @return 保存结果
     */
    boolean remove(Long id);

    /**
     * 批量删除场景
     * @param ids 场景id数组
     * @return 保存结果
     */
    boolean removes(List<Long> ids);

    /**
     * 删除指定所属主题的全部场景
     * @param id 主题id
     * @return 保存结果
     */
    boolean removeByTheme(Long id);


    /**
     * 置顶
     * @param id 场景id
     * @return 保存结果
     */
    boolean updateToFirst(Long id);


    /**
     * 置后
     * @param id 场景id
     * @return 保存结果
     */
    boolean updateToLast(Long id);


    /**
     * 上移
     * @param id 场景id
     * @return 保存结果
     */
    boolean updateToPre(Long id);

    /**
     * 下移
     * @param id 场景id
     * @return 保存结果
     */
    boolean updateToSuffix(Long id);

    /**
     * Moves the scene to the given order and shifts the scenes in between by one place.
     */
    boolean sort(Long id, Long order);

    /**
     * Copies scene originId under group tarId, or to the root when tarId is -1.
     */
    TbScene copy(Long originId, Long tarId);
}
