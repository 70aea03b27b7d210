/*
 * Manages schemes ranked by an order column that starts at 1, covering search, paging, saving,
 * deletion and reordering. A new scheme is appended at the current maximum order plus 1. Every
 * move ends in sort, which shifts each scheme between the old and the new position by one place so
 * that the moved scheme takes its target slot. updateToFirst, updateToLast, updateToPre and
 * updateToSuffix only work out a target position before calling sort. Write methods run in
 * transactions that roll back on any exception.
 */
package com.garralin.ns.onemap.scenecenter.service.imp;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.scenecenter.entity.TbSceneCenter;
import com.garralin.ns.onemap.scenecenter.mapper.TbSceneCenterMapper;
import com.garralin.ns.onemap.scenecenter.service.TbSceneCenterService;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 方案中心
 */
@Service
public class TbSceneCenterServiceImpl extends ServiceImpl<TbSceneCenterMapper, TbSceneCenter> implements TbSceneCenterService {
    
    /**
     * This mapper serves only the custom selectMaxOrder query; the generic calls go through
     * ServiceImpl.
     */
    @Autowired
    private TbSceneCenterMapper TbSceneCenterMapper;
    
    @Override
    public List<TbSceneCenter> search(String name) {
        List<TbSceneCenter> list = null;
        // A null, empty or all-whitespace name lists every scheme. Any other name is used
        // untrimmed in a LIKE substring match, so surrounding spaces take part in the match.
        if(StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim())) {
            // 不带条件，获取所有方案列表
            list = super.list(Wrappers.lambdaQuery(TbSceneCenter.class)
                    .orderByAsc(TbSceneCenter::getOrder));
        } else {
            // 带条件，按名称模糊搜索方案列表
            list = super.list(Wrappers.lambdaQuery(TbSceneCenter.class)
                    .like(TbSceneCenter::getName, name)
                    .orderByAsc(TbSceneCenter::getOrder));//名称
        }
        return list;
    }

    @Override
    public IPage<TbSceneCenter> queryPageByFilter(Integer pageIndex, Integer rows, String name) {
        LambdaQueryWrapper<TbSceneCenter> pageQueryWrapper = Wrappers.lambdaQuery(TbSceneCenter.class);
        pageQueryWrapper.orderByAsc(TbSceneCenter::getOrder);

        // Uses the same blank-name rule as search, so paging and listing filter alike.
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(name.trim())) {
            pageQueryWrapper.like(TbSceneCenter::getName, name);
        }

        // Page takes the current page number and the page size, in that order.
        Page<TbSceneCenter> resultPage = new Page<>(pageIndex, rows);
        IPage<TbSceneCenter> result = super.page(resultPage, pageQueryWrapper);
        return result;
    }

    @Override
    public TbSceneCenter selectById(Serializable id) {
        return super.getById(id);
    }

    @Override
    public TbSceneCenter selectByName(String name) {
        // By default, getOne throws when more than one row matches. The uniqueness check in
        // addOrUpdate keeps names that are saved through this service to one row each.
        return super.getOne(Wrappers.lambdaQuery(TbSceneCenter.class)
                .eq(TbSceneCenter::getName, name));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbSceneCenter addOrUpdate(TbSceneCenter param) {
        if (StringUtils.isEmpty(param.getName())) {
            throw new RuntimeException("更新查询方案名称不能为空");
        }

        // The three flags default to false, so this method never stores null for them.
        if (param.getUnifiedBanner() == null) {
            param.setUnifiedBanner(false);
        }

        if (param.getAccessTips() == null) {
            param.setAccessTips(false);
        }

        if (param.getSingleLogin() == null) {
            param.setSingleLogin(false);
        }

        TbSceneCenter exist = this.selectByName(param.getName());
        // A null or -1 id means insert. In both branches the name must be unique across all schemes, but
        // an update may keep its own name.
        if (param.getId() == null || param.getId().equals(-1L)) {
            //新增
            if (exist != null) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            //获取order
            Integer order = TbSceneCenterMapper.selectMaxOrder();
            // An empty table makes selectMaxOrder return null, so the first scheme gets order 1.
            // With orders 1 to 5 present, the new scheme gets 6.
            order = order == null ? 1 : order + 1;
            param.setOrder(order);
            //保存
            param.setId(null);
            this.save(param);
        } else {
            //更新
            if(exist != null && !exist.getId().equals(param.getId())) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            this.updateById(param);
        }

        return param;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(Serializable id) {
        // The lookup comes first, so a missing id returns false. The remaining schemes are not
        // renumbered, which leaves a gap in the order values.
        TbSceneCenter sceneCenter = this.getById(id);
        if (sceneCenter == null) {
            return false;
        }
        this.removeById(id);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) {
            return false;
        }
        // For example, "3,7" deletes ids 3 and 7. A part that is not a plain long, such as " 7",
        // makes Long.valueOf throw, and the transaction rolls back the deletes already done. Ids
        // that are not found are skipped, and the method still returns true.
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            Long id = Long.valueOf(idArr[i]);
            this.deleteById(id);
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        // Order 1 is the top, and sort shifts the schemes that were above down by one place.
        return this.sort(id, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbSceneCenter curTable = this.getById(id);
        if (curTable == null) {
            return false;
        }
        //获取最大的顺序值
        List<TbSceneCenter> list = this.list(Wrappers.lambdaQuery(TbSceneCenter.class)
                .orderByDesc(TbSceneCenter::getOrder));
        // The list is sorted descending, so element 0 holds the highest order. The list is
        // non-empty because the current scheme was just found.
        TbSceneCenter maxTable = list.get(0);
        return this.sort(id, maxTable.getOrder());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbSceneCenter cur = this.getById(id);
        if (cur == null) {
            return false;
        }

        // A scheme at order 1 is already at the top. Otherwise, sort moving it from n to n-1
        // pushes the scheme that was at n-1 to n, so the two swap places.
        if (cur.getOrder().equals(1)) {
            //已置顶，直接返回
            return true;
        }

        return this.sort(id, cur.getOrder() - 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbSceneCenter cur = this.getById(id);
        if (cur == null) {
            return false;
        }

        // The current row exists, so the table has a maximum. A scheme already at that maximum is
        // last and stays put.
        int maxOrder = TbSceneCenterMapper.selectMaxOrder();

        if (cur.getOrder().equals(maxOrder)) {
            //已置底，直接返回
            return true;
        }

        return this.sort(id, cur.getOrder() + 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, int order) {
        TbSceneCenter curSceneCenter = this.getById(id);
        // A missing id counts as success here, whereas deleteById reports false.
        if (curSceneCenter == null) {
            return true;
        }
        if (curSceneCenter.getOrder().equals(order)) {
            //已是该顺位，无需操作
            return true;
        }

        List<TbSceneCenter> needUpdateList = null;
        // Moving up, for example from 5 to 2, the rows at 2, 3 and 4 become 3, 4 and 5 through
        // order + i + 1, and the moved row takes 2.
        if (curSceneCenter.getOrder() > order) {
            // 修改顺位，若是比当前顺位靠前
            // 修改的结果是[order, 当前order)的数量加一，当前order变成order
            // 获取[order, 当前order)的记录，然后排序，逐个加一
            needUpdateList = this.list(Wrappers.lambdaQuery(TbSceneCenter.class)
                    .ge(TbSceneCenter::getOrder, order) // >=
                    .lt(TbSceneCenter::getOrder, curSceneCenter.getOrder()) // <
                    .orderByAsc(TbSceneCenter::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                // Numbering by list index rather than incrementing each value also closes any gaps
                // or duplicates inside the range.
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else {
            // 修改顺位，若是比当前顺位靠后
            // 修改的结果是(当前order, order]的数量减一，当前order变成order
            // 获取(当前order, order]的记录，然后排序，逐个减一
            needUpdateList = this.list(Wrappers.lambdaQuery(TbSceneCenter.class)
                    .gt(TbSceneCenter::getOrder, curSceneCenter.getOrder()) // >
                    .le(TbSceneCenter::getOrder, order) // <=
                    .orderByAsc(TbSceneCenter::getOrder));
            // Moving down, for example from 2 to 5, the rows at 3, 4 and 5 become 2, 3 and 4
            // through the old order + i, and the moved row takes 5.
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curSceneCenter.getOrder() + i);
            }
        }

        curSceneCenter.setOrder(order);
        // The moved row joins the shifted rows, so one batch update by id writes every changed
        // order, and the transaction makes the whole shift succeed or fail together.
        needUpdateList.add(curSceneCenter);
        return this.updateBatchById(needUpdateList);
    }
}
