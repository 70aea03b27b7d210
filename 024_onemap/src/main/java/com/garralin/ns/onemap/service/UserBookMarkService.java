package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.UserBookMark;

public interface UserBookMarkService extends IService<UserBookMark> {
    /**
     * 根据用户id和目录id新增或修改
     * 还可以从电子地图的任意位置直接加标注到该用户的目录下
     *
     * @param userBookMark 实体对象
     */
    void addUserBookMark(UserBookMark userBookMark) throws Exception;

    /**
     * 根据用户id和目录id查询
     */
    IPage<UserBookMark> getUserBookMarkPage(UserBookMark userBookMark) throws Exception;

    /**
     * 删除标注和公告
     *
     * @param id
     * @param userId
     */
    void deleteUserBookMark(String id, String userId);

    /**
     * Ordering here is keyed by sortType, id and targetId, and the method may throw a checked
     * Exception.
     */
    void sortCatalog(String sortType, String id, String targetId) throws Exception;
}
