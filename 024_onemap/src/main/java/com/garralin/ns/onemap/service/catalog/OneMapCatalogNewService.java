/*
 * Keeps catalog trees of map layers and their stored JSON snapshots in step. Catalog nodes are
 * created, edited, deleted and reordered here, and those changes end by rebuilding one serialized
 * tree per catalog type and saving it through OneMapCatalogJsonService. Read methods load that
 * snapshot, building it when none is found. When a role list other than "all" is given, they prune
 * the nodes excluded for those roles and recount the visible layers. Logic layers and their yearly
 * version layers are also managed here, keeping each logic layer's years list and default version
 * aligned and rebuilding the trees of the catalog types that reference a changed logic layer. The
 * remaining methods cover role exclusion rows, catalog schemes, image upload, paged layer queries
 * limited to role-visible ids, and Excel export.
 */
package com.garralin.ns.onemap.service.catalog;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.FileUtil;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogImageRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRoleRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogLayerRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogLogicLayerRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogNewRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogThematicRepository;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJson;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLogicLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogNew;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;
import com.garralin.ns.onemap.dto.catalog.OmCatalogLayer;
import com.garralin.ns.onemap.entity.ItemLayer;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;
import com.garralin.ns.onemap.mapper.OneMapCatalogSchemeRoleMapper;
import com.garralin.ns.onemap.service.ItemLayerService;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;
import com.garralin.ns.sys.config.AppSettingConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 目录服务
 *
 */
@Service
public class OneMapCatalogNewService {
    @Autowired
    OneMapCatalogNewRepository oneMapCatalogNewDao;
    @Autowired
    OneMapCatalogImageRepository oneMapCatalogImageDao;
    @Autowired
    OneMapCatalogThematicRepository oneMapCatalogThematicDao;
    @Autowired
    OneMapCatalogJsonRoleRepository oneMapCatalogJsonRoleDao;
    @Autowired
    private OneMapCatalogLogicLayerRepository oneMapCatalogLogicLayerRepository;
    @Autowired
    private OneMapCatalogLayerRepository oneMapCatalogLayerRepository;
    /**
     * Stores and looks up the serialized tree snapshot for each catalog type. The catalog, sort
     * and layer-changing methods below end by saving a freshly built snapshot through it.
     */
    @Autowired
    private OneMapCatalogJsonService oneMapCatalogJsonService;
    /**
     * Supplies the image save directory and the public access prefix that uploadImgTest joins with
     * the configured image subdirectory.
     */
    @Autowired
    private AppSettingConfig appSettingConfig;
    @Autowired
    private OneMapCatalogSchemeService oneMapCatalogSchemeService;

    /**
     * Gives the role-to-scheme rows that queryCatalogSchemes uses to find which catalog schemes a
     * set of roles may see.
     */
    @Resource
    private OneMapCatalogSchemeRoleMapper mapCatalogSchemeRoleMapper;
    /**
     * Runs the paged layer queries once the role-visible logic layer ids have been placed on the
     * ItemLayer filter.
     */
    @Resource
    private ItemLayerService itemLayerService;

    /**
     * 获取类型目录json
     *
     * @param catalogType 目录类型
     * @param role        角色Res
     * @return
     * @throws Exception
     */
    public Object queryCatalogJson(Integer catalogType, String role, String catalogSchemeId) throws Exception {
        Object result = null;
        // The snapshot is looked up by type and scheme id. If none is found, the one-argument
        // updateCatalogJson builds it from the catalog table and saves it before the role handling
        // below.
        OneMapCatalogJson oneMapCatalogJson = oneMapCatalogJsonService.queryByCatalogType(catalogType.toString(), catalogSchemeId);
        if(oneMapCatalogJson == null) {
            oneMapCatalogJson = updateCatalogJson(catalogType);
        }
        // A blank role leaves the result null. "all" returns the whole stored tree parsed by
        // fastjson. Any other value is treated as a comma-separated role list and goes through
        // createTreeByRole, which prunes a parsed copy of the tree.
        if (StringUtils.isNotBlank(role)) {
            if (!"all".equals(role)) {
                Map<String, Object> map = createTreeByRole(oneMapCatalogJson, catalogType.toString(), role);
                result = map.get("data");
            } else {
                result = JSON.parse(oneMapCatalogJson.getCatalogJson());
            }
        }
        return result;

    }

    /**
     * 获取类型目录json
     *
     * @param catalogType 目录类型
     * @param role        角色Res
     * @return
     * @throws Exception
     */
    public Map<String, Object> queryCatalogLogicIds(Integer catalogType, String role, String catalogSchemeId) throws Exception {
        // The result always carries the keys "data" and "ids". Both stay null when the role is
        // blank.
        Map<String, Object> map = new HashMap<>();
        Object data = null;
        String ids = null;
        OneMapCatalogJson oneMapCatalogJson = oneMapCatalogJsonService.queryByCatalogType(catalogType.toString(), catalogSchemeId);
        if(oneMapCatalogJson == null) {
            // When no snapshot is found, it is built here through the two-argument overload, which
            // produces the same tree as the one-argument version.
            oneMapCatalogJson = updateCatalogJson(catalogType, catalogSchemeId);
        }
        if (StringUtils.isNotBlank(role)) {
            // For "all", ids is the comma-joined logic id list stored with the snapshot, which
            // covers every logic layer bound anywhere in the tree.
            ids = oneMapCatalogJson.getLogicId();
            if (!"all".equals(role)) {
                Map<String, Object> newMap = createTreeByRole(oneMapCatalogJson, catalogType.toString(), role);
                data = newMap.get("data");
                // For a role list, ids is rebuilt from the ids of the layer nodes that survive
                // pruning, already de-duplicated in first-seen order. For example, ["L1","L2"]
                // becomes "L1,L2". When nothing survives, the join gives an empty string.
                List<String> idList = (List<String>) newMap.get("ids");
                ids = StringUtils.join(idList, ",");

            } else {
                data = JSON.parse(oneMapCatalogJson.getCatalogJson());
            }
        }
        map.put("data", data);
        map.put("ids", ids);
        return map;
    }

    /**
     * 新建、编辑目录
     *
     * @param catalog 目录Res
     * @return
     * @throws Exception
     */
    public OneMapCatalogNew savecatalog(OneMapCatalogNew catalog, byte[] image) throws Exception {
        // A node with a blank id is new. It is placed after its siblings of the same parent and
        // type: sort = highest sibling sort + 1, or 1 when there are no siblings. Its level is the
        // parent's level + 1, or 1 when there is no pid or no such parent. For example, sibling
        // max sort 4 and parent level 2 give sort 5 and level 3.
        if (StringUtils.isBlank(catalog.getId())) {
            Integer maxSort = oneMapCatalogNewDao.queryMaxSortByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
            if (maxSort == null) {
                maxSort = 0;
            }
            catalog.setSort(maxSort + 1);
            catalog.setLevel(1);
            if (catalog.getPid() != null) {
                OneMapCatalogNew pCatalog = oneMapCatalogNewDao.findById(catalog.getPid()).orElse(null);
                if (pCatalog != null) {
                    catalog.setLevel(pCatalog.getLevel() + 1);
                }
            }
        }
        // A blank name is rejected before any database write.
        if (StringUtils.isBlank(catalog.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }
        // The duplicate check runs on a filter string that QuerySpecification parses. With a
        // non-blank pid, it matches the name only among nodes with the same parent and catalog
        // type. With a blank pid, it matches the name across all nodes.
        String filterParam = "Q_name_S_EQ=" + catalog.getName();
        if (StringUtils.isNotBlank(catalog.getPid())) {
            filterParam += ";Q_pid_S_EQ=" + catalog.getPid() + ";Q_catalogType_N_EQ=" + catalog.getCatalogType();
        }
        long nameCount = oneMapCatalogNewDao.count(new QuerySpecification(filterParam));
        // For an edit, rows that also match the node's own id are subtracted, so keeping the
        // current name does not count as a clash. For example, an unchanged name gives 1 − 1 = 0
        // and passes. A sibling holding the same name gives 2 − 1 = 1 and is rejected.
        if (StringUtils.isNotBlank(catalog.getId())) {
            nameCount -= oneMapCatalogNewDao.count(new QuerySpecification(filterParam + ";Q_id_S_EQ=" + catalog.getId()));
        }
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + catalog.getName() + "】已存在!";
            throw new Exception(message);
        }
        //目录保存
        OneMapCatalogNew newCatalog = oneMapCatalogNewDao.save(catalog);

        //图片保存
        if (image != null) {
            // The image row uses the catalog node's id as its key. An existing row is reused, so
            // saving again replaces the stored bytes instead of adding a second row.
            OneMapCatalogImage catalogImage = oneMapCatalogImageDao.findById(newCatalog.getId()).orElse(null);
            if (catalogImage == null) {
                catalogImage = new OneMapCatalogImage();
                catalogImage.setId(newCatalog.getId());
            }
            catalogImage.setImage(image);
            oneMapCatalogImageDao.save(catalogImage);
        }
        //目录树json更新
        updateCatalogJson(newCatalog.getCatalogType());
        return newCatalog;
    }

    //批量保存目录字典
    @Transactional(rollbackFor = Exception.class)
    public OneMapCatalogJson saveBatch(String param) throws Exception {
        // Runs in one transaction that rolls back on any Exception. A blank name anywhere in the
        // array therefore undoes the nodes already saved earlier in the same call.
        List<OneMapCatalogNew> list = JSON.parseArray(param, OneMapCatalogNew.class);
        OneMapCatalogJson oneMapCatalogJson = new OneMapCatalogJson();
        if (list.size() > 0) {
            Integer type = null;
            for (OneMapCatalogNew catalog : list) {
                if (StringUtils.isBlank(catalog.getId())) {
                    Integer maxSort = oneMapCatalogNewDao.queryMaxSortByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
                    if (maxSort == null) {
                        maxSort = 0;
                    }
                    catalog.setSort(maxSort + 1);
                    catalog.setLevel(1);
                    if (catalog.getPid() != null) {
                        OneMapCatalogNew pCatalog = oneMapCatalogNewDao.findById(catalog.getPid()).orElse(null);
                        if (pCatalog != null) {
                            catalog.setLevel(pCatalog.getLevel() + 1);
                        }
                    }
                }
                if (StringUtils.isBlank(catalog.getName())) {
                    String message = "名称不能为空";
                    throw new Exception(message);
                }
                // Unlike savecatalog, a name clash here does not throw. The node is skipped. There
                // is also no self-id subtraction, so an existing node sent again under its current
                // name is skipped as well.
                String filterParam = "Q_name_S_EQ=" + catalog.getName();
                if (StringUtils.isNotBlank(catalog.getPid())) {
                    filterParam += ";Q_pid_S_EQ=" + catalog.getPid() + ";Q_catalogType_N_EQ=" + catalog.getCatalogType();
                }

                long nameCount = oneMapCatalogNewDao.count(new QuerySpecification(filterParam));
                //同名目录已存在时跳过
                if (nameCount == 0) {
                    //目录保存
                    OneMapCatalogNew newCatalog = oneMapCatalogNewDao.save(catalog);
                    // Only the catalog type of the first node actually saved is rebuilt. If
                    // nothing is saved, the empty OneMapCatalogJson created above is returned.
                    if (type == null) {
                        type = newCatalog.getCatalogType();
                    }
                }
            }
            if (type != null) {
                oneMapCatalogJson = updateCatalogJson(type);
            }
        }
        return oneMapCatalogJson;
    }

    /**
     * 目录保存
     *
     * @param catalog
     * @return
     * @throws Exception
     */
    public OneMapCatalogNew savecatalognew(OneMapCatalogNew catalog) throws Exception {
        //目录参数赋值
        if (StringUtils.isBlank(catalog.getId())) {
            // Applies the same new-node sort and level rules as savecatalog: max sibling sort + 1
            // and parent level + 1, defaulting to sort 1 and level 1.
            Integer maxSort = oneMapCatalogNewDao.queryMaxSortByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
            if (maxSort == null) {
                maxSort = 0;
            }
            catalog.setSort(maxSort + 1);
            catalog.setLevel(1);
            if (catalog.getPid() != null) {
                OneMapCatalogNew pCatalog = oneMapCatalogNewDao.findById(catalog.getPid()).orElse(null);
                if (pCatalog != null) {
                    catalog.setLevel(pCatalog.getLevel() + 1);
                }
            }
        }
        if (StringUtils.isBlank(catalog.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }
        String filterParam = "Q_name_S_EQ=" + catalog.getName();
        if (StringUtils.isNotBlank(catalog.getPid())) {
            filterParam += ";Q_pid_S_EQ=" + catalog.getPid() + ";Q_catalogType_N_EQ=" + catalog.getCatalogType();
        }
        // Applies the same same-parent name check and self-id subtraction as savecatalog. No image
        // is handled in this variant.
        long nameCount = oneMapCatalogNewDao.count(new QuerySpecification(filterParam));
        if (StringUtils.isNotBlank(catalog.getId())) {
            nameCount -= oneMapCatalogNewDao.count(new QuerySpecification(filterParam + ";Q_id_S_EQ=" + catalog.getId()));
        }
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + catalog.getName() + "】已存在!";
            throw new Exception(message);
        }
        //目录保存
        OneMapCatalogNew newCatalog = oneMapCatalogNewDao.save(catalog);

        //目录树json更新
        updateCatalogJson(newCatalog.getCatalogType());
        return newCatalog;
    }

    /**
     * 查看目录
     *
     * @param id 数据id
     * @return 目录
     */
    public OneMapCatalogNew findCatalog(String id) {
        return oneMapCatalogNewDao.findById(id).orElse(null);
    }

    /**
     * 查看目录图片
     *
     * @param id 数据id
     * @return 目录图片
     */
    public OneMapCatalogImage findCatalogImage(String id) {
        return oneMapCatalogImageDao.findById(id).orElse(null);
    }

    /**
     * 删除目录
     *
     * @param id 数据id
     * @throws Exception
     */
    @Transactional
    public void deleteCatalog(String id) throws Exception {
        // The node is loaded before anything is deleted because its catalog type is still needed
        // for the rebuild at the end.
        OneMapCatalogNew oneMapCatalogNew = oneMapCatalogNewDao.findById(id).orElse(null);
        // The returned ids are removed from the catalog, image and thematic tables. All three are
        // keyed by the catalog node id.
        List<String> delIds = oneMapCatalogNewDao.queryIdsByParentId(id);
        //删除目录
        oneMapCatalogNewDao.deleteByIds(delIds);
        //删除目录图片
        oneMapCatalogImageDao.deleteByIds(delIds);
        //删除目录专题地图
        oneMapCatalogThematicDao.deleteByIds(delIds);
        //目录树json更新
        updateCatalogJson(oneMapCatalogNew.getCatalogType());
    }

    /**
     * 删除图片
     *
     * @param id 图片id
     */
    public void deleteCatalogImage(String id) {
        // The existence check makes deleting a missing image a no-op instead of a repository call
        // on an absent id.
        if (oneMapCatalogImageDao.existsById(id)) {
            //删除目录图片
            oneMapCatalogImageDao.deleteById(id);
        }
    }

    //sort:0->首条 ，1->上移 2->下移 ，3->最后一条
    public void sortCatalog(String id, int sortType) throws Exception {
        // Siblings are loaded by the node's parent and type. The existing comment states that they
        // come back ordered by ascending sort. indexOf relies on the entity's equals, and a node
        // that is not found leaves everything unchanged.
        OneMapCatalogNew catalog = oneMapCatalogNewDao.findById(id).orElse(null);
        //根据父级id查询排序父级下所有目录
        List<OneMapCatalogNew> sortCatalogs = oneMapCatalogNewDao.queryByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
        //判断目录列表是否为空
        if (null == sortCatalogs) {
            return;
        }
        //判断操作目录是否在查询出来的列表中
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index) {
            return;
        }
        //排序数据长度
        int size = sortCatalogs.size();
        //获取主数组排序（已从小到大排序）
        //sort存在为空、重复值不规范数据，因此对该部分数据进行重新设置
        int icount = 0;
        // Siblings are renumbered 1..size in list order to repair empty or repeated sort values.
        // This happens only in memory and is persisted only if a move below goes ahead.
        for (OneMapCatalogNew sortCatalog : sortCatalogs) {

            icount++;
            sortCatalog.setSort(icount);
        }
        //排序类型（0->首条  1->前移 2->后移  3->最后一条）
        //当排序的条目在首条，无法在前移。
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            return;
        }
        //当排序的条目在最后一条，无法后移
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        //当需要将当前点击的设置为第一条
        int sortIndex;
        // Move to top: the node gets 0 and the others get 1, 2, … in their current order. For
        // example, [A,B,C] with C selected gives C=0, A=1, B=2.
        if (0 == sortType) {
            //当排序的第一个条目，为准
            sortIndex = 0;
            //将本条排序设置为索引位置
            catalog.setSort(sortIndex++);
            //遍历所有以排序好的数据
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    OneMapCatalogNew scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
                //不跳过情况数据，若跳过情况下重复数据出现sort值相同的情况
            }
        }
        //当前移 ，两两交换位置
        else if (1 == sortType) {
            // Move up: the node takes the slot of the entry before it, and that entry is written
            // one slot later. Trace for [A,B,C] with C selected: A=0, B=1, then at C, C=1 and B is
            // rewritten to 2. This yields A0, C1, B2.
            sortIndex = 0;
            //辅助类
            OneMapCatalogNew scatalog;
            //遍历所有已排序好的数据
            for (int i = 0; i < size; i++) {
                scatalog = sortCatalogs.get(i);
                if (i == index) {
                    //对位置进行前移减少
                    scatalog.setSort(sortIndex - 1);
                    //取上一个位置的对象,简单的两两交换
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        }
        //向后排
        else if (2 == sortType) {
            // Move down: at the node the counter is bumped before its own write, and the next
            // entry is written two below the counter. Trace for [A,B,C,D] with B selected: A=0,
            // B=2, C=1, D=3.
            sortIndex = 0;
            OneMapCatalogNew scatalog;
            for (int i = 0; i < size; i++) {
                scatalog = sortCatalogs.get(i);
                if (i == index) {
                    //不设置，直接跳过
                    sortIndex++;
                } else if (i == index + 1) {
                    //遍历到下一个数据跳过，两条数据现在sort一致，因此需要有一个数后移
                    //位置-2
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        }
        //切换迁移到最后
        else {
            // Any sortType other than 0, 1 and 2 is handled as move to last. The other entries get
            // 0..size−2 in order, and the node gets size−1.
            sortIndex = 0;
            OneMapCatalogNew scatalog;
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
            //赋值选中值位置
            catalog.setSort(sortIndex++);
        }
        //修改保存
        oneMapCatalogNewDao.saveAll(sortCatalogs);

        //目录树json更新
        updateCatalogJson(catalog.getCatalogType());
    }

    /**
     * 根据pid数组获取目录列表
     * @param pids  pid数组
     * @return 目录列表
     */
    public List<OneMapCatalogNew> findCatalogsByPids(List<String> pids) {
        return oneMapCatalogNewDao.queryCatalogByArray(pids);
    }

    /**
     * 根据目录id查询专题地图
     *
     * @param id 目录id
     * @return 专题图对象
     */
    public OneMapCatalogThematic findCatalogThematic(String id) {
        return oneMapCatalogThematicDao.findById(id).orElse(null);
    }

    /**
     * 保存专题地图
     *
     * @param catalogThematic 专题对象
     * @return
     */
    public OneMapCatalogThematic saveOneThematic(OneMapCatalogThematic catalogThematic) {
        return oneMapCatalogThematicDao.save(catalogThematic);
    }

    /**
     * 删除专题地图
     *
     * @param id 数据id
     */
    public void deleteCatalogThematic(String id) {
        if (oneMapCatalogThematicDao.existsById(id)) {
            //删除专题地图
            oneMapCatalogThematicDao.deleteById(id);
        }
    }

    //更新目录树json
    public OneMapCatalogJson updateCatalogJson(Integer catalogType) throws Exception {
        // Every node of this type is loaded together with every logic layer. The tree is rebuilt
        // from scratch instead of being patched.
        List<OneMapCatalogNew> lstCatalogs = oneMapCatalogNewDao.queryByCatalogType(catalogType);
        List<OneMapCatalogLogicLayer> logicLayers = oneMapCatalogLogicLayerRepository.queryAll();
        List<String> oneMapCatalogNews = new ArrayList<>();
        // Only for catalog type 4, the ids returned by queryPids are collected. Folder nodes whose
        // id is among them get catalogFlag 1 below.
        if (catalogType == 4) {
            oneMapCatalogNews = oneMapCatalogNewDao.queryPids(catalogType, 1);
        }

        //获取所有目录
        List<OmCatalogLayer> lstCatalogsUI = new ArrayList<>();
        OmCatalogLayer omCatalog = null;
        for (OneMapCatalogNew catalogNew : lstCatalogs) {
            // Type 0 nodes are folders and are copied as they are. Other nodes are layer nodes,
            // whose logic layer fields are filled later by bindLogicLayer.
            if (catalogNew.getType() == 0) {
                omCatalog = new OmCatalogLayer();
                BeanUtils.copyProperties(catalogNew, omCatalog);
                if (catalogType == 4) {
                    if (oneMapCatalogNews.contains(catalogNew.getId())) {
                        omCatalog.setCatalogFlag(1);
                    }
                }
            } else {
                //绑定目录图层数据
                omCatalog = new OmCatalogLayer();
                omCatalog.setOid(catalogNew.getId());
                BeanUtils.copyProperties(catalogNew, omCatalog);
            }
            // oid is set after the property copy so that the copy cannot leave it holding anything
            // other than the catalog node id.
            omCatalog.setOid(catalogNew.getId());
            lstCatalogsUI.add(omCatalog);
        }
        //获取当前类型的所有图层id
        String logicId = bindLogicLayer(lstCatalogsUI, logicLayers);
        //构建国标树
        List<OmCatalogLayer> catalogTree = constructCatalogTree(lstCatalogsUI);
        //计算目录下逻辑图层数量
        caclLogicLayerCount(catalogTree);
        // The tree is written with the codehaus Jackson mapper but read back with fastjson in
        // queryCatalogJson and createTreeByRole. OmCatalogLayer properties therefore need to map
        // the same way under both.
        ObjectMapper mapper = new ObjectMapper();
        String catalogsStr;
        catalogsStr = mapper.writeValueAsString(catalogTree);

        // The snapshot holds the type as a string, the tree JSON and the comma-joined logic ids.
        // No scheme id is passed to this constructor.
        OneMapCatalogJson oneMapCatalogJson = new OneMapCatalogJson(catalogType.toString(), catalogsStr, logicId);
        return oneMapCatalogJsonService.save(oneMapCatalogJson);
    }

    //更新目录树json
    public OneMapCatalogJson updateCatalogJson(Integer catalogType, String catalogSchemeId) throws Exception {
        // Builds the same snapshot as the one-argument overload, step for step: load nodes and
        // logic layers, flag type-4 folders, bind layers, link, count, serialize and save.
        List<OneMapCatalogNew> lstCatalogs = oneMapCatalogNewDao.queryByCatalogType(catalogType);
        List<OneMapCatalogLogicLayer> logicLayers = oneMapCatalogLogicLayerRepository.queryAll();
        List<String> oneMapCatalogNews = new ArrayList<>();
        if (catalogType == 4) {
            oneMapCatalogNews = oneMapCatalogNewDao.queryPids(catalogType, 1);
        }

        //获取所有目录
        List<OmCatalogLayer> lstCatalogsUI = new ArrayList<>();
        OmCatalogLayer omCatalog = null;
        for (OneMapCatalogNew catalogNew : lstCatalogs) {
            if (catalogNew.getType() == 0) {
                omCatalog = new OmCatalogLayer();
                BeanUtils.copyProperties(catalogNew, omCatalog);
                if (catalogType == 4) {
                    if (oneMapCatalogNews.contains(catalogNew.getId())) {
                        omCatalog.setCatalogFlag(1);
                    }
                }
            } else {
                //绑定目录图层数据
                omCatalog = new OmCatalogLayer();
                omCatalog.setOid(catalogNew.getId());
                BeanUtils.copyProperties(catalogNew, omCatalog);
            }
            omCatalog.setOid(catalogNew.getId());
            lstCatalogsUI.add(omCatalog);
        }
        //获取当前类型的所有图层id
        String logicId = bindLogicLayer(lstCatalogsUI, logicLayers);
        //构建国标树
        List<OmCatalogLayer> catalogTree = constructCatalogTree(lstCatalogsUI);
        //计算目录下逻辑图层数量
        caclLogicLayerCount(catalogTree);
        ObjectMapper mapper = new ObjectMapper();
        String catalogsStr;
        catalogsStr = mapper.writeValueAsString(catalogTree);

        OneMapCatalogJson oneMapCatalogJson = new OneMapCatalogJson(catalogType.toString(), catalogsStr, logicId);
        return oneMapCatalogJsonService.save(oneMapCatalogJson);
    }

    //针对图层构建更新目录json
    public void updateCatalogJsonByLogicLayerId(String logicLayerId) throws Exception {
        // An empty id returns at once. This also covers new logic layers saved without an id.
        if (StringUtils.isEmpty(logicLayerId)) {
            return;
        }
        List<Integer> catalogTypes = oneMapCatalogNewDao.queryCatalogTypeByLogicLayerId(logicLayerId);
        if (catalogTypes == null || catalogTypes.size() == 0) {
            return;
        }
        // The one-argument overload rebuilds each returned type. A type listed twice would be
        // rebuilt twice.
        for (Integer catalogType : catalogTypes) {
            updateCatalogJson(catalogType);
        }
    }

    //构建国标树
    private List<OmCatalogLayer> constructCatalogTree(List<OmCatalogLayer> catalogs) {
        //获取最小layer值
        int minLevel = 999999;
        //按父级目录id封装子级目录列表
        Map<String, List<OmCatalogLayer>> mapParam = new HashMap();
        // Nodes are grouped under their pid. A blank pid or "-1" marks a root and is not grouped.
        // minLevel starts at 999999 so the first real level replaces it, and an empty list gives
        // an empty result.
        for (OmCatalogLayer catalog : catalogs) {
            String key = catalog.getPid();
            //不是最外级别的按pid封装为列表
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                } else {
                    List<OmCatalogLayer> initCatalog = new ArrayList<OmCatalogLayer>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            //获取最小的layer
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
        }
        //子级目录根据sort排序
        for (String key : mapParam.keySet()) {
            List<OmCatalogLayer> myCatalogs = mapParam.get(key);
            if (myCatalogs != null) {
                // Each child list is ordered by OmCatalogLayer's natural ordering, which the
                // existing comment says follows sort.
                Collections.sort(myCatalogs);
            }
        }
        //创建children字段第一层绑定
        List<OmCatalogLayer> results = new ArrayList<>();
        // Each node that is a key in the map gets that list as its children. Since a child is the
        // same object as its own entry, this single pass links every depth at once.
        for (OmCatalogLayer catalog : catalogs) {
            String key = catalog.getId();
            if (!StringUtils.isEmpty(key)) {
                //是父级目录
                if (mapParam.containsKey(key)) {
                    //子层根据类型确定是否是最后一层
                    List<OmCatalogLayer> tempList = mapParam.get(key);
                    // Only the first child after sorting is checked. If it is a layer node (type
                    // 1), the parent is marked lastFolder.
                    if (tempList != null && tempList.size() > 0) {
                        int type = tempList.get(0).getType();
                        if (type == 1) {
                            catalog.setLastFolder(true);
                        }
                    }
                    //赋值children
                    catalog.setChildren(mapParam.get(key));
                }
                //不是父级目录 但是是目录类型
                else {
                    // A folder with no children at a level other than 1 is also marked lastFolder.
                    int type = catalog.getType();
                    int level = catalog.getLevel();
                    //目录类型且非第一层
                    if (type == 0 && level != 1) {
                        catalog.setLastFolder(true);
                    }
                }
            }

        }
        //筛选最小level的顶级目录
        for (OmCatalogLayer catalog : catalogs) {
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }
        return results;
    }

    /**
     * 计算目录下逻辑图层数量
     *
     * @param catalogTree 目录网状树
     */
    private void caclLogicLayerCount(List<OmCatalogLayer> catalogTree) {
        // Works bottom-up. A layer node counts 1 if isRoleShow is set, else 0. A folder recurses
        // first and then sums the counts of its shown children, and a folder with no children
        // counts 0. For example, a folder with a shown layer, a hidden layer and a shown subfolder
        // holding 2 shown layers gets 1 + 0 + 2 = 3.
        for (OmCatalogLayer catalogNew : catalogTree) {
            if (catalogNew.getType() == 1) {
                if (catalogNew.getIsRoleShow()) {
                    catalogNew.setLogicLayerCount(1);
                } else {
                    catalogNew.setLogicLayerCount(0);
                }
            } else {
                if (catalogNew.getChildren() == null || catalogNew.getChildren().size() == 0) {
                    catalogNew.setLogicLayerCount(0);
                } else {
                    caclLogicLayerCount(catalogNew.getChildren());
                    int totalCount = 0;
                    for (OmCatalogLayer child : catalogNew.getChildren()) {
                        if (child.getIsRoleShow()) {
                            totalCount += child.getLogicLayerCount();
                        }
                    }
                    catalogNew.setLogicLayerCount(totalCount);
                }
            }
        }
    }

    /**
     * 目录绑定图层，获得图层ids
     *
     * @param lstCatalogs 目录列表
     * @param logicLayers 逻辑图层列表
     * @return
     */
    private String bindLogicLayer(List<OmCatalogLayer> lstCatalogs, List<OneMapCatalogLogicLayer> logicLayers) {
        // When either list is null or empty, nothing is bound and null is returned as the logic id
        // list.
        if (lstCatalogs == null || logicLayers == null || lstCatalogs.size() == 0 || logicLayers.size() == 0) {
            return null;
        } else {
            String logicId = null;
            List<String> logicIds = new ArrayList<>();
            OmCatalogLayer omCatalogLayer = null;
            for (OmCatalogLayer omCatalog : lstCatalogs) {
                // The node's id is copied to oid before binding because BeanUtils.copyProperties
                // copies every matching readable property from the logic layer, which may replace
                // the node's own id.
                omCatalog.setOid(omCatalog.getId());
                if (omCatalog.getType() == 0) {
                    continue;
                }
                omCatalogLayer = omCatalog;
                if (omCatalogLayer.getLogicLayerId() != null) {
                    for (OneMapCatalogLogicLayer logicLayer : logicLayers) {
                        // The first logic layer whose id equals the node's logicLayerId is copied
                        // onto the node. Its id is kept once in first-seen order, so the result
                        // for the example ids L1 and L2 is "L1,L2".
                        if (logicLayer.getId().equals(omCatalogLayer.getLogicLayerId())) {
                            BeanUtils.copyProperties(logicLayer, omCatalogLayer);
                            if (!logicIds.contains(logicLayer.getId())) {
                                logicIds.add(logicLayer.getId());
                            }
                            break;
                        }
                    }
                }
            }
            if (logicIds != null && logicIds.size() > 0) {
                logicId = String.join(",", logicIds);
            }
            return logicId;
        }
    }

    /**
     * 获取全部逻辑图层
     *
     * @return List<OneMapCatalogLogicLayer>
     */
    public List<OneMapCatalogLogicLayer> findAllLogicLayers() {
        return oneMapCatalogLogicLayerRepository.queryAll();
    }


    /***
     * 保存图层
     * @param logicLayer
     * @return
     * @throws Exception
     */
    public OneMapCatalogLogicLayer saveLogicLayer(OneMapCatalogLogicLayer logicLayer) throws Exception {

        // The name must be non-blank and unique across all logic layers, since no parent filter is
        // applied. The own-id subtraction lets an edit keep its name.
        if (StringUtils.isBlank(logicLayer.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        String filterParam = "Q_name_S_EQ=" + logicLayer.getName();
        long nameCount = oneMapCatalogLogicLayerRepository.count(new QuerySpecification(filterParam));
        if (StringUtils.isNotBlank(logicLayer.getId())) {
            nameCount -= oneMapCatalogLogicLayerRepository.count(new QuerySpecification(filterParam + ";Q_id_S_EQ=" + logicLayer.getId()));
        }
        if (nameCount > 0) {
            String message = "名称不能重复，名称【" + logicLayer.getName() + "】已存在!";
            throw new Exception(message);
        }
        logicLayer.setUpdateTime(new Date());
        OneMapCatalogLogicLayer newLogicLayer = oneMapCatalogLogicLayerRepository.save(logicLayer);
        // The rebuild uses the argument's id. When that id is empty,
        // updateCatalogJsonByLogicLayerId returns without rebuilding.
        updateCatalogJsonByLogicLayerId(logicLayer.getId());
        return newLogicLayer;
    }



    /***
     * 获取图层
     * @param id
     * @return
     * @throws Exception
     */
    public OneMapCatalogLogicLayer findLogicLayer(String id) throws Exception {
        // A blank id is rejected with an exception instead of being passed to the repository.
        if (StringUtils.isBlank(id)) {
            String message = "id不能为空";
            throw new Exception(message);
        }
        OneMapCatalogLogicLayer newLogicLayer = oneMapCatalogLogicLayerRepository.findById(id).orElse(null);
        return newLogicLayer;
    }

    /***
     * 删除逻辑图层
     * @param id 图层id
     */
    @Transactional
    public void deleteLogicLayer(String id) throws Exception {
        // Deletion is refused while any catalog node references this logic layer. So no tree
        // rebuild is needed afterwards, and the yearly layers whose pid is this id are removed
        // with it.
        List<OneMapCatalogNew> catalogNewList = oneMapCatalogNewDao.queryByLogicLayerId(id);
        if (catalogNewList != null && catalogNewList.size() > 0) {
            throw new Exception("图层已被注册至目录，请先删除对应的目录节点");
        }
        oneMapCatalogLogicLayerRepository.deleteById(id);
        oneMapCatalogLayerRepository.deleteByPid(id);
    }


    /***
     * 获取年度图层列表
     * @param filterParam 过滤条件
     * @param sortParam 排序条件
     * @return
     */
    public List<OneMapCatalogLayer> queryCatalogLayers(String filterParam, String sortParam) {
        // Both the filter and the sort string use the same Q_ parameter syntax that
        // QuerySpecification and QueryParamUtil parse.
        List<OneMapCatalogLayer> catalogLayers = oneMapCatalogLayerRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return catalogLayers;
    }

    /***
     * 检查年度图层唯一性
     * @param catalogLayer
     * @return
     */
    public boolean validCatalogLayer(OneMapCatalogLayer catalogLayer){
        // A version must be unique among the yearly layers with the same pid, or across all of
        // them when pid is blank. The own-id subtraction lets an edit keep its version. The method
        // returns false when a clash remains.
        String filterParam = "Q_version_S_EQ=" + catalogLayer.getVersion();
        if (StringUtils.isNotBlank(catalogLayer.getPid())) {
            filterParam += ";Q_pid_S_EQ=" + catalogLayer.getPid();
        }
        long versionCount = oneMapCatalogLayerRepository.count(new QuerySpecification(filterParam));
        if (StringUtils.isNotBlank(catalogLayer.getId())) {
            versionCount -= oneMapCatalogLayerRepository.count(new QuerySpecification(filterParam + ";Q_id_S_EQ=" + catalogLayer.getId()));
        }
        if (versionCount > 0) {
            return false;
        }
        return true;
    }


    /***
     * 保存年度图层
     * @param catalogLayer
     * @return
     * @throws Exception
     */
    public OneMapCatalogLayer saveCatalogLayer(OneMapCatalogLayer catalogLayer) throws Exception {

        boolean flag = validCatalogLayer(catalogLayer);
        if (!flag) {
            String message = "同一级目录下版本不能重复，版本【" + catalogLayer.getVersion() + "】已存在!";
            throw new Exception(message);
        }
        // After the save, the parent's years list is recomputed. If this layer is flagged default
        // (isDefault 1) and its version differs from the parent's, the parent's version is updated
        // and saved again.
        OneMapCatalogLayer nLayer = oneMapCatalogLayerRepository.save(catalogLayer);
        OneMapCatalogLogicLayer logicLayer = updateLogicLayerYears(nLayer.getPid());
        if (nLayer.getIsDefault() == 1) {
            if (!logicLayer.getVersion().equals(nLayer.getVersion())) {
                logicLayer.setVersion(nLayer.getVersion());
                oneMapCatalogLogicLayerRepository.save(logicLayer);
            }
        }
        updateCatalogJsonByLogicLayerId(nLayer.getPid());
        return nLayer;
    }

    /***
     * 根据文件夹保存图层
     * @param catalogLayers
     * @throws Exception
     */
    @Transactional
    public void saveCatalogLayerList(List<OneMapCatalogLayer> catalogLayers) throws Exception {
        // Every layer is validated before anything is saved, so a single message lists all
        // clashing versions and nothing is written when any clash exists. Validation compares only
        // against stored rows, not against other entries in the same list.
        boolean canSave = true;
        List<String> repeatVersions = new ArrayList<>();
        List<String> pids = new ArrayList<>();
        for (OneMapCatalogLayer catalogLayer : catalogLayers) {
            canSave = validCatalogLayer(catalogLayer);
            if (!canSave) {
                repeatVersions.add(catalogLayer.getVersion());
            }
            if (!pids.contains(catalogLayer.getPid())) {
                pids.add(catalogLayer.getPid());
            }
        }
        if (repeatVersions.size() > 0) {
            String message = "同一级目录下版本不能重复，版本【" + StringUtils.join(repeatVersions, ",") + "】已存在！";
            throw new Exception(message);
        }
        oneMapCatalogLayerRepository.saveAll(catalogLayers);
        // Each distinct pid, in first-seen order, gets its years list recomputed and its catalog
        // trees rebuilt once.
        for (String pid : pids) {
            updateLogicLayerYears(pid);
            updateCatalogJsonByLogicLayerId(pid);
        }
    }

    /***
     * 获取年度图层
     * @param id 图层id
     * @return OneMapCatalogLayer
     */
    public OneMapCatalogLayer findCatalogLayer(String id) {
        return oneMapCatalogLayerRepository.findById(id).orElse(null);
    }

    /***
     * 删除年度图层
     * @param id 图层id
     */
    public void deleteCatalogLayer(String id) throws Exception {

        OneMapCatalogLayer catalogLayer = oneMapCatalogLayerRepository.findById(id).orElse(null);
        // The default flag is read before the delete. After the years list is recomputed without
        // this row, a deleted default version clears the parent's version to "".
        boolean isDefault = catalogLayer.getIsDefault() == 1;
        oneMapCatalogLayerRepository.delete(catalogLayer);
        OneMapCatalogLogicLayer logicLayer = updateLogicLayerYears(catalogLayer.getPid());
        if (isDefault) {
            logicLayer.setVersion("");
            oneMapCatalogLogicLayerRepository.save(logicLayer);
        }
        updateCatalogJsonByLogicLayerId(catalogLayer.getPid());
    }

    /***
     * 设置默认版本
     * @param id 图层id
     * @param pid 逻辑图层id
     */
    @Transactional
    public void setDefaultVersion(String id, String pid) throws Exception {
        // All layers of the logic layer are cleared first and then the chosen one is set. In the
        // reverse order, the clear would also reset the chosen layer. The transaction keeps both
        // updates and the version copy together.
        oneMapCatalogLayerRepository.updateDefaultByPid(0, pid);
        oneMapCatalogLayerRepository.updateDefaultById(1, id);
        OneMapCatalogLayer catalogLayer = oneMapCatalogLayerRepository.findById(id).orElse(null);
        OneMapCatalogLogicLayer logicLayer = oneMapCatalogLogicLayerRepository.findById(pid).orElse(null);
        logicLayer.setVersion(catalogLayer.getVersion());
        oneMapCatalogLogicLayerRepository.save(logicLayer);
        updateCatalogJsonByLogicLayerId(pid);
    }

    /***
     * 取消默认版本
     * @param id 图层id
     */
    @Transactional
    public void cancelDefaultVersion(String id) throws Exception {
        OneMapCatalogLayer catalogLayer = oneMapCatalogLayerRepository.findById(id).orElse(null);
        OneMapCatalogLogicLayer logicLayer = oneMapCatalogLogicLayerRepository.findById(catalogLayer.getPid()).orElse(null);
        oneMapCatalogLayerRepository.updateDefaultById(0, id);
        // The parent's version is cleared only if it still equals this layer's version. A
        // different default set elsewhere is left alone.
        if (logicLayer.getVersion().equals(catalogLayer.getVersion())) {
            logicLayer.setVersion("");
            oneMapCatalogLogicLayerRepository.save(logicLayer);
        }
        updateCatalogJsonByLogicLayerId(catalogLayer.getPid());
    }

    /***
     * 根据版本查找年度图层
     * @param pid 图层id
     * @return OneMapCatalogLayer
     */
    public OneMapCatalogLayer findCatalogLayerByVersion(String version, String pid) {
        String filterParam = "Q_version_S_EQ=" + version;
        filterParam += ";Q_pid_S_EQ=" + pid;
        // Spring Data's findOne with a specification expects at most one match. validCatalogLayer
        // keeps a version unique per pid, which is what allows this.
        OneMapCatalogLayer cataloglayer = oneMapCatalogLayerRepository.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        return cataloglayer;
    }

    /***
     * 查询逻辑图层下所有年度图层节点（任意状态）的版本列表
     * 含义(有，可注册至目录树，已删除不可注册至目录树)
     * @param pid 图层id
     * @return List<String>
     */
    public List<String> queryExistsVersions(String pid) {
        List<String> versions = oneMapCatalogLayerRepository.queryExistsVersions(pid);
        return versions;
    }


    public List<OneMapCatalogJsonRole> getCatalogRole(String roleId, String catalogType) {
        // With a catalog type, the role string is passed as it is. Without one, it is split on
        // commas and rows for any of those roles are returned.
        if(StringUtils.isNotBlank(catalogType)){
            return oneMapCatalogJsonRoleDao.queryByCatalogTypeAndRoles(catalogType, roleId);
        }
        List<String> split = Arrays.asList(roleId.split(","));
        return oneMapCatalogJsonRoleDao.queryByRoleId(split);
    }

    @Transactional
    public void saveOneCatalogRole(String params, String roleId) {
        // Replaces all rows of the role: it deletes them, then saves each parsed row as given. The
        // transaction commits the delete and the inserts together, and blank params leave the role
        // with no rows.
        oneMapCatalogJsonRoleDao.deleteByRoleId(roleId);
        if (StringUtils.isNotBlank(params)) {
            List<OneMapCatalogJsonRole> lists = JSON.parseArray(params, OneMapCatalogJsonRole.class);
            for (OneMapCatalogJsonRole item : lists) {
                oneMapCatalogJsonRoleDao.save(item);
            }
        }
    }


    /***
     * 更新逻辑图层所有年份版本
     * @param logicLayerId 逻辑图层id
     * @return OneMapCatalogLogicLayer
     */
    private OneMapCatalogLogicLayer updateLogicLayerYears(String logicLayerId) {
        // The years string is the comma-joined list of existing versions, for example
        // ["2020","2021"] giving "2020,2021", and an empty list giving "". The saved entity is
        // returned so callers can change its version and save again.
        List<String> years = oneMapCatalogLayerRepository.queryExistsVersions(logicLayerId);
        OneMapCatalogLogicLayer logicLayer = oneMapCatalogLogicLayerRepository.findById(logicLayerId).orElse(null);
        logicLayer.setYears(StringUtils.join(years, ","));
        oneMapCatalogLogicLayerRepository.save(logicLayer);
        return logicLayer;
    }


    //根据角色过滤目录树，返回过滤后的目录树及图层ids
    private Map<String, Object> createTreeByRole(OneMapCatalogJson oneMapCatalogJson, String catalogType, String role) {
        Map<String, Object> map = new HashMap<>();
        Object result = null;
        List<String> logicIds = new ArrayList<>();
        String[] roles = role.split(",");
        List<String> roleList = Arrays.asList(roles);
        // Each row returned is itself a comma-separated id list. The rows are concatenated and
        // split, then de-duplicated keeping first order. For example, ["a,b","b,c"] becomes
        // a,b,b,c and then [a,b,c]. The trailing comma adds no empty id because split drops
        // trailing empty strings.
        List<String> notCatalogId = oneMapCatalogJsonRoleDao.queryListByCatalogTypeAndRole(catalogType, roleList);
        List<String> idList = new ArrayList<>();
        if(notCatalogId!=null&& notCatalogId.size()>0){
            String str = "";
            for (String ids : notCatalogId) {
                str += ids+",";
            }
            String[] idStr = str.split(",");
            idList = Arrays.asList(idStr);
            // The list is rebuilt as an ArrayList because Arrays.asList is fixed-size and ids are
            // added to it below.
            idList = new ArrayList<>(new LinkedHashSet<>(idList));
        }

        if (oneMapCatalogJson != null) {
            List<String> notList = new ArrayList<>();
            // The snapshot's own notCatalogId list is merged into the exclusions without repeating
            // ids already present.
            String notCatalogId2 = oneMapCatalogJson.getNotCatalogId();
            if (StringUtils.isNotBlank(notCatalogId2)) {
                notList = Arrays.asList(notCatalogId2.split(","));
                for (String i : notList) {
                    if (!idList.contains(i)) {
                        idList.add(i);
                    }
                }
            }
            // The stored JSON is parsed afresh on each call, so pruning changes a private copy and
            // not the saved snapshot.
            List<OmCatalogLayer> list = JSONObject.parseArray(oneMapCatalogJson.getCatalogJson(), OmCatalogLayer.class);
            if (list != null && list.size() > 0) {
                deleteChildren(list, idList, logicIds);
                // Counting again after pruning uses the isRoleShow flags that deleteChildren set
                // on every surviving node, so each count reflects only layers still visible.
                caclLogicLayerCount(list);
                result = list;
            }
            if (logicIds != null && logicIds.size() > 0) {
                logicIds = new ArrayList<>(new LinkedHashSet<>(logicIds));
            }
            // With no snapshot, the map stays empty and callers read null for both keys.
            map.put("data", result);
            map.put("ids", logicIds);
        }
        return map;
    }

    //逐级删除不包含
    private void deleteChildren(List<OmCatalogLayer> list, List<String> ids, List<String> logicIds) {

        // The loop runs backwards so that remove(i) shifts only entries already visited. Nodes are
        // matched by oid, the catalog node id, and not by id.
        for (int i = list.size() - 1; i >= 0; i--) {
            OmCatalogLayer catalogNew = list.get(i);
            if (catalogNew.getType() == 1) {
                if (ids.contains(catalogNew.getOid())) {
                    // An excluded layer node is dropped, and its id is not added to logicIds.
                    list.remove(i);
                    continue;
                } else {
                    catalogNew.setIsRoleShow(true);
                    logicIds.add(catalogNew.getId());
                }
            } else {
                if (ids.contains(catalogNew.getOid())) {
                    // An excluded folder is dropped with its whole subtree unvisited, so none of
                    // its layers reach logicIds.
                    list.remove(i);
                    continue;
                } else {
                    catalogNew.setIsRoleShow(true);
                }
                if (catalogNew.getChildren() != null && catalogNew.getChildren().size() > 0) {
                    this.deleteChildren(catalogNew.getChildren(), ids, logicIds);
                }
            }

        }
    }

    /**
     * 上传图片
     *
     * @param file
     * @return
     * @throws IOException
     */
    public String uploadImgTest(MultipartFile file, HttpServletRequest request) throws IOException {
        File targetFile = null;
        String url = "", fileName;
        fileName = file.getOriginalFilename();//获取文件名加后缀
        // A missing or empty original name returns "" without writing anything.
        if (fileName != null && !fileName.isEmpty()) {
            String path = appSettingConfig.getImgSaveUrl() + appSettingConfig.getImgDir();//存储路径
            String access = appSettingConfig.getImgAccessUrl() + appSettingConfig.getImgDir();
            // The extension includes the dot and is compared in lower case. A name without a dot
            // gives "" and is rejected, so only .jpg, .jpeg, .png and .bmp pass.
            String fileF = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";//文件后缀名
            if (!Arrays.asList(".jpg", ".jpeg", ".png", ".bmp").contains(fileF.toLowerCase())) {
                throw new IllegalArgumentException("只能上传图片：" + fileName);
            }


            // The stored name is the current epoch milliseconds, an underscore, a random number
            // from 0 to 99 and the original extension, for example 12345_42.png.
            fileName = new Date().getTime() + "_" + new Random().nextInt(100) + fileF;//新的文件名

            //先判断文件是否存在
            File file1 = new File(path);
            // The target directory is created, including parents, when it does not exist yet.
            if (!file1.exists()) {
                file1.mkdirs();
            }

            targetFile = new File(file1, fileName);
            file.transferTo(targetFile);
            // The returned URL is the configured access prefix plus image directory plus the new
            // file name.
            url = access + fileName;
        }
        return url;
    }

    /**
     * 获取目录分类
     *
     * @param roleIdStr   role多个以逗号分割
     * @param catalogType catalogType 多个以逗号分割
     */
    public List<OneMapCatalogScheme> queryCatalogSchemes(String roleIdStr, String catalogType) {
        List<OneMapCatalogScheme> result = new ArrayList<>();
        if (StringUtils.isNotBlank(roleIdStr)) {
            if (!"all".equals(roleIdStr)) {
                Wrappers.lambdaQuery();
                List<String> split = Arrays.asList(roleIdStr.split(","));
                List<String> cids = new ArrayList<>();
                // Collects the scheme ids granted to any of the given roles. When none are
                // granted, an empty list is returned before the scheme query runs.
                List<OneMapCatalogSchemeRole> roles = mapCatalogSchemeRoleMapper.selectList(new QueryWrapper<OneMapCatalogSchemeRole>()
                        .in("f_roleid", split));
                cids = roles.stream().map(map -> map.getCatalogSchemeId()).collect(Collectors.toList());
                if (cids.isEmpty()) {
                    return result;
                }
                if (StringUtils.isBlank(catalogType)) {
                    result = oneMapCatalogSchemeService.list(new QueryWrapper<OneMapCatalogScheme>()
                            .in("f_id", cids)
                            .orderByAsc("f_catalogtype").orderByDesc("f_isdefault"));
                } else {
                    // The type list is split on commas and parsed with Integer.parseInt, so a
                    // non-numeric entry throws NumberFormatException. Results are ordered by type,
                    // with the default scheme first within each type.
                    List<String> types = Arrays.asList(catalogType.split(","));
                    List<Integer> list = types.stream().map(Integer::parseInt).collect(Collectors.toList());
                    result = oneMapCatalogSchemeService.list(new QueryWrapper<OneMapCatalogScheme>()
                            .in("f_catalogtype", list)
                            .in("f_id", cids)
                            .orderByAsc("f_catalogtype").orderByDesc("f_isdefault"));
                }
            } else {
                // For "all", no role filter is applied. A blank role string never reaches here and
                // gives an empty list.
                if (StringUtils.isBlank(catalogType)) {
                    result = oneMapCatalogSchemeService.list(new QueryWrapper<OneMapCatalogScheme>()
                            .orderByAsc("f_catalogtype").orderByDesc("f_isdefault"));
                } else {
                    List<String> types = Arrays.asList(catalogType.split(","));
                    List<Integer> list = types.stream().map(Integer::parseInt).collect(Collectors.toList());
                    result = oneMapCatalogSchemeService.list(new QueryWrapper<OneMapCatalogScheme>()
                            .in("f_catalogtype", list)
                            .orderByAsc("f_catalogtype").orderByDesc("f_isdefault"));
                }

            }

        }
        return result;
    }

    /**
     * 在线编绘图层
     *
     * @param catalogType    目录类型
     * @param roleIdStr      角色id多个以逗号分割
     * @param catalogSchemeId 目录分类id
     */

    public IPage<ItemLayer> onlineQueryLayerList(ItemLayer itemLayer,Integer catalogType, String roleIdStr, String catalogSchemeId) throws Exception {
        IPage<ItemLayer> itemLayerIPage = new Page<>();
        // The ids come from queryCatalogLogicIds as one comma-joined string. A blank string leaves
        // the empty Page created above as the result.
        Map<String, Object> map = queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId);
        if (!map.isEmpty()) {
            String ids = Convert.toStr(map.get("ids"));
            if (StrUtil.isNotBlank(ids)) {
                itemLayer.setIdList(Arrays.asList(ids.split(",")));
                itemLayerIPage = itemLayerService.onlineQueryLayerList(itemLayer);
            }
        }
        return itemLayerIPage;
    }

    /**
     * 叠置统计图层
     *
     * @param catalogType   目录类型
     * @param roleIdStr     角色id多个以逗号分割
     * @param catalogSchemeId 目录分类id
     */

    public IPage<ItemLayer> superpositionOfStatisticsLayerList(ItemLayer itemLayer,Integer catalogType, String roleIdStr, String catalogSchemeId) throws Exception {
        IPage<ItemLayer> itemLayerIPage = new Page<>();
        // Uses the same role-visible id lookup as onlineQueryLayerList and only calls the layer
        // service when at least one id remains.
        Map<String, Object> map = queryCatalogLogicIds(catalogType, roleIdStr, catalogSchemeId);
        if (!map.isEmpty()) {
            String ids = Convert.toStr(map.get("ids"));
            if (StrUtil.isNotBlank(ids)) {
                itemLayer.setIdList(Arrays.asList(ids.split(",")));
                itemLayerIPage = itemLayerService.superpositionOfStatisticsLayerList(itemLayer);
            }
        }
        return itemLayerIPage;
    }

    /**
     * 目录数据导出
     *
     * @param response      响应
     * @param map           map
     * @param templateName  模版名
     * @param templateTitle 模版title
     */
    public void exportCatalogData(HttpServletResponse response, Map<String, Object> map, String templateName, String templateTitle) throws Exception {
        if (!map.isEmpty()) {
            // The tree under "data" is turned into JSON and then into a list of maps.
            // BaseTreeUtil.treeList2List fills exportList from that nested list.
            List<Map> mapList = Convert.toList(Map.class, JSON.toJSON(map.get("data")));
            if (!mapList.isEmpty()) {
                List<Map> exportList = new ArrayList<>();
                BaseTreeUtil.treeList2List(mapList, exportList, new StringBuffer());
                if (ObjectUtil.isNotNull(exportList)) {
                    // The title and name strings are each split on commas before being handed to
                    // the Excel export together with the fixed sheet caption.
                    FileUtil.exportListMapToExcel(response, exportList, templateTitle.split(","), templateName.split(","), "专题目录导出结果", true);
                }
            }
        }
    }



}
