package com.garralin.ns.onemap.theme.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.theme.entity.TbThemeGroup;

import java.util.List;

/**
 * <p>
 * 主题分组服务类
 * </p>
 */
public interface TbThemeGroupService extends IService<TbThemeGroup> {
    /**
     * A null extType matches only groups without a type. Each returned group carries its themes,
     * filtered by the key.
     */
    List<TbThemeGroup> listWithTheme(String key, String extType);

    /**
     * Returns null when no group has this id.
     */
    TbThemeGroup info(Long id);

    /**
     * 新增或更新主题分组信息
     * @param param 分组实体
     * @return 保存后的分组实体
     */
    TbThemeGroup addOrUpdate(TbThemeGroup param);

    /**
     * 删除分组
     * @param id 分组id
     * @return 删除结果
     */
    boolean remove(Long id);

    /**
     * 批量删除分组
     * @param ids 分组id数组
     * @return 删除结果
     */
    boolean removes(List<Long> ids);

    /**
     * 将分组移回首位
     * @param id 分组id
     * @return 变更结果
     */
    boolean updateToFirst(Long id);

    /**
     * 将分组移至末尾
     * @param id 分组id
     * @return 变更结果
     */
    boolean updateToLast(Long id);

    /**
     * 将分组前移一位
     * @param id 分组id
     * @return 变更结果
     */
    boolean updateToPre(Long id);

    /**
     * 将分组后移一位
     * @param id 分组id
     * @return 变更结果
     */
    boolean updateToSuffix(Long id);

    /**
     * 将分组顺序调整至指定序号
     * @param id 分组id
     * @param order 顺序序号
     * @return 调整结果
     */
    boolean sort(Long id, Long order);
}
