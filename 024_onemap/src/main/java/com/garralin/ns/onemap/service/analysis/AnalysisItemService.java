/*
 * Maintains a tree of analysis items on levels 0, 1 and 2, joined through pid, together with role
 * bindings that point at an item id. add checks names and itemIds for duplicates before saving and
 * gives new items the next sort number among their siblings. sort renumbers siblings that share
 * pid and level. delete removes descendants according to the item's level. The key lookups pass
 * straight through to OneMapAnalysisRepository.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.onemap.dao.analysis.AnalysisItemRepositroy;
import com.garralin.ns.onemap.dao.analysis.AnalysisRoleRepositroy;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.domain.analysis.AnalysisItem;
import com.garralin.ns.onemap.domain.analysis.AnalysisRole;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AnalysisItemService {

    @Autowired
    AnalysisItemRepositroy analysisItemDao;

    @Autowired
    OneMapAnalysisRepository analysisDao;

    @Autowired
    AnalysisRoleRepositroy analysisRoleDao;

    /**
     * 添加编辑全局分析目录
     *
     * @param analysisItem
     */
    public void add(AnalysisItem analysisItem) throws Exception {
        // For a level-2 item, every other level-1 group under the same grandparent is searched, so
        // one scheme never holds the same name or itemId in two groups. The item's own parent is
        // skipped here and checked below. Its pid must name an existing item, because pid.getPid()
        // is read without a null check.
        if (analysisItem.getLevel() == 2) {
            AnalysisItem pid = analysisItemDao.findById(analysisItem.getPid()).orElse(null);
            List<AnalysisItem> list = analysisItemDao.findByPidAndLevel(pid.getPid(), 1);
            for (AnalysisItem item : list) {
                if(!item.getId().equals(analysisItem.getPid())){
                    AnalysisItem analys = analysisItemDao.findByPidAndName(item.getId(),analysisItem.getName());
                    if(analys != null){
                        String msg = "同一方案下，名称【 "+analysisItem.getName()+" 】出现重复！";
                        throw new Exception(msg);
                    }
                    AnalysisItem analysis = analysisItemDao.findByPidAndItemId(item.getId(),analysisItem.getItemId());
                    if(analysis != null){
                        String msg = "同一方案下，【 "+analysis.getName()+" 】已配置相关分析项！";
                        throw new Exception(msg);
                    }
                }

            }
        }
        // A blank id means a new item; any other id takes the update branch.
        if ( StringUtils.isBlank(analysisItem.getId())){
            if(  StringUtils.isBlank(analysisItem.getName())){
                String msg = "名称不能为空！";
                throw new Exception(msg);
            }
            // This two-argument countByName returns an item, not a count; any non-null result
            // means the name is already used under this pid.
            AnalysisItem countByName = analysisItemDao.countByName(analysisItem.getPid(),analysisItem.getName());
            if(countByName != null){
                String msg = "同一级别下，名称【 "+analysisItem.getName()+" 】出现重复！";
                throw new Exception(msg);
            }
            if(analysisItem.getLevel() == 2){
               AnalysisItem byPidAndItemId = analysisItemDao.findByPidAndItemId(analysisItem.getPid(),analysisItem.getItemId());
               if(byPidAndItemId !=  null){
                   String msg = "同一级别下，【 "+byPidAndItemId.getName()+" 】已配置相关分析项！";
                   throw new Exception(msg);
               }
            }
            // A new item goes after the sibling returned for pid and level. For example, if that
            // sibling has sort 5, the new item gets 6. With no siblings it gets 1.
            AnalysisItem max = analysisItemDao.countBySort(analysisItem.getPid(),analysisItem.getLevel());
            if(max == null){
                analysisItem.setSort(1);
            }else{
                analysisItem.setSort(max.getSort()+1);
            }
            analysisItemDao.save(analysisItem);

        }else {
            if(analysisItem.getLevel() == 2){
               // On update the item's own id is passed as well. The existing sort number is kept,
               // because this branch never sets it.
               AnalysisItem byPidAndItemId = analysisItemDao.findByPidAndItemId(analysisItem.getPid(),analysisItem.getItemId(),analysisItem.getId());
                if(byPidAndItemId !=  null){
                    String msg = "同一级别下，【 "+byPidAndItemId.getName()+" 】已配置相关分析项！";
                    throw new Exception(msg);
                }
            }
            Integer countByName = analysisItemDao.countByName(analysisItem.getId(),analysisItem.getPid(),analysisItem.getName());
            if(countByName > 0){
                String msg = "同一级别下，名称【 "+analysisItem.getName()+" 】出现重复！";
                throw new Exception(msg);
            }
            analysisItemDao.save(analysisItem);
        }
     }

    /**
     * 根据父项获取目录
     *
     * @param pid
     * @param level
     * @return
     */
    public List<AnalysisItem> listCatalogs(String pid, Integer level) {
        return analysisItemDao.findByPidAndLevel(pid, level);
    }

    /**
     * 获取树状目录
     *
     * @param pid
     * @return
     */
    public List<AnalysisItem> listCatalogsTree(String pid) {
        // Builds two levels only: level-1 items under pid, each given its level-2 children.
        // children is left unset when there are none.
        List<AnalysisItem> list = analysisItemDao.findByPidAndLevel(pid, 1);
        for(AnalysisItem item :list){
            List<AnalysisItem> children = analysisItemDao.findByPidAndLevel(item.getId(),2);
            if(children.size() >0){
                item.setChildren(children);
            }

        }
        return list;
    }

    /**
     * 根据id删除
     *
     * @param id
     */
    public void delete(String id) throws Exception{
        AnalysisItem analysisItem = analysisItemDao.findById(id).orElse(null);
        if(analysisItem == null){
            String msg = "没有找到对应的数据！";
            throw new Exception(msg);
        }
        // Deletion follows the level. Level 0 removes the children of each level-1 child, then its
        // direct children, itself and the role bindings that name it. Level 1 removes itself and
        // its children. Level 2 removes only itself. Any other level deletes nothing.
        switch (analysisItem.getLevel()){
            case 0:
                List<AnalysisItem> analyItemList = analysisItemDao.findByPidAndLevel(id,1);
                for(AnalysisItem analysis : analyItemList){
                    analysisItemDao.deleteAnalysisItemByPid(analysis.getId());
                }
                analysisItemDao.deleteAnalysisItemByPid(id);
                analysisItemDao.deleteById(id);
                analysisRoleDao.deleteByAnalyId(id);
                break;
            case 1:
                analysisItemDao.deleteById(id);
                analysisItemDao.deleteAnalysisItemByPid(id);
                break;
            case 2:
                analysisItemDao.deleteById(id);
                break;
        }

    }

    /**
     * 修改
     */
    public void editDefault(String id) {
        // The default flag is cleared first, so that after the call the given id is the item
        // marked 1.
        analysisItemDao.clearDefault(0,0);
        analysisItemDao.editDefault(id,1);
    }

    /**
     * 排序
     */
    public void sort(String id,Integer sortType,Integer sort,String pid,Integer level) {
        // A null argument, or fewer than two siblings under pid and level, makes the call a no-op.
        if(sortType == null || id == null || sort == null|| pid == null || level == null){
            return;
        }
        List<AnalysisItem> nameCount = analysisItemDao.findByPidAndLevel(pid, level);
        if(nameCount.size() < 2){
            return;
        }
        List<AnalysisItem> list = new ArrayList<>();
        switch (sortType){
            // 移至最大序号
            case 1:
                // The item is moved to the top. Each item returned for sort drops by one, then the
                // moved item takes the former highest number. For example, moving item 2 when the
                // query yields items 3, 4 and 5 turns them into 2, 3 and 4, and gives the moved
                // item 5.
                AnalysisItem max = analysisItemDao.countBySort(pid,level);
                if (id.equals(max.getId())){
                    return;
                }
                list = analysisItemDao.findByPidAndLevelMaxSort(pid,level,sort);
                for(AnalysisItem item :list){
                    analysisItemDao.upSort(item.getId(),item.getSort()-1);
                }
                analysisItemDao.upSort(id,max.getSort());
                break;
            // 移至最小序号
            case 2:
                // This mirrors case 1: the returned items rise by one and the moved item takes the
                // former lowest number.
                AnalysisItem min = analysisItemDao.findMin(pid,level);
                if (id.equals(min.getId())){
                    return;
                }
                list = analysisItemDao.findByPidAndLevelMinSort(pid,level,sort);
                for(AnalysisItem item :list){
                    analysisItemDao.upSort(item.getId(),item.getSort()+1);
                }
                analysisItemDao.upSort(id,min.getSort());
                break;
            // 与序号较大的相邻项交换
            case 3:
                AnalysisItem maxAnalys = analysisItemDao.countBySort(pid,level);
                if (id.equals(maxAnalys.getId())){
                    return;
                }
                // Index 1 is taken as the neighbour, so the query's list is expected to hold the
                // moved item at index 0. The two items swap numbers, so sort must equal the moved
                // item's current number.
                AnalysisItem analysisItemMin = analysisItemDao.findByPidAndLevelMaxSort(pid,level,sort).get(1);
                analysisItemDao.upSort(analysisItemMin.getId(),sort);
                analysisItemDao.upSort(id,analysisItemMin.getSort());
                break;
            // 与序号较小的相邻项交换
            case 4:
                AnalysisItem minAnalys = analysisItemDao.findMin(pid,level);
                if (id.equals(minAnalys.getId())){
                    return;
                }
                // This is the same swap as case 3, using the list in the other direction.
                AnalysisItem analysisItemMax = analysisItemDao.findByPidAndLevelMinSort(pid,level,sort).get(1);
                analysisItemDao.upSort(analysisItemMax.getId(),sort);
                analysisItemDao.upSort(id,analysisItemMax.getSort());
                break;
        }

    }

    /**
     * 查找对应的定制接口key值
     * @param key
     * @param type
     * @return
     */
    public OneMapItemAnalysis findItem(String key,String type){
        return analysisDao.findByKeyAndType(key,type);
    }

    /**
     * 查找对应的key对应的定制接口key值
     * @param itemId
     * @param type
     * @return
     */
    public OneMapItemAnalysis findKey(String itemId,String type){
        return analysisDao.findByItemIdAndType(itemId,type);
    }

    /**
     * 查找角色绑定的方案
     * @param roleId
     * @return
     */
    public String findRole(String roleId){
        // Returns the id of the item bound to the role, or null when the role has none.
        AnalysisRole analys = analysisRoleDao.findByRoleId(roleId);
        if(analys != null){
            return analys.getAnalyId();
        }else{
            return null;
        }
    }

    /**
     * 绑定角色绑定的方案
     * @param analysisRole
     */
    public void upRole(AnalysisRole analysisRole){

        // An existing binding for the role is updated in place rather than saved a second time, so
        // this method keeps one binding per role.
        AnalysisRole analys = analysisRoleDao.findByRoleId(analysisRole.getRoleId());
        if(analys != null){
            analys.setAnalyId(analysisRole.getAnalyId());
            analysisRoleDao.save(analys);
        }else{
            analysisRoleDao.save(analysisRole);
        }
    }
}
