package com.garralin.ns.onemap.theme.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.theme.entity.TbTheme;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 主题表服务类
 * </p>
 */
public interface TbThemeService extends IService<TbTheme> {
    /**
     * 获取指定分组下的主题列表
     * @param groupId 分组id
     * @param key 进行模糊查询的关键字
     * @return 主题列表
     */
    List<TbTheme> listByGroup(Long groupId, String key);

    /**
     * 获取指定的主题详情
     * @param id 主题id
     * @return 主题详情
     */
    TbTheme info(Long id);

    /**
     * 新增或更新主题
     * @param param 主题实体
     * @return 保存后的主题实体
     */
    TbTheme addOrUpdate(TbTheme param);

    /**
     * 删除主题
     * @param id 主题id
     * @return 保存结果
     */
    boolean remove(Long id);

    /**
     * 批量删除主题
     * @param ids 主题id数组
     * @return 保存结果
     */
    boolean removes(List<Long> ids);

    /**
     * 删除指定分组的全部主题
     * @param groupId 分组id
     * @return 保存结果
     */
    boolean removeByGroup(Long groupId);


    /**
     * 保存修改上传的主题图片
     * @param file 上传的图片文件
     * @return 图片外链url
     */
    String uploadPic(MultipartFile file);


    /**
     * 置顶
     * @param id 主题id
     * @return 保存结果
     */
    boolean updateToFirst(Long id);


    /**
     * 置后
     * @param id 主题id
     * @return 保存结果
     */
    boolean updateToLast(Long id);


    /**
     * 上移
     * @param id 主题id
     * @return 保存结果
     */
    boolean updateToPre(Long id);

    /**
     * 下移
     * @param id 主题id
     * @return 保存结果
     */
    boolean updateToSuffix(Long id);

    /**
     * Moves the theme to the given order and shifts the themes between the old and new positions
     * by one place.
     */
    boolean sort(Long id, Long order);
}
