package com.garralin.ns.onemap.maptool.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.maptool.entity.BizMaptoolUser;

import java.util.List;

/**
 * Each row pairs a user id with a business key. Every write method returns that user's rows as
 * read back after the change, so callers need not query again.
 */
public interface BizMaptoolUserService extends IService<BizMaptoolUser> {
    /**
     * 通过用户查询业务key
     * @param userId
     * @return
     */
    public List<BizMaptoolUser> listByUser(String userId);

    /**
     * 新增用户业务key
     * @param userid
     * @param key
     * @return
     */
    public List<BizMaptoolUser> add(String userid, String key);

    /**
     * 更新用户业务key
     * @param bizMaptoolUsers
     * @param userId
     * @return
     */
    public List<BizMaptoolUser> updateList(List<BizMaptoolUser> bizMaptoolUsers, String userId);

    /**
     * 通过用户删除业务数据
     * @param userId
     * @return
     */
    public boolean deleteByUser(String userId);

    /**
     * 通过用户和业务key删除数据
     * @param userId
     * @param key
     * @return
     */
    public boolean deleteOneByUserAndKey(String userId, String key);
}
