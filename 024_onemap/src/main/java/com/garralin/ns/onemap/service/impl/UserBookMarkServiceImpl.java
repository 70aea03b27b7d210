/*
 * Manages a user's bookmarks through MyBatis-Plus: adding with a duplicate-name check and an
 * appended sort position, paged listing, deletion limited to the owning user, and reordering.
 * addUserBookMark calls judgeSameName before it reads the current maximum order, so a rejected
 * name writes nothing. The write methods run in a transaction that rolls back on any exception.
 * Order values are shared between adding and sortCatalog: a new row goes after the largest order
 * of its type, and sortCatalog swaps or renumbers those same values.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.UserBookMark;
import com.garralin.ns.onemap.mapper.UserBookMarkMapper;
import com.garralin.ns.onemap.service.UserBookMarkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 用户收藏夹 服务实现类
 * </p>
 */
@Service
public class UserBookMarkServiceImpl extends ServiceImpl<UserBookMarkMapper, UserBookMark> implements UserBookMarkService {
    /**
     * Rolls back on checked exceptions too, so a failure in judgeSameName or in the save leaves no
     * partial write.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addUserBookMark(UserBookMark userBookMark) throws Exception {
        //验证名称是否重复
        judgeSameName(userBookMark);
        //新建排序值计算
        QueryWrapper<UserBookMark> userBookMarkQueryWrapper = new QueryWrapper<>();
        // The maximum is taken over every bookmark of the same type, not only this user's. The
        // result column is aliased so it can be read back from the map by that key.
        userBookMarkQueryWrapper.select("max(f_order) as order").lambda().eq(UserBookMark::getType, userBookMark.getType());
        // getMap returns the first row as a column map. An aggregate always yields one row, but
        // max is null when no bookmark of this type exists.
        Map<String, Object> map = getMap(userBookMarkQueryWrapper);
        //处理排序值
        if(map != null && map.size() > 0){
            // Convert.toInt falls back to 0 for a null or unconvertible max, so an empty type
            // starts at 1, and a max of 7 gives 8.
            userBookMark.setOrder(Convert.toInt(map.get("order"),0) + 1);
        }else{
            // Reached only when no row map comes back at all.
            userBookMark.setOrder(1);
        }
        // 执行保存或修改
        saveOrUpdate(userBookMark);
    }

    /**
     * Checks the type and both paging fields before building the page. page is the current page
     * number, rows is the page size, and the query itself runs in the mapper.
     */
    @Override
    public IPage<UserBookMark> getUserBookMarkPage(UserBookMark userBookMark) throws Exception {
        if(ObjectUtil.isNull(userBookMark.getType())){
            throw new Exception("\u4e66\u7b7e\u7c7b\u578b\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01");
        }
        if(ObjectUtil.isNull(userBookMark.getPage()) || ObjectUtil.isNull(userBookMark.getRows())){
            throw new Exception("\u5206\u9875\u67e5\u8be2\u53c2\u6570\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01");
        }
        Page<UserBookMark> userBookMarkPage = new Page<>(userBookMark.getPage(), userBookMark.getRows());
        return this.baseMapper.getUserBookMarkPage(userBookMarkPage,userBookMark);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteUserBookMark(String id, String userId) {
        // Both id and userId must match, so a call with another user's bookmark id removes nothing
        // and raises no error.
        remove(new QueryWrapper<UserBookMark>().lambda().eq(UserBookMark::getId, id).eq(UserBookMark::getUserId, userId));
    }

    /**
     * When targetId is set, the two rows swap order values. Otherwise sortType "1" or "2" moves
     * the bookmark past every neighbour above or below it within the same type, user and catalog
     * scheme.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void sortCatalog(String sortType, String id, String targetId) throws Exception {
        //查询书签目录当前排序信息
        QueryWrapper<UserBookMark> userBookMarkQueryWrapper1 = new QueryWrapper<>();
        userBookMarkQueryWrapper1.lambda().eq(UserBookMark::getId,id);
        UserBookMark curMark = getOne(userBookMarkQueryWrapper1);
        // Captured before curMark is changed, so the swap below can hand this value to the target.
        Integer order = curMark.getOrder();

        //查询目录数据
        userBookMarkQueryWrapper1 = new QueryWrapper<>();
        // Swap example: current order 2 and target order 5 give current 5 and target 2. If the
        // target id matches no row, nothing is saved.
        if(!ObjectUtil.isEmpty(targetId)){
            userBookMarkQueryWrapper1.lambda().eq(UserBookMark::getId,targetId);
            UserBookMark temp = getOne(userBookMarkQueryWrapper1);
            if(temp != null){
                curMark.setOrder(temp.getOrder());
                temp.setOrder(order);
                saveOrUpdate(curMark);
                saveOrUpdate(temp);
            }
        }else{
            // Up trace: current 2 with neighbours 3 and 5 lists them as 5, 3. The current row
            // takes 5, then 5 becomes 4 and 3 stays 3.
            if("1".equals(sortType)){
                //上移操作
                userBookMarkQueryWrapper1.lambda()
                        .eq(UserBookMark::getType,curMark.getType())
                        .eq(UserBookMark::getUserId,curMark.getUserId())
                        .eq(UserBookMark::getCatalogSchemeId,curMark.getCatalogSchemeId())
                        .gt(UserBookMark::getOrder,order).orderByDesc(UserBookMark::getOrder);
            }else if("2".equals(sortType)){
                //下移操作
                userBookMarkQueryWrapper1.lambda()
                        .eq(UserBookMark::getType,curMark.getType())
                        .eq(UserBookMark::getUserId,curMark.getUserId())
                        .eq(UserBookMark::getCatalogSchemeId,curMark.getCatalogSchemeId())
                        .lt(UserBookMark::getOrder,order).orderByAsc(UserBookMark::getOrder);
            }
            //查询需要移动的层级
            List<UserBookMark> list = list(userBookMarkQueryWrapper1);
            if(list != null && list.size() > 0){
                List<UserBookMark> result = new ArrayList<>();
                Integer max = null;
                for(UserBookMark temp : list){
                    // The first listed row is the one farthest in the moving direction. The
                    // current bookmark takes its order, and each listed row is renumbered one step
                    // back from there.
                    if(max == null){
                        max = temp.getOrder();
                        curMark.setOrder(max);
                        result.add(curMark);
                    }
                    if("1".equals(sortType)){
                        temp.setOrder(--max);
                    }else if("2".equals(sortType)){
                        // Down trace: current 5 with neighbours 1 and 3 lists them as 1, 3. The
                        // current row takes 1, then 1 becomes 2 and 3 stays 3.
                        temp.setOrder(++max);
                    }
                    result.add(temp);
                }
                if(result != null && result.size() > 0){
                    // Every renumbered row, including the current one, is written in one batch
                    // inside the transaction.
                    saveOrUpdateBatch(result);
                }

            }
        }

    }

    /**
     * Rejects a missing type, a blank name, or a name the same user already uses for the same
     * type.
     */
    public void judgeSameName(UserBookMark userBookMark) throws Exception {
        if(ObjectUtil.isNull(userBookMark.getType())){
            throw new Exception("\u4e66\u7b7e\u7c7b\u578b\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01");
        }
        if(StrUtil.isBlank(userBookMark.getName())){
            throw new Exception("\u4e66\u7b7e\u540d\u79f0\u4e0d\u5b58\u5728\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01");
        }
        QueryWrapper<UserBookMark> userBookMarkQueryWrapper = new QueryWrapper<>();
        userBookMarkQueryWrapper.lambda().eq(UserBookMark::getName,userBookMark.getName()).eq(UserBookMark::getType,userBookMark.getType())
                .eq(UserBookMark::getUserId,userBookMark.getUserId());
        // A bookmark that already has an id is being edited, so its own row is excluded and it may
        // keep its current name.
        if(StrUtil.isNotBlank(userBookMark.getId())){
            userBookMarkQueryWrapper.lambda().ne(UserBookMark::getId,userBookMark.getId());
        }
        long countRule = count(userBookMarkQueryWrapper);
        if(countRule > 0){
            throw new Exception("\u65b0\u5efa\u5931\u8d25\uff1a\u5b58\u5728\u540c\u540d\u4e66\u7b7e\uff0c\u8bf7\u786e\u8ba4\uff01");
        }
    }
}
