/*
 * Keeps each theme's scenes as a tree with one 1-based order shared by every node of that theme.
 * listByTheme loads the rows sorted by order and links them by pid into nested children lists.
 * addOrUpdate appends new rows after the theme's highest order, and copy reuses it to duplicate a
 * scene under a group. The move methods end in sort, which shifts the rows between the old and new
 * position by one and writes them in one batch inside a transaction.
 */
package com.garralin.ns.onemap.theme.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.theme.entity.TbScene;
import com.garralin.ns.onemap.theme.mapper.TbSceneMapper;
import com.garralin.ns.onemap.theme.service.TbSceneService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TbSceneServiceImp extends ServiceImpl<TbSceneMapper, TbScene> implements TbSceneService {

    @Resource
    private TbSceneMapper tbSceneMapper;

    @Override
    public List<TbScene> listByTheme(Long themeId) {
        // Sorting here puts every children list in ascending order, since filtering keeps the list
        // order.
        List<TbScene> all = this.list(new QueryWrapper<TbScene>().lambda().eq(TbScene::getThemeId, themeId).orderByAsc(TbScene::getOrder));
        // Only rows with pid -1 become roots; a row whose parent is missing from this theme
        // appears nowhere in the result.
        List<TbScene> scenesTree = all.stream().filter(scene -> scene.getPid().equals(-1L)).map(scene -> {
            scene.setChildren(getTree(scene, all));
            return scene;
        }).collect(Collectors.toList());
        return scenesTree;
    }

    /**
     * Returns the rows whose pid equals root's id, each with its own subtree attached; it rescans
     * the whole list at every node.
     */
    private List<TbScene> getTree(TbScene root, List<TbScene> all){
        List<TbScene> children = all.stream().filter(scene -> scene.getPid().equals(root.getId())).map(scene -> {
            scene.setChildren(getTree(scene, all));
            return scene;
        }).collect(Collectors.toList());
        return children;
    }

    @Override
    public TbScene info(Long id) {
        return this.getById(id);
    }

    /**
     * 新增或更新场景
     * @param param 场景
     * @return 保存后的场景
     */
    @Override
    public TbScene addOrUpdate(TbScene param) {
        if(param.getId() == null){
            // New rows go after the last one: a max of 7 gives order 8, and an empty theme (null
            // max) gives 1.
            Long order = tbSceneMapper.selectMaxOrder(param.getThemeId());
            order = order == null? 1 : order + 1;
            param.setOrder(order);
        }
        // A missing parent makes the scene a root, so listByTheme shows it at the top level.
        if(param.getPid() == null){
            param.setPid(-1L);
        }
        // Inserts when id is null and otherwise updates by id; a false result becomes an
        // exception, not a return value.
        boolean res = this.saveOrUpdate(param);
        if(res){
            return param;
        }
        throw new RuntimeException("保存失败");
    }

    /**
     * 删除场景
     * @param id 场景id
     * @return 保存结果
     */
    @Override
    public boolean remove(Long id) {
        return super.removeById(id);
    }

    /**
     * 批量删除场景
     * @param ids 场景id数组
     * @return 保存结果
     */
    @Override
    public boolean removes(List<Long> ids) {
        return super.removeByIds(ids);
    }

    /**
     * 删除指定所属主题的全部场景
     * @param themeId 主题id
     * @return 保存结果
     */
    @Override
    public boolean removeByTheme(Long themeId) {
        QueryWrapper<TbScene> queryWrapper = new QueryWrapper<TbScene>();
        queryWrapper.lambda().eq(TbScene::getThemeId, themeId);
        return remove(queryWrapper);
    }


    /**
     * 置顶场景
     * @param id  场景id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        return sort(id, 1L);
    }


    /**
     * 置后场景
     * @param id  场景id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbScene cur = this.getById(id);
        // Returns false for an unknown id, while sort itself returns true in that case.
        if(cur == null){
            return false;
        }
        LambdaQueryWrapper<TbScene> maxQuery = Wrappers.lambdaQuery(TbScene.class).eq(TbScene::getThemeId, cur.getThemeId()).orderByDesc(TbScene::getOrder);
        // The theme holds at least the current row, so this list is never empty and its head has
        // the largest order.
        TbScene max = this.list(maxQuery).get(0);
        return sort(id, max.getOrder());
    }


    /**
     * 上移场景
     * @param id  场景id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbScene cur = this.getById(id);
        if(cur == null){
            return false;
        }
        // Already first: nothing moves, and the call reports success.
        if(cur.getOrder().equals(1L)){
            return true;
        }
        return sort(id, cur.getOrder() - 1);
    }

    /**
     * 下移场景
     * @param id  场景id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbScene cur = this.getById(id);
        if(cur == null){
            return false;
        }
        Long maxOrder = tbSceneMapper.selectMaxOrder(cur.getThemeId());
        // The last row is reported as success without calling sort.
        if(cur.getOrder().equals(maxOrder)){
            return true;
        }
        return sort(id, cur.getOrder() + 1);
    }


    /**
     * 场景排序
     * @param id 当前场景id
     * @param order 目标排序
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, Long order){
        TbScene cur = this.getById(id);
        if(cur == null){
            return true;
        }
        if(cur.getOrder().equals(order)){
            return true;
        }
        List<TbScene> needUpdateList = null;
        // Moving up: rows in [order, cur) shift down one place. Example: moving cur from 5 to 2
        // loads rows 2, 3, 4 and renumbers them 3, 4, 5.
        if(cur.getOrder() > order){
            needUpdateList = this.list(Wrappers.lambdaQuery(TbScene.class).eq(TbScene::getThemeId, cur.getThemeId()).ge(TbScene::getOrder, order).lt(TbScene::getOrder, cur.getOrder()).orderByAsc(TbScene::getOrder));
            for (int i = 0; i < needUpdateList.size(); i ++){
                needUpdateList.get(i).setOrder(order + i + 1L);
            }
        }else{
            // Moving down: rows in (cur, order] shift up one place. Example: moving cur from 2 to
            // 5 loads rows 3, 4, 5 and renumbers them 2, 3, 4. Renumbering by index packs the
            // range even if it had gaps.
            needUpdateList = this.list(Wrappers.lambdaQuery(TbScene.class).eq(TbScene::getThemeId, cur.getThemeId()).gt(TbScene::getOrder, cur.getOrder()).le(TbScene::getOrder, order).orderByAsc(TbScene::getOrder));
            for (int i = 0; i < needUpdateList.size(); i ++){
                needUpdateList.get(i).setOrder(cur.getOrder() + i);
            }
        }

        // The moved row joins the batch last, so every changed order is written by one
        // updateBatchById call and rolls back together.
        cur.setOrder(order);
        needUpdateList.add(cur);
        return this.updateBatchById(needUpdateList);
    }

    @Override
    public TbScene copy(Long originId, Long tarId) {
        TbScene origin = this.getById(originId);
        // Only type 2 rows can be copied; a group (type 1) is rejected.
        if(!origin.getType().equals(2)){
            throw new RuntimeException("被拷贝的不是一个场景");
        }
        // A target of -1 copies the scene to the root level and keeps the source's theme.
        if(!tarId.equals(-1L)){
            // 不是根场景，需要判断目标是否为场景分组
            TbScene tar = this.getById(tarId);
            if(!tar.getType().equals(1)){
                throw new RuntimeException("目标场景不是一个场景分组");
            }
            origin.setThemeId(tar.getThemeId());
        }
        // Clearing the id makes addOrUpdate insert a new row at the end of the theme; themeId
        // follows the target group, and the other fields are kept from the source.
        origin.setId(null);
        origin.setPid(tarId);
        return this.addOrUpdate(origin);
    }

}
