/*
 * Stores user-to-business-key rows through the inherited MyBatis-Plus ServiceImpl. Each method
 * builds a lambda query on userid, plus key where one pair is meant, and passes it to the
 * inherited list, remove, getOne, save or saveBatch. add and updateList end with listByUser, so
 * both return the rows as read back after writing.
 */
package com.garralin.ns.onemap.maptool.service.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.maptool.entity.BizMaptoolUser;
import com.garralin.ns.onemap.maptool.mapper.BizMaptoolUserMapper;
import com.garralin.ns.onemap.maptool.service.BizMaptoolUserService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BizMaptoolUserServiceImpl extends ServiceImpl<BizMaptoolUserMapper, BizMaptoolUser> implements BizMaptoolUserService {

    @Override
    public List<BizMaptoolUser> listByUser(String userId) {
        return this.list(Wrappers.lambdaQuery(BizMaptoolUser.class)
                .eq(BizMaptoolUser::getUserid,userId));
    }

    @Override
    public boolean deleteByUser(String userId){
        return this.remove(Wrappers.lambdaQuery(BizMaptoolUser.class)
                .eq(BizMaptoolUser::getUserid,userId));
    }

    @Override
    public boolean deleteOneByUserAndKey(String userId,String key){
        return this.remove(Wrappers.lambdaQuery(BizMaptoolUser.class)
                .eq(BizMaptoolUser::getUserid,userId)
                .eq(BizMaptoolUser::getKey,key));
    }

    @Override
    public List<BizMaptoolUser> add(String userid, String key){
        // An existing row with this exact userid and key skips the insert, so repeating a pair
        // leaves one row.
        BizMaptoolUser temp = this.getOne(Wrappers.lambdaQuery(BizMaptoolUser.class)
                .eq(BizMaptoolUser::getUserid,userid)
                .eq(BizMaptoolUser::getKey,key));
        if(temp==null){
            BizMaptoolUser bizMaptoolUser = new BizMaptoolUser();
            bizMaptoolUser.setUserid(userid);
            bizMaptoolUser.setKey(key);
            this.save(bizMaptoolUser);
        }
        return this.listByUser(userid);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<BizMaptoolUser> updateList(List<BizMaptoolUser> bizMaptoolUsers, String userId){
        // An empty list writes nothing and only returns the current rows for userId. Otherwise the
        // delete uses the first element's userid, and the rollback setting restores the deleted
        // rows if saveBatch throws.
        if(bizMaptoolUsers.size()>0){
            this.deleteByUser(bizMaptoolUsers.get(0).getUserid());
            this.saveBatch(bizMaptoolUsers);
        }
        return this.listByUser(userId);
    }
}
