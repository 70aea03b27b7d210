/*
 * Maintains theme catalog entries grouped by catalog scheme and serves them as hutool trees. The
 * tree queries load a scheme's rows through the mapper and build trees through BaseTreeUtil, keyed
 * by id, pid and sort. When no scheme is given, the first scheme of the requested type is used.
 * Adding an entry rejects a duplicate name under the same scheme and parent, assigns a sort for
 * new entries, and turns comma-separated names into a batch. sortCatalog renumbers a node's
 * siblings from 1 upward and moves the node to the top, up one, down one or to the bottom. Other
 * methods rename or list entries by logic layer id, clear an image URL or set the auto-load flag.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.ThemeCatalog;
import com.garralin.ns.onemap.mapper.OneMapCatalogSchemeMapper;
import com.garralin.ns.onemap.mapper.ThemeCatalogMapper;
import com.garralin.ns.onemap.service.ThemeCatalogService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ThemeCatalogServiceImpl extends ServiceImpl<ThemeCatalogMapper, ThemeCatalog> implements ThemeCatalogService {

    @Autowired
    private ThemeCatalogMapper themeCatalogMapper;
    @Autowired
    private OneMapCatalogSchemeMapper oneMapCatalogSchemeMapper;

    @Override
    public List<Tree<String>> getThemeCatalogTree(Integer catalogType, String type, String catalogSchemeId) {
        //查询数据
        if (ObjectUtil.isEmpty(catalogType)) {
            // An empty catalogType gives an empty list before any query.
            return new ArrayList<>();
        }
        if (ObjectUtil.isEmpty(catalogSchemeId)) {
            // The mapper's first scheme for this type stands in for a missing scheme id. If there
            // are none, the id stays empty and the later calls return empty lists.
            List<OneMapCatalogScheme> catalogSchemes = oneMapCatalogSchemeMapper.getCatalogSchemeList(catalogType);
            if (catalogSchemes != null && catalogSchemes.size() > 0) {
                catalogSchemeId = catalogSchemes.get(0).getId();
            }
        }
        // type must not be null. "theme" selects the theme-list variant; any other value builds
        // the full catalog tree with no excluded ids.
        if (type.equals("theme")) {
            return getThemeListByCatalogSchemeId(catalogSchemeId);
        }
        return getThemeCatalogTreeByCatalogSchemeId(catalogSchemeId, null);
    }

    @Override
    public List<Tree<String>> getThemeCatalogTreeByCatalogSchemeId(String catalogSchemeId, List<String> notIdList) {
        //查询数据
        if (ObjectUtil.isEmpty(catalogSchemeId)) {
            return new ArrayList<>();
        }
        // notIdList goes to the mapper query, and it is null when called from getThemeCatalogTree.
        List<ThemeCatalog> list = themeCatalogMapper.getThemeCatalogListByCatalogSchemeId(catalogSchemeId, notIdList);
        //树形配置
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        // The keys name the ThemeCatalog properties used for parent link, sibling order and node
        // identity.
        treeNodeConfig.setParentIdKey("pid");
        treeNodeConfig.setWeightKey("sort");
        treeNodeConfig.setIdKey("id");
        //转换
        List<Tree<String>> trees = BaseTreeUtil.listBuildTree(list, ThemeCatalog.class, treeNodeConfig);
        return trees;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addThemeCatalog(ThemeCatalog themeCatalog) throws Exception {
        //1:判断名称重复
        LambdaQueryWrapper<ThemeCatalog> queryWrapper = Wrappers.lambdaQuery();
        // A duplicate is a row with the same scheme, parent and name. selectOne throws if more
        // than one row matches.
        queryWrapper.eq(ThemeCatalog::getCatalogSchemeId, themeCatalog.getCatalogSchemeId()).eq(ThemeCatalog::getPid, themeCatalog.getPid()).eq(ThemeCatalog::getName, themeCatalog.getName());
        ThemeCatalog catalog = themeCatalogMapper.selectOne(queryWrapper);
        // A new entry with a match is rejected. An edit is rejected only when the match is a
        // different row, so saving an entry under its own name passes.
        if (ObjectUtil.isNotEmpty(catalog)) {
            if (StringUtils.isEmpty(themeCatalog.getId())) {
                throw new Exception("【" + themeCatalog.getName() + "】出现重复！");
            } else if (!themeCatalog.getId().equals(catalog.getId())) {
                throw new Exception("【" + themeCatalog.getName() + "】出现重复！");
            }
        }
        //2设置排序
        if (ObjectUtil.isEmpty(themeCatalog.getId())) {
            // Only new entries get a sort, equal to the sibling count plus one: three siblings
            // give sort 4. An edit keeps the sort it was sent with.
            int count = themeCatalogMapper.getCountByPid(themeCatalog);
            themeCatalog.setSort(count + 1);
        }
        //3目录修改、目录添加、支持支持两个图层批量添加
        boolean result = false;
        // Names are paired with logicLayerId parts by position. The id string must have at least
        // as many comma parts as the name, or ids[i] throws.
        if (themeCatalog.getName().contains(",")) {
            String[] names = themeCatalog.getName().split(",");
            String[] ids = themeCatalog.getLogicLayerId().split(",");
            // getSort must be non-null here, or unboxing throws. Example: sort 4 with names "A,B"
            // gives A sort 4 and B sort 5.
            int count = themeCatalog.getSort();
            List<ThemeCatalog> list = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                ThemeCatalog newTheme = new ThemeCatalog();
                // The copy includes the id. The first kept entry keeps it, so an edit updates that
                // row, and each later entry has its id cleared so it is inserted.
                BeanUtil.copyProperties(themeCatalog, newTheme);
                // Empty parts are skipped but still use up their index, so "A,,B" from sort 4
                // gives A sort 4 and B sort 6.
                if (!ObjectUtil.isEmpty(names[i]) && !ObjectUtil.isEmpty(ids[i])) {
                    newTheme.setName(names[i]);
                    newTheme.setLogicLayerId(ids[i]);
                    newTheme.setSort(count + i);
                    if (!list.isEmpty()) {
                        newTheme.setId(null);
                    }
                    list.add(newTheme);
                }
            }
            if (list.size() > 0) {
                // If every part was empty, nothing is saved and the method returns false.
                result = this.saveOrUpdateBatch(list);
            }
        } else {
            result = this.saveOrUpdate(themeCatalog);
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteThemeCatalog(String id) throws Exception {
        // Returns the number of rows deleted.
        Integer result = themeCatalogMapper.deleteById(id);
        return result;
    }

    /**
     * 删除图片
     *
     * @param id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteImageById(String id) {
        // A blank id is ignored. Otherwise the set call writes NULL into the image URL of that one
        // row.
        if (StrUtil.isNotBlank(id)) {
            UpdateWrapper<ThemeCatalog> themeCatalogUpdateWrapper = new UpdateWrapper<>();
            themeCatalogUpdateWrapper.lambda().eq(ThemeCatalog::getId, id).set(ThemeCatalog::getImageUrl, null);
            this.update(themeCatalogUpdateWrapper);
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sortCatalog(String id, Integer sortType) throws Exception {
        //1:获取该节点的详情，查询该节点的兄弟节点
        ThemeCatalog catalog = this.getById(id);
        // The siblings are loaded from the selected row. The moves below rely on this list order
        // as the current order.
        List<ThemeCatalog> sortCatalogs = themeCatalogMapper.getByPid(catalog);
        if (sortCatalogs == null) {
            return;
        }
        //2:判断是否是节点的最顶端或者最低部，如果移动是不做操作
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index) {
            return;
        }
        int size = sortCatalogs.size();
        //所有依次加1，升序排列
        int icount = 0;
        // Siblings are renumbered 1..n in list order first. This numbering is saved only if a move
        // follows.
        for (ThemeCatalog sortCatalog : sortCatalogs) {
            ++icount;
            sortCatalog.setSort(icount);
        }
        // sortType 0 means top, 1 up one, 2 down one, and any other value bottom. Moving the first
        // node up or to the top, or the last node down or to the bottom, saves nothing.
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            return;
        }
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        //3:循环修改排序的字段
        if (0 == sortType) {
            // To top: the selected node gets 1 and the rest follow in order. For [A,B,C] with C
            // selected, the result is C1, A2, B3.
            int sortIndex = 1;
            sortCatalogs.get(index).setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    ThemeCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            // Up one: at the selected index the node takes the previous slot and its predecessor
            // takes the current one. For [A,B,C] with B selected, the result is B1, A2, C3. index
            // is at least 1 here because of the early return.
            int sortIndex = 1;
            for (int i = 0; i < size; i++) {
                ThemeCatalog scatalog = sortCatalogs.get(i);
                //如果是当前选中的类目，则排序下移
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            // Down one: the selected node skips a number and its successor takes the freed one.
            // For [A,B,C] with B selected: A gets 1, B gets 3, C gets 4-2=2.
            int sortIndex = 1;
            for (int i = 0; i < size; i++) {
                ThemeCatalog scatalog = sortCatalogs.get(i);
                //如果是当前选中的类目，则排序上移
                if (i == index) {
                    sortIndex++;
                } else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                //所有依次加1，升序排列
                scatalog.setSort(sortIndex++);
            }
        } else {
            // To bottom: the other nodes are numbered 1.. in order and the selected node gets the
            // last number.
            int sortIndex = 1;
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    ThemeCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
            sortCatalogs.get(index).setSort(sortIndex++);
        }
        // The whole sibling list is written back, each row with its new sort.
        saveOrUpdateBatch(sortCatalogs);
    }

    @Override
    public void autoLoad(String id, Integer autoLoad) throws Exception {
        themeCatalogMapper.autoLoad(id, autoLoad);
    }

    @Override
    public void updateByLid(String lid, String name) {
        LambdaUpdateWrapper<ThemeCatalog> wrapper = Wrappers.lambdaUpdate();
        // Every entry linked to this logic layer id gets the new name.
        wrapper.eq(ThemeCatalog::getLogicLayerId, lid).set(ThemeCatalog::getName, name);
        this.update(wrapper);
    }

    @Override
    public List<ThemeCatalog> queryByLid(String lid) {
        LambdaQueryWrapper<ThemeCatalog> wrapper = Wrappers.lambdaQuery();
        // Returns all entries for the layer, or an empty list if there are none.
        wrapper.eq(ThemeCatalog::getLogicLayerId, lid);
        List<ThemeCatalog> themeCatalogs = themeCatalogMapper.selectList(wrapper);
        return themeCatalogs;
    }

    @Override
    public List<Tree<String>> getThemeListByCatalogSchemeId(String catalogSchemeId) {
        //查询数据
        if (ObjectUtil.isEmpty(catalogSchemeId)) {
            return new ArrayList<>();
        }
        List<ThemeCatalog> list = themeCatalogMapper.getThemeListByCatalogSchemeId(catalogSchemeId);
        //类型为2的节点pid强制修改为根节点-1
        if (list != null && list.size() > 0) {
            for (ThemeCatalog theme : list) {
                // getType is unboxed for the comparison, so a null type throws. Type-2 entries get
                // pid "-1", which the comment above calls the root, so they become top-level
                // nodes.
                if(theme.getType() == 2) {
                    theme.setPid("-1");
                }
            }
        }
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setParentIdKey("pid");
        treeNodeConfig.setWeightKey("sort");
        treeNodeConfig.setIdKey("id");
        //转换
        List<Tree<String>> trees = BaseTreeUtil.listBuildTree(list, ThemeCatalog.class, treeNodeConfig);
        return trees;
    }

}
