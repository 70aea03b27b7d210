/*
 * Keeps a tree of catalog entries per catalog type and scheme, and caches that tree as a JSON
 * string in a OneMapCatalogJson record. The write methods (single save, batch save, delete,
 * reorder) change DataItemCatalog rows and then call updateCatalogJson. That method reloads every
 * row of the type and scheme, joins layer entries to OneMapItem layers and their analysis
 * settings, builds the tree, counts layers per folder and saves the JSON. The two query methods
 * read the cached JSON, building it first when none exists, and prune it for the caller. A role
 * list removes entries named in role records plus the record's own exclusions, while "all" applies
 * only the record's exclusions, or none when isAll is true.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogImageRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRoleRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogNewRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogThematicRepository;
import com.garralin.ns.onemap.dao.catalognew.DataItemCatalogRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJson;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;
import com.garralin.ns.onemap.domain.catalognew.DataItemCatalog;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.dto.catalog.OmCatalogLayer;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogJsonService;
import com.garralin.ns.onemap.service.impl.OneMapCatalogSchemeServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description : 数据项目录服务
 */
@Service
@Transactional
public class DataItemCatalogService {
    private final Logger logger = LoggerFactory.getLogger(DataItemCatalogService.class);

    @Autowired
    OneMapItemRepository oneMapItemDao;
    @Autowired
    DataItemCatalogRepository dataItemCatalogDao;
    @Autowired
    OneMapCatalogNewRepository oneMapCatalogNewDao;
    @Autowired
    OneMapCatalogImageRepository oneMapCatalogImageDao;
    @Autowired
    OneMapCatalogThematicRepository oneMapCatalogThematicDao;
    @Autowired
    OneMapCatalogJsonRoleRepository oneMapCatalogJsonRoleDao;
    /**
     * Read only in bindLogicLayer, once per bound layer entry, to copy that layer's analysis
     * settings onto the tree node.
     */
    @Autowired
    OneMapAnalysisRepository oneMapAnalysisRepository;
    /**
     * Reads and writes the cached OneMapCatalogJson records that every build and query method goes
     * through.
     */
    @Autowired
    private OneMapCatalogJsonService oneMapCatalogJsonService;
    /**
     * Used only by updateCatalogJson(Integer) to list the schemes of a single catalog type.
     */
    @Autowired
    private OneMapCatalogSchemeServiceImpl schemeService;
    /**
     * Used only by updataAllCatalogJson to list every scheme of every type.
     */
    @Autowired
    private OneMapCatalogSchemeService oneMapCatalogSchemeService;

    /**
     * @param catalogType 目录类型
     * @param role        用户权限
     * @param isAll       是否全部
     * @return Object
     * @throws Exception
     * @Description 根据catalogType类型获取catalog目录 如果role是all则按目录配置返回，如果是其他的角色则根据角色去排除，role为空时返回null
     */
    public Object queryCatalogJson(Integer catalogType, String role, String catalogSchemeId, Boolean isAll) throws Exception {
        Object result = null;
        // When no cached record exists for this type and scheme, one is built and saved here, so
        // the next call reads it directly.
        OneMapCatalogJson oneMapCatalogJson = oneMapCatalogJsonService.queryByCatalogType(catalogType.toString(), catalogSchemeId);
        if (oneMapCatalogJson == null) {
            oneMapCatalogJson = updateCatalogJson(catalogType, catalogSchemeId);
        }
        // A null or blank role leaves the result null, without reading any role data.
        if (StringUtils.isNotBlank(role)) {
            if (!"all".equals(role)) {
                // The role string may hold several comma-separated roles. Only the pruned tree
                // under "data" is returned; the kept layer ids under "ids" are dropped.
                Map<String, Object> map = createTreeByRole(oneMapCatalogJson, catalogType.toString(), role);
                result = map.get("data");
            } else {
                // For "all", no role records are read: only the exclusion list stored on the JSON
                // record applies, and with isAll true not even that.
                result = createTreeByCatalogRole(oneMapCatalogJson, isAll);
            }
        }
        return result;
    }

    /**
     * @param
     * @return Map
     * @throws Exception
     * @Description 查看图层获取ID
     */
    public Map<String, Object> queryCatalogLogicIds(Integer catalogType, String role, String catalogSchemeId, Boolean isAll) throws Exception {
        // The map always carries the keys "data" and "ids"; both stay null when role is blank.
        Map<String, Object> map = new HashMap<String, Object>();
        Object data = null;
        String ids = null;
        OneMapCatalogJson oneMapCatalogJson = oneMapCatalogJsonService.queryByCatalogType(catalogType.toString(), catalogSchemeId);
        if (oneMapCatalogJson == null) {
            oneMapCatalogJson = updateCatalogJson(catalogType, catalogSchemeId);
        }
        if (StringUtils.isNotBlank(role)) {
            // Starts as the comma-separated list of every distinct layer id bound when the JSON
            // was built; for "all" it is returned unchanged.
            ids = oneMapCatalogJson.getLogicId();
            if (!"all".equals(role)) {
                Map<String, Object> newMap = createTreeByRole(oneMapCatalogJson, catalogType.toString(), role);
                data = newMap.get("data");

                if (StringUtils.isNotBlank(ids)) {
                    // Keeps from the stored id list only the ids found in the "ids" list built by
                    // createTreeByRole, which are the ids the role may see. Stored "a,b,c" with
                    // list [b] gives "b". If no id is kept, idList is empty and ids keeps the full
                    // stored string.
                    List<String> notIdList = (List<String>) newMap.get("ids");
                    if (notIdList != null && notIdList.size() > 0) {
                        //有排除的id
                        List<String> idList = new ArrayList<String>();
                        String[] idStr = ids.split(",");
                        for (int i = 0; i < idStr.length; i++) {
                            if (!notIdList.contains(idStr[i])) {
                                //排除掉

                            } else {
                                idList.add(idStr[i]);
                            }
                        }
                        if (idList != null && idList.size() > 0) {
                            ids = StringUtils.join(idList, ",");
                        }
                    }
                }
            } else {
                data = createTreeByCatalogRole(oneMapCatalogJson, isAll);
            }
        }
        map.put("data", data);
        map.put("ids", ids);
        return map;
    }

    /**
     * 保存单个目录
     *
     * @param catalog 目录
     * @param image   图片
     * @return OneMapCatalogJson
     * @throws Exception
     */
    public OneMapCatalogJson savecatalog(DataItemCatalog catalog, byte[] image) throws Exception {

        // A blank id means a new row. It is placed after its siblings with the same pid and
        // catalogType: a highest sort of 4 gives 5, and no siblings (null) gives 1.
        if (StringUtils.isBlank(catalog.getId())) {
            Integer maxSort = dataItemCatalogDao.queryMaxSortByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
            if (maxSort == null) {
                maxSort = 0;
            }
            catalog.setSort(maxSort + 1);

            // Level defaults to 1. It becomes the parent's level plus one when the parent row
            // exists, so a parent at level 2 gives 3.
            catalog.setLevel(1);
            if (catalog.getPid() != null) {
                DataItemCatalog pCatalog = dataItemCatalogDao.findById(catalog.getPid()).orElse(null);
                if (pCatalog != null) {
                    catalog.setLevel(pCatalog.getLevel() + 1);
                }
            }
        }

        // The name is checked after sort and level are set on the object but before anything is
        // written.
        if (StringUtils.isBlank(catalog.getName())) {

            String message = "名称不能为空";
            throw new Exception(message);
        }

        // The filter is a semicolon-separated list of field conditions. Without a pid only the
        // name is matched, so a name with no parent must be unique among all rows.
        String filterParam = "Q_name_S_EQ=" + catalog.getName();

        if (StringUtils.isNotBlank(catalog.getPid())) {
            filterParam += ";Q_pid_S_EQ=" + catalog.getPid() + ";Q_catalogType_N_EQ=" + catalog.getCatalogType() + ";Q_type_N_EQ=" + catalog.getType();
            if (StringUtils.isNotBlank(catalog.getCatalogSchemeId())) {
                filterParam += ";Q_catalogSchemeId_S_EQ=" + catalog.getCatalogSchemeId();
            }
        }

        long nameCount = dataItemCatalogDao.count(new QuerySpecification(filterParam));
        // An existing record that matches its own filter is allowed that one match.
        if (StringUtils.isNotBlank(catalog.getId()) && dataItemCatalogDao.count(new QuerySpecification(filterParam + ";Q_id_S_EQ=" + catalog.getId())) > 0) {
            nameCount = nameCount - 1;
        }
        // Raises before the save, so a duplicate leaves the table and the cached JSON untouched.
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + catalog.getName() + "】已存在!";
            throw new Exception(message);
        }

        //保存目录
        DataItemCatalog newCatalog = dataItemCatalogDao.save(catalog);

        //修改关联选择项目时修改关联关系
        if (StringUtils.isNotBlank(catalog.getLogicLayerId())) {
            // Runs only when the entry is bound to a layer id, and uses the values as saved.
            dataItemCatalogDao.upDateItem(newCatalog.getCatalogType(), newCatalog.getCatalogSchemeId(), newCatalog.getLogicLayerId(), newCatalog.getParams());
        }

        if (image != null) {//保存图标
            // The icon row shares the catalog entry's id as its key, so each entry has at most one
            // icon and a new upload overwrites the old bytes.
            OneMapCatalogImage catalogImage = oneMapCatalogImageDao.findById(newCatalog.getId()).orElse(null);
            if (catalogImage == null) {
                catalogImage = new OneMapCatalogImage();
                catalogImage.setId(newCatalog.getId());
            }
            catalogImage.setImage(image);
            oneMapCatalogImageDao.save(catalogImage);
        }
        //更新catalog json
        OneMapCatalogJson oneMapCatalogJson = updateCatalogJson(newCatalog.getCatalogType(), catalog.getCatalogSchemeId());
        return oneMapCatalogJson;
    }

    /**
     * 批量保存目录
     *
     * @param param
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public OneMapCatalogJson saveBatch(String param) throws Exception {

        // The parameter is a JSON array of catalog entries; an empty array skips all work and
        // returns a new, unsaved OneMapCatalogJson.
        List<DataItemCatalog> list = JSON.parseArray(param, DataItemCatalog.class);
        OneMapCatalogJson oneMapCatalogJson = new OneMapCatalogJson();
        if (list.size() > 0) {

            Integer type = null;
            String schemeId = null;
            for (DataItemCatalog catalog : list) {

                // New entries get sort and level by the same rules as savecatalog.
                if (StringUtils.isBlank(catalog.getId())) {
                    Integer maxSort = dataItemCatalogDao.queryMaxSortByParentIdAndType(catalog.getPid(), catalog.getCatalogType());
                    if (maxSort == null) {
                        maxSort = 0;
                    }
                    catalog.setSort(maxSort + 1);

                    catalog.setLevel(1);
                    if (catalog.getPid() != null) {
                        DataItemCatalog pCatalog = dataItemCatalogDao.findById(catalog.getPid()).orElse(null);
                        if (pCatalog != null) {
                            catalog.setLevel(pCatalog.getLevel() + 1);
                        }
                    }
                }
                if (StringUtils.isBlank(catalog.getName())) {

                    String message = "名称不能为空";
                    // Exception is checked; rollbackFor on this method makes this throw undo
                    // rows saved earlier in the loop.
                    throw new Exception(message);
                }

                // Unlike savecatalog, the filter here always includes the scheme id when a pid is
                // set, even if the scheme id is blank.
                String filterParam = "Q_name_S_EQ=" + catalog.getName();

                if (StringUtils.isNotBlank(catalog.getPid())) {
                    filterParam += ";Q_pid_S_EQ=" + catalog.getPid() + ";Q_catalogType_N_EQ=" + catalog.getCatalogType() + ";Q_catalogSchemeId_S_EQ=" + catalog.getCatalogSchemeId() + ";Q_type_N_EQ=" + catalog.getType();
                }

                long nameCount = dataItemCatalogDao.count(new QuerySpecification(filterParam));
                // A duplicate name is skipped without an error, unlike savecatalog, so the rest of
                // the batch still saves.
                if (nameCount == 0) {
                    DataItemCatalog newCatalog = dataItemCatalogDao.save(catalog);
                    // Only the first saved entry fixes the type and scheme to rebuild; entries of
                    // another type or scheme in the same batch do not get their JSON rebuilt by
                    // this call.
                    if (type == null) {
                        type = newCatalog.getCatalogType();
                        schemeId = newCatalog.getCatalogSchemeId();
                    }
                }
            }
            // If every entry was a duplicate, nothing is rebuilt and the empty new record is
            // returned.
            if (type != null) {
                oneMapCatalogJson = updateCatalogJson(type, schemeId);
            }
        }

        return oneMapCatalogJson;
    }


    /**
     * 获取catalog 信息
     *
     * @param id 目录ID
     * @return DataItemCatalog
     */
    public DataItemCatalog findCatalog(String id) {

        return dataItemCatalogDao.findById(id).orElse(null);
    }

    /**
     * 获取catalogimage 信息
     *
     * @param id 目录ID
     * @return OneMapCatalogImage
     */
    public OneMapCatalogImage findCatalogImage(String id) {

        return oneMapCatalogImageDao.findById(id).orElse(null);
    }


    /**
     * 删除单个目录
     *
     * @param id 目录id
     * @return void
     * @throws Exception
     */
    public void deleteCatalog(String id) throws Exception {

        // Read before deleting so the row's type and scheme are still known for the rebuild at the
        // end.
        DataItemCatalog oneMapCatalogNew = dataItemCatalogDao.findById(id).orElse(null);
        // The one id list from the repository drives the deletes in all three tables, so icon and
        // theme rows keyed by catalog id go with their catalog rows.
        List<String> delIds = dataItemCatalogDao.queryIdsByParentId(id);

        dataItemCatalogDao.deleteByIds(delIds);
        oneMapCatalogImageDao.deleteByIds(delIds);

        //删除目录主题信息
        oneMapCatalogThematicDao.deleteByIds(delIds);

        // For an unknown id, the deletes still run with whatever list the query gave, but no JSON
        // is rebuilt.
        if (oneMapCatalogNew != null) {
            updateCatalogJson(oneMapCatalogNew.getCatalogType(), oneMapCatalogNew.getCatalogSchemeId());
        }
    }

    /**
     * 删除图标
     *
     * @param id 目录id
     * @return void
     */
    public void deleteCatalogImage(String id) {

        // Checked first so that no delete is issued for an entry without an icon.
        if (oneMapCatalogImageDao.existsById(id)) {
            oneMapCatalogImageDao.deleteById(id);
        }
    }

    /**
     * 目录排序
     *
     * @param id       目录ID
     * @param sortType 排序类型 0-移到顶部 1-上移一步 2-下移一步 3-移到底部
     * @throws Exception
     */
    public void sortCatalog(String id, int sortType) throws Exception {
        // The id must name an existing row, because its pid and type are read at once to find its
        // siblings.
        DataItemCatalog catalog = dataItemCatalogDao.findById(id).orElse(null);

        // Siblings share the parent and catalog type; their list order is the order that the
        // renumbering and the moves below follow.
        List<DataItemCatalog> sortCatalogs = dataItemCatalogDao.queryByParentIdAndType(catalog.getPid(), catalog.getCatalogType());

        if (null == sortCatalogs) {
            return;
        }

        // If the entry is not among its siblings, nothing changes and the JSON is not rebuilt.
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index) {
            return;
        }

        int size = sortCatalogs.size();

        // Siblings are first renumbered 1..n in list order. The early returns below skip saveAll
        // and the rebuild.
        int icount = 0;
        for (DataItemCatalog sortCatalog : sortCatalogs) {

            icount++;
            sortCatalog.setSort(icount);
        }

        // Moving the first entry up or the last entry down changes nothing.
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            return;
        }

        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }

        // Top: the moved entry gets 0 and the others get 1..n-1 in order. With four siblings and
        // index 2, the moved entry gets 0 and the rest get 1, 2 and 3.
        if (0 == sortType) {
            int sortIndex = 0;
            catalog.setSort(sortIndex++);

            for (int i = 0; i < size; i++) {
                if (i != index) {
                    DataItemCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DataItemCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);

                    scatalog = sortCatalogs.get(i - 1);
                }

                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DataItemCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    sortIndex++;
                } else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }

                scatalog.setSort(sortIndex++);
            }
        } else {
            int sortIndex = 0;

            for (int i = 0; i < size; i++) {
                if (i != index) {
                    DataItemCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }

            catalog.setSort(sortIndex++);
        }

        // All siblings are saved in one call, and then the cached tree is rebuilt so readers see
        // the new order.
        dataItemCatalogDao.saveAll(sortCatalogs);

        updateCatalogJson(catalog.getCatalogType(), catalog.getCatalogSchemeId());
    }


    /**
     * 获取目录主题信息
     *
     * @param id 目录ID
     * @return OneMapCatalogThematic
     */
    public OneMapCatalogThematic findCatalogThematic(String id) {

        return oneMapCatalogThematicDao.findById(id).orElse(null);
    }

    /**
     * 保存目录主题信息
     *
     * @param catalogThematic
     * @return OneMapCatalogThematic
     */
    public OneMapCatalogThematic saveOneThematic(OneMapCatalogThematic catalogThematic) {
        return oneMapCatalogThematicDao.save(catalogThematic);
    }

    /**
     * 更新catalog 目录json个结构信息
     *
     * @param catalogType     目录类型
     * @param catalogSchemeId 目录方案ID
     * @return OneMapCatalogJson
     * @throws Exception
     */
    public OneMapCatalogJson updateCatalogJson(Integer catalogType, String catalogSchemeId) throws Exception {
        List<DataItemCatalog> lstCatalogs = new ArrayList<>();
        // A blank scheme id uses the type-only query, and the record is then saved without a
        // scheme id.
        if (StringUtils.isNotBlank(catalogSchemeId)) {
            lstCatalogs = dataItemCatalogDao.queryByCatalogType(catalogType, catalogSchemeId);
        } else {
            lstCatalogs = dataItemCatalogDao.queryByCatalogType(catalogType);
        }

        //绑定原始数据表的内容
        List<OneMapItem> items = oneMapItemDao.findAll();
        // Each row becomes a tree node; bindLogicLayer, constructCatalogTree and
        // caclLogicLayerCount all change these same objects in place.
        List<OmCatalogLayer> lstCatalogsUI = new ArrayList<>();
        OmCatalogLayer omCatalog = null;
        for (DataItemCatalog dataItemCatalog : lstCatalogs) {
            if (dataItemCatalog.getType() == 0) {
                omCatalog = new OmCatalogLayer();
                BeanUtils.copyProperties(dataItemCatalog, omCatalog);
            } else {
                omCatalog = new OmCatalogLayer();
                omCatalog.setOid(dataItemCatalog.getId());
                BeanUtils.copyProperties(dataItemCatalog, omCatalog);
            }
            // Set after the copy so oid holds the catalog row id. bindLogicLayer later replaces id
            // with the layer id for bound entries, and the exclusion lists are matched against
            // oid.
            omCatalog.setOid(dataItemCatalog.getId());
            lstCatalogsUI.add(omCatalog);
        }
        // Runs before the tree is built. It returns the distinct bound layer ids joined by commas,
        // or null when there are none.
        String logicId = bindLogicLayer(lstCatalogsUI, items);
        //构建树结构
        List<OmCatalogLayer> catalogTree = constructCatalogTree(lstCatalogsUI);
        //统计逻辑图层数量
        caclLogicLayerCount(catalogTree);
        // Written with Jackson here, and read back with fastjson by createTreeByRole and
        // createTreeByCatalogRole.
        ObjectMapper mapper = new ObjectMapper();
        String catalogsStr = mapper.writeValueAsString(catalogTree);
        OneMapCatalogJson oneMapCatalogJson = new OneMapCatalogJson(catalogType.toString(), catalogsStr, logicId);
        if (StringUtils.isNotBlank(catalogSchemeId)) {
            oneMapCatalogJson.setCatalogSchemeId(catalogSchemeId);
        }
        OneMapCatalogJson save = oneMapCatalogJsonService.save(oneMapCatalogJson);
        return save;
    }

    /**
     * Rebuilds the JSON for each scheme of the given type; a type with no schemes does nothing.
     */
    public void updateCatalogJson(Integer catalogType) throws Exception {
        List<OneMapCatalogScheme> schemeList = schemeService.getCatalogSchemeList(catalogType);
        for (OneMapCatalogScheme item : schemeList) {
            updateCatalogJson(catalogType, item.getId());
        }
    }

    /**
     * 获取树形列表（目录树+图层树）
     *
     * @param catalogs List:OmCatalogLayer
     * @return List:OmCatalogLayer
     */
    private List<OmCatalogLayer> constructCatalogTree(List<OmCatalogLayer> catalogs) {
        // Starts high so that the first entry's level replaces it. After the loop it holds the
        // lowest level present.
        int minLevel = 999999;
        //父目录id和其下子项列表
        Map<String, List<OmCatalogLayer>> mapParam = new HashMap<String, List<OmCatalogLayer>>();

        for (OmCatalogLayer catalog : catalogs) {
            String key = catalog.getPid();
            // An entry with no pid, or with pid "-1", is placed in no child list and can only
            // appear as a root.
            if (StringUtils.isEmpty(key) || "-1".equals(key)) {
                //无父目录的是单独无目录项
            } else if (mapParam.containsKey(key)) {//检查父目录ID在不在
                //存在直接添加进去
                mapParam.get(key).add(catalog);
            } else {
                //不存在创建进去
                List<OmCatalogLayer> initCatalog = new ArrayList<OmCatalogLayer>();
                initCatalog.add(catalog);
                mapParam.put(key, initCatalog);
            }
            //查找最小的目录level
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
        }
        // Child lists are sorted by OmCatalogLayer's natural order. The roots keep the order the
        // query returned.
        for (String key : mapParam.keySet()) {
            List<OmCatalogLayer> myCatalogs = mapParam.get(key);
            if (myCatalogs != null) {
                Collections.sort(myCatalogs);
            }
        }

        //第一层目录
        List<OmCatalogLayer> results = new ArrayList<OmCatalogLayer>();

        //结果构建树形结构
        for (OmCatalogLayer catalog : catalogs) {
            String key = catalog.getId();
            if (StringUtils.isEmpty(key)) {
                continue;//空的catalog没法构成树形
            }
            if (mapParam.containsKey(key)) {
                List<OmCatalogLayer> tempList = mapParam.get(key);
                if (tempList != null && tempList.size() > 0) {
                    // Only the first child after sorting decides: if it is a layer (type 1), the
                    // folder is marked as a last folder.
                    int type = tempList.get(0).getType();
                    //首个子项为图层时，本级目录为最末级目录
                    if (type == 1) {
                        catalog.setLastFolder(true);
                    }
                }
                catalog.setChildren(mapParam.get(key));
            } else {
                // A folder without children is marked as a last folder unless it is at level 1.
                int type = catalog.getType();
                int level = catalog.getLevel();
                //当前为类型为目录且非一级目录，且没有子目录
                if (type == 0 && level != 1) {
                    catalog.setLastFolder(true);
                }
            }
        }

        //最小level的目录为第一层目录
        for (OmCatalogLayer catalog : catalogs) {
            // The roots are the entries at the lowest level present. If the rows hold levels 2 to
            // 4, the level-2 entries are the roots. An entry at a deeper level whose parent is
            // absent is left out of the tree.
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }

        return results;
    }

    /*  *
     * 计算树形目录下逻辑图层所属目录的数量
     * @param catalogTree 树形目录
     * @return void*/
    private void caclLogicLayerCount(List<OmCatalogLayer> catalogTree) {
        // Works bottom-up: a folder first counts its subtree, then sums its direct children. A
        // folder holding two shown layers and a shown subfolder with one shown layer gets 3.
        for (OmCatalogLayer catalogNew : catalogTree) {
            //判断是否为图层目录项还是普通目录项，类型为1的为图层，其余为目录
            if (catalogNew.getType() == 1) {
                //判断权限排除角色返回1
                //非权限排除的在排除方法里已经判断了
                if (catalogNew.getIsRoleShow()) {
                    catalogNew.setLogicLayerCount(1);
                } else {
                    catalogNew.setLogicLayerCount(0);
                }
            } else {
                //判断是否为尾部目录项，如果存在子集合，且子集合数量不为0
                if (catalogNew.getChildren() != null && catalogNew.getChildren().size() != 0) {
                    // Recursion comes first so that each child's count is final before the sum.
                    caclLogicLayerCount(catalogNew.getChildren());
                    //一次性统计多个下级子目录及图层
                    int totalCount = 0;
                    for (OmCatalogLayer child : catalogNew.getChildren()) {
                        //权限排除的子节点不会被统计(子目录或者图层内部不再判断，直接拿isShow判断)
                        if (child.getIsRoleShow()) {
                            totalCount += child.getLogicLayerCount();
                        }
                    }
                    catalogNew.setLogicLayerCount(totalCount);
                } else {
                    catalogNew.setLogicLayerCount(0);
                }
            }
        }
    }

    /**
     * 绑定图层（目录下具备图层）
     *
     * @param lstCatalogs 目录列表
     * @param logicLayers 绑定的图层列表
     * @return 绑定的逻辑图层id，逗号分隔
     */
    private String bindLogicLayer(List<OmCatalogLayer> lstCatalogs, List<OneMapItem> logicLayers) {
        // Returns null without changing any node when there are no entries or no layers.
        if (lstCatalogs == null || logicLayers == null || lstCatalogs.size() == 0 || logicLayers.size() == 0) {
            return null;
        }

        //所有逻辑图层id，不重复
        String logicId = null;
        List<String> logicIds = new ArrayList<>();
        OmCatalogLayer omCatalogLayer = null;
        for (OmCatalogLayer omCatalog : lstCatalogs) {
            omCatalog.setOid(omCatalog.getId());
            if (omCatalog.getType() == 0) {
                continue;
            } else {
                omCatalogLayer = omCatalog;
            }
            if (omCatalogLayer.getLogicLayerId() == null) {
                //当前目录项没有关联图层
                continue;
            }
            //TYPE值为0目录，1图层项
            for (OneMapItem Layer : logicLayers) {
                // Scans all layers for each bound entry; the first layer whose id matches is used
                // and the scan stops.
                if (Layer.getId().equals(omCatalogLayer.getLogicLayerId())) {
                    //重复了不添加  ----  如果同一个图层关联多个目录数据则需要注释掉if判断
                    if (!logicIds.contains(Layer.getId())) {
                        logicIds.add(Layer.getId());
                    }
                    // From here on, the node's id is the layer id, which the role pruning later
                    // collects as a visible layer id.
                    omCatalogLayer.setId(Layer.getId());
                    omCatalogLayer.setXmax(Layer.getXmax());
                    omCatalogLayer.setYmax(Layer.getYmax());
                    omCatalogLayer.setYmin(Layer.getYmin());
                    omCatalogLayer.setXmin(Layer.getXmin());
                    omCatalogLayer.setItemName(Layer.getName());
                    omCatalogLayer.setYears(Layer.getVersions());
                    omCatalogLayer.setVersion(Layer.getVersion());
                    omCatalogLayer.setAutoLoad(Layer.getAutoload());
                    omCatalogLayer.setShowLabel(Layer.getShowlabel());
                    omCatalogLayer.setOpacity(Layer.getOpacity());
                    omCatalogLayer.setDescription(Layer.getDescription());
                    //用参数存储字段中的图层绑定参数覆盖默认配置
                    omCatalogLayer = setOmCatalog(omCatalogLayer);
                    omCatalogLayer.setParams(omCatalog.getParams());
                    //设置各种能力的配置情况
                    List<OneMapItemAnalysis> analys = oneMapAnalysisRepository.findByItemId(Layer.getId());
                    for (int i = 0; i < analys.size(); i++) {
                        if ("111".equals(analys.get(i).getType())) {
                            omCatalogLayer.setYzfx(analys.get(i).getKey());
                        } else if ("112".equals(analys.get(i).getType())) {
                            omCatalogLayer.setOnlineQuery(analys.get(i).getKey());
                        } else if ("113".equals(analys.get(i).getType())) {
                            omCatalogLayer.setHztj(analys.get(i).getKey());
                        } else if ("114".equals(analys.get(i).getType())) {
                            omCatalogLayer.setGlcxfa(analys.get(i).getKey());
                        } else if ("115".equals(analys.get(i).getType())) {
                            omCatalogLayer.setLshs(analys.get(i).getKey());
                        }
                    }
                    break;
                }
            }
        }
        // Stays null when no entry matched a layer, so the record's logic id is null.
        if (logicIds != null && logicIds.size() > 0) {
            logicId = String.join(",", logicIds);
        }
        return logicId;
    }

    public OneMapCatalogJsonRole getCatalogRole(String roleId, String catalogType) {
        return oneMapCatalogJsonRoleDao.queryByCatalogTypeAndRole(catalogType, roleId);
    }

    /**
     * Upserts by catalog type and role id. When a row exists, only its notCatalogId and idType are
     * updated and the other fields of the passed role are ignored.
     */
    public void saveOneCatalogRole(OneMapCatalogJsonRole role) {
        String roleId = role.getRoleId();
        String catalogType = role.getCatalogType();
        String notCatalogId = role.getNotCatalogId();
        String idType = role.getIdType();
        OneMapCatalogJsonRole data = oneMapCatalogJsonRoleDao.queryByCatalogTypeAndRole(catalogType, roleId);
        if (data != null) {
            oneMapCatalogJsonRoleDao.updateNotCatalogIdById(notCatalogId, idType, data.getId());
        } else {
            oneMapCatalogJsonRoleDao.save(role);
        }
    }

    //处理权限
    private Map<String, Object> createTreeByRole(OneMapCatalogJson oneMapCatalogJson, String catalogType, String role) {
        Map<String, Object> map = new HashMap<>();
        Object result = null;
        List<String> logicIds = new ArrayList<>();
        // Several comma-separated roles are looked up together, and their exclusions are combined.
        String[] roles = role.split(",");
        List<String> roleList = Arrays.asList(roles);
        //先过滤出角色的数据
        List<String> notCatalogId = oneMapCatalogJsonRoleDao.queryListByCatalogTypeAndRole(catalogType, roleList);
        List<String> idList = new ArrayList<String>();
        if (notCatalogId != null && notCatalogId.size() > 0) {
            // Each stored value may itself be a comma list. ["a,b","b,c"] joins to "a,b,b,c,",
            // splits to [a,b,b,c] because String.split drops the trailing empty item, and
            // de-duplicates to [a,b,c].
            String str = "";
            for (String ids : notCatalogId) {
                str += ids + ",";
            }
            String[] idStr = str.split(",");
            idList = Arrays.asList(idStr);
            //重复的删除
            idList = new ArrayList<>(new LinkedHashSet(idList));
        }
        //json中存的排除id也作为树控制依据
        if (oneMapCatalogJson != null) {
            List<String> notList = new ArrayList<>();
            String oneMapNotCatalogId = oneMapCatalogJson.getNotCatalogId();
            // The record's own exclusions are merged in without duplicates, so one list drives the
            // pruning.
            if (StringUtils.isNotBlank(oneMapNotCatalogId)) {
                notList = Arrays.asList(oneMapNotCatalogId.split(","));
                for (String i : notList) {
                    if (!idList.contains(i)) {
                        idList.add(i);
                    }
                }
            }

            // Parses the cached tree into fresh objects, so pruning never changes the stored JSON.
            List<OmCatalogLayer> list = JSONObject.parseArray(oneMapCatalogJson.getCatalogJson(), OmCatalogLayer.class);
            if (list != null && list.size() > 0) {
                // Removes excluded nodes and their subtrees, marks kept nodes as shown and
                // collects kept layer ids; the counts are then recomputed over the pruned tree.
                deleteChildren(list, idList, logicIds);
                //根据权限信息的标记统计
                caclLogicLayerCount(list);
                result = list;
            }
            // With a null record the map is empty, so callers reading "data" or "ids" get null.
            map.put("data", result);
            map.put("ids", logicIds);
        }
        return map;
    }

    //处理目录本身的排除配置,isAll为true时返回全部目录
    private Object createTreeByCatalogRole(OneMapCatalogJson oneMapCatalogJson, Boolean isAll) {
        Object result = null;
        if (oneMapCatalogJson != null) {
            // With isAll the stored JSON is returned as parsed fastjson structures, without
            // pruning or recounting.
            if (isAll) {
                result = JSON.parse(oneMapCatalogJson.getCatalogJson());
            } else {
                List<String> notList = new ArrayList<>();
                List<String> logicIds = new ArrayList<>();
                String notCatalogId = oneMapCatalogJson.getNotCatalogId();
                // Without stored exclusions the raw parsed JSON is returned, so its counts are the
                // ones saved at build time.
                if (StringUtils.isNotBlank(notCatalogId)) {
                    notList = Arrays.asList(notCatalogId.split(","));
                    //重复的删除
                    notList = new ArrayList<>(new LinkedHashSet(notList));
                    //逻辑处理权限
                    List<OmCatalogLayer> list = JSONObject.parseArray(oneMapCatalogJson.getCatalogJson(), OmCatalogLayer.class);
                    if (list != null && list.size() > 0) {
                        // The kept layer ids collected here are not returned by this method.
                        deleteChildren(list, notList, logicIds);
                        caclLogicLayerCount(list);
                        result = list;
                    }
                } else {
                    //所有目录项
                    result = JSON.parse(oneMapCatalogJson.getCatalogJson());
                }
            }
        }
        return result;
    }

    //删除节点,删除的子节点递归也删除
    private void deleteChildren(List<OmCatalogLayer> list, List<String> ids, List<String> logicIds) {
        //循环所有目录
        for (int i = list.size() - 1; i >= 0; i--) {
            // The loop runs from the last index down, so remove(i) only shifts items already
            // visited. Nodes are matched by oid, the catalog row id, while logicIds receives id,
            // the layer id for bound entries.
            OmCatalogLayer catalogNew = list.get(i);
            //是否为有图层绑定的节点
            if (catalogNew.getType() == 1) {
                //根据角色去查询排除节点
                if (ids.contains(catalogNew.getOid())) {
                    //剔除不在权限范围内的节点
                    list.remove(i);
                } else {
                    //角色范围内设置展示字段为true
                    catalogNew.setIsRoleShow(true);
                    //角色范围内加入ID
                    logicIds.add(catalogNew.getId());
                }
            } else {
                //判断普通目录
                if (ids.contains(catalogNew.getOid())) {
                    //剔除不在权限范围内的节点
                    list.remove(i);
                    // A removed folder is not descended into, so none of its layers reach
                    // logicIds.
                    continue;
                } else {
                    // Only kept folders are descended into, and each kept node is marked shown so
                    // caclLogicLayerCount includes it.
                    catalogNew.setIsRoleShow(true);
                }
                //判断是否有对应的子集合
                if (catalogNew.getChildren() != null && catalogNew.getChildren().size() > 0) {
                    //子节点权限去除
                    deleteChildren(catalogNew.getChildren(), ids, logicIds);
                }
            }

        }
    }

    private OmCatalogLayer setOmCatalog(OmCatalogLayer omCatalogLayer) {
        // Reads the entry's params JSON; a null result leaves the layer values as they are.
        String params = omCatalogLayer.getParams();
        Map parse = JSON.parseObject(params, Map.class);
        if (parse == null) {
            return omCatalogLayer;
        }
        //自动加载
        String autoLoad = parse.get("autoLoad") == null ? null : parse.get("autoLoad").toString();
        if (StringUtils.isNotBlank(autoLoad)) {
            omCatalogLayer.setAutoLoad(Integer.valueOf(autoLoad));
        }
        //显示标注
        String showLabel = parse.get("showLabel") == null ? null : parse.get("showLabel").toString();
        if (StringUtils.isNotBlank(showLabel)) {
            omCatalogLayer.setShowLabel(Integer.valueOf(showLabel));
        }
        //图层透明度
        String opacity = parse.get("opacity") == null ? null : parse.get("opacity").toString();
        if (StringUtils.isNotBlank(opacity)) {
            omCatalogLayer.setOpacity(Integer.valueOf(opacity));
        }
        //图层描述
        String description = parse.get("description") == null ? null : parse.get("description").toString();
        if (StringUtils.isNotBlank(description)) {
            omCatalogLayer.setDescription(description);
        }
        return omCatalogLayer;
    }

    /**
     * Deletes every cached record, then rebuilds type 1 for each of its schemes and type 3 with no
     * scheme. Because rollbackFor covers Exception, a failed rebuild also undoes the delete. Other
     * types are rebuilt on their next query.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updataAllCatalogJson() throws Exception {

        List<OneMapCatalogScheme> list = oneMapCatalogSchemeService.list();
        oneMapCatalogJsonService.deleteAll();
        for (OneMapCatalogScheme catalog : list) {
            if (catalog.getCatalogType() == 1) {
                updateCatalogJson(catalog.getCatalogType(), catalog.getId());
            }
        }
        updateCatalogJson(3, "");
    }

    /**
     * Only the stored exclusion list changes. The tree itself is not rebuilt, because exclusions
     * are applied each time the tree is read.
     */
    public void updateNotCatalogId(Integer catalogType, String catalogSchemeId, String notCatalogId) throws Exception {
        oneMapCatalogJsonService.updateNotCatalogId(catalogType.toString(), catalogSchemeId, notCatalogId);
    }

    /**
     * Returns the cached record without building it, so the result is null when none exists,
     * unlike the two query methods.
     */
    public OneMapCatalogJson findOne(Integer catalogType, String catalogSchemeId) throws Exception {
        OneMapCatalogJson result;
        result = oneMapCatalogJsonService.queryByCatalogType(catalogType.toString(), catalogSchemeId);
        return result;
    }

}
