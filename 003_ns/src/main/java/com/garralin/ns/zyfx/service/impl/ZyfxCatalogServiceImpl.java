/*
 * Maintains a tree of catalog nodes per scheme and the links between those nodes and registered
 * objects (data sets, service sets and tool sets). Each node's code is its parent's code plus a
 * "-N" suffix, so a whole subtree can be matched by code prefix; the tree, deletion, statistics
 * and link queries all rely on this. queryTree loads nodes and link rows, counts the objects under
 * each node, builds the tree from root pid "-1" and can hang objects beneath their nodes as leaf
 * nodes. saveCatalogNode assigns id, code, level and sort, while sortCatalog and sortData rewrite
 * sort values that the tree and its leaves are ordered by. The class is @Transactional, so each
 * public call through the Spring proxy runs as one transaction.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dao.AppCatalogDao;
import com.garralin.adf.dms.catalog.entity.AppCatalog;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.zyfx.domain.ZyfxAccess;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxFavorite;
import com.garralin.ns.zyfx.domain.ZyfxFiles;
import com.garralin.ns.zyfx.domain.ZyfxImage;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.ZyfxCatalogDetail;
import com.garralin.ns.zyfx.mapper.ZyfxAccessMapper;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogMapper;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogObjectMapper;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogSchemeMapper;
import com.garralin.ns.zyfx.mapper.ZyfxFavoriteMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectApplyMapper;
import com.garralin.ns.zyfx.service.ZyfxCatalogObjectService;
import com.garralin.ns.zyfx.service.ZyfxCatalogService;
import com.garralin.ns.zyfx.service.ZyfxFilesService;
import com.garralin.ns.zyfx.service.ZyfxImageService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class ZyfxCatalogServiceImpl extends ServiceImpl<ZyfxCatalogMapper, ZyfxCatalog> implements ZyfxCatalogService {

    /**
     * Tells hutool's tree building which fields hold the parent id ("pid"), the weight
     * ("createTime") and the id ("id"); it is handed to BaseTreeUtil.listToTree in queryTree.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("createTime").setIdKey("id");

    @Autowired
    ZyfxCatalogObjectService zyfxCatalogObjectService;
    @Autowired
    ZyfxImageService zyfxImageService;
    @Autowired
    ZyfxCatalogSchemeMapper zyfxCatalogSchemeMapper;
    @Autowired
    ZyfxAccessMapper zyfxAccessMapper;
    @Autowired
    ZyfxCatalogObjectMapper zyfxCatalogObjectMapper;
    @Autowired
    ZyfxFavoriteMapper zyfxFavoriteMapper;
    @Autowired
    ZyfxObjectApplyMapper zyfxObjectApplyMapper;
    @Autowired
    ZyfxFilesService zyfxFilesService;
    @Autowired
    ZyfxObjectService zyfxObjectService;
    /**
     * Used only by appCatalogExport.
     */
    @Resource
    private AppCatalogDao appCatalogDao;

    /**
     * Builds the catalog tree for one scheme: it loads the nodes, counts the linked objects of
     * each node's subtree, links the nodes under root pid "-1" and, when needDataNode is set, adds
     * the objects as leaf children filtered by keyword.
     */
    @Override
    public List<ZyfxCatalog> queryTree(String filterParam, String sortParam, int groupType, String schemeId, Integer isApplication, boolean needDataNode, String keyword) throws Exception {
        MPJQueryMapperUtil<ZyfxCatalog> qmu = new MPJQueryMapperUtil<>();
        // filterParam and sortParam are turned into the base conditions and ordering by
        // MPJQueryMapperUtil before the fixed filters below are added.
        MPJLambdaWrapper<ZyfxCatalog> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxCatalog.class);
        // A groupType of 0 or less means every group type is returned.
        if (groupType > 0) {
            queryWrapper.eq(ZyfxCatalog::getGrouptype, groupType);
        }
        queryWrapper.eq(ZyfxCatalog::getSchemeid, schemeId);
        if (needDataNode) {
            //返回数据节点
            queryWrapper.selectAll(ZyfxCatalog.class);
            // For tool sets with an application filter, the EXISTS clause joins an object only if
            // a tool set with the same id has f_isapplication equal to isApplication or null;
            // "{0}" is bound to isApplication by apply, and "t2" is the alias given to the object
            // join.
            if (groupType == 3 && isApplication != null) {
                String subSql = "EXISTS (SELECT 1 FROM tb_zyfx_toolset ts WHERE ts.f_id = t2.f_id and (ts.f_isapplication = {0} or ts.f_isapplication IS NULL))";
                queryWrapper.selectCollection(ZyfxObject.class, ZyfxCatalog::getCatalogObjects)
                        .leftJoin(ZyfxCatalogObject.class, "zo", ZyfxCatalogObject::getCatalogid, ZyfxCatalog::getId)
                        .leftJoin(ZyfxObject.class, "t2", on -> on.eq(ZyfxObject::getId, ZyfxCatalogObject::getObjectid).apply(subSql, isApplication));
            } else {
                // Without that filter, every object linked to the node is collected into
                // catalogObjects.
                queryWrapper.selectCollection(ZyfxObject.class, ZyfxCatalog::getCatalogObjects)
                        .leftJoin(ZyfxCatalogObject.class, "zo", ZyfxCatalogObject::getCatalogid, ZyfxCatalog::getId)
                        .leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxCatalogObject::getObjectid);
            }
        }

        List<ZyfxCatalog> catalogNodes = list(queryWrapper);
        // A second, flat query returns one row per node-object link in the scheme, holding the
        // link's catalog code (as "nodecode"), object id, sort and the linked node's pid; these
        // rows drive the counts and sort values below.
        MPJLambdaWrapper<ZyfxCatalogObject> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(ZyfxCatalogObject::getSchemeid, schemeId);
        // The equality on the joined tool set table keeps only links whose tool set has the
        // requested isApplication value.
        if (groupType == 3 && isApplication != null) {
            wrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId, ZyfxCatalogObject::getObjectid);
            wrapper.eq(ZyfxToolset::getIsapplication, isApplication);
        }
        if (groupType > 0) {
            wrapper.eq(ZyfxCatalogObject::getGrouptype, groupType);
        }
        wrapper.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxCatalogObject::getObjectid);
        // Links whose object is marked deleted (isDel 1) are left out of the counts.
        wrapper.ne(ZyfxObject::getIsDel, 1);
        String nodeCodeFld = "nodecode";
        String pidFld = "pid";
        String countFld = "icount";

        wrapper.selectAs(ZyfxCatalogObject::getCatalogcode, nodeCodeFld);
        wrapper.select(ZyfxCatalogObject::getObjectid);
        wrapper.select(ZyfxCatalogObject::getSort);
        wrapper.leftJoin(ZyfxCatalog.class, ZyfxCatalog::getCode, ZyfxCatalogObject::getCatalogcode);
        wrapper.selectAs(ZyfxCatalog::getPid, pidFld);
        List<Map<String, Object>> mapCounts = zyfxCatalogObjectService.listMaps(wrapper);
        // A node's count covers every link row whose catalog code starts with the node's code,
        // which takes in the node's own links and all its descendants', or whose node has this
        // node as pid. For code "K-1-10000", rows with codes "K-1-10000" and "K-1-10000-10000"
        // both count, and a row that meets both tests counts once because of the ||.
        for (ZyfxCatalog zyfxCatalog : catalogNodes) {
            String autoCode = zyfxCatalog.getCode();
            if (mapCounts != null && mapCounts.size() > 0) {
                long icount = 0;
                for (Map<String, Object> mapCount : mapCounts) {
                    if (mapCount.get(nodeCodeFld).toString().startsWith(autoCode) || mapCount.get(pidFld).equals(zyfxCatalog.getId())) {
                        icount += 1;
                        // Rows on the node itself copy the link's sort onto the joined object with
                        // the same id, so mountObjectSets can order the leaves by their per-link
                        // position; "f_objectid" and "f_sort" are the column names as listMaps
                        // returns them.
                        if (mapCount.get(nodeCodeFld).toString().equals(autoCode) && zyfxCatalog.getCatalogObjects() != null)
                            zyfxCatalog.getCatalogObjects().forEach(p -> {
                                if (p.getId().equals(mapCount.get("f_objectid")))
                                    p.setSort(Integer.parseInt(mapCount.get("f_sort").toString()));
                            });
                    }
                }
                // objectCount is only set when the scheme has at least one link row; otherwise the
                // loaded value is kept.
                zyfxCatalog.setObjectCount(icount);
            }
        }

        // Roots use pid "-1", the same value saveCatalogNode stores for nodes saved without a
        // parent.
        String pid = "-1";
        List<ZyfxCatalog> catalogTrees = BaseTreeUtil.listToTree(catalogNodes, treeNodeConfig, pid);
        // Objects are only mounted when they were selected, that is when needDataNode is true.
        if (needDataNode) {
            mountObjectSets(catalogTrees, keyword);
        }
        return catalogTrees;
    }

    /**
     * Walks the tree depth-first and turns each real node's joined objects into leaf children.
     * Children are recursed before this node's leaves are appended, so the new leaves are never
     * visited, and nodes of nodetype 1 (the leaves themselves) are skipped.
     */
    private void mountObjectSets(List<ZyfxCatalog> catalogTrees, String keyword) {
        for (ZyfxCatalog zyfxCatalog : catalogTrees) {
            if (zyfxCatalog.getChildren() != null) {
                mountObjectSets(zyfxCatalog.getChildren(), keyword);
            }
            if (zyfxCatalog.getNodetype() == 1) {
                continue;
            }
            List<ZyfxObject> catalogObjects = zyfxCatalog.getCatalogObjects();
            //文件集/服务集排序
            Collections.sort(catalogObjects, Comparator.comparing(ZyfxObject::getSort));
            if (catalogObjects != null && catalogObjects.size() > 0) {
                List<ZyfxCatalog> subCatalogs = convertZyfxObjects2ZyfxCatalog(zyfxCatalog, catalogObjects, keyword);
                if (zyfxCatalog.getChildren() == null) {
                    zyfxCatalog.setChildren(new ArrayList<>());
                }
                zyfxCatalog.getChildren().addAll(subCatalogs);
                // Once converted, the objects appear only as child nodes, so the raw list is
                // dropped from the node.
                zyfxCatalog.setCatalogObjects(null);
            }
        }
    }

    /**
     * Wraps each object that is not deleted and whose name contains keyword as a leaf node of
     * nodetype 1 whose id and oid are both the object id and whose pid is the parent node's id.
     * The scheme comes from the parent and the display fields from the object, and the input order
     * is kept.
     */
    private List<ZyfxCatalog> convertZyfxObjects2ZyfxCatalog(ZyfxCatalog pCatalog, List<ZyfxObject> catalogObjects, String keyword) {
        List<ZyfxCatalog> catalogs = new ArrayList<>();
        int i = 0;
        for (ZyfxObject zObject : catalogObjects) {
            if (zObject.getIsDel() == 1 || !zObject.getName().contains(keyword)) {
                continue;
            }
            ZyfxCatalog catalog = new ZyfxCatalog();
            catalog.setGrouptype(zObject.getGrouptype());
            catalog.setNodetype(1);
            catalog.setSchemeid(pCatalog.getSchemeid());
            catalog.setId(zObject.getId());
            catalog.setOid(zObject.getId());
            catalog.setPid(pCatalog.getId());
            catalog.setSort(zObject.getSort());
            catalog.setName(zObject.getName());
            catalog.setBz(zObject.getAbstractZ());
            catalog.setGs(zObject.getGs());
            catalog.setVersion(zObject.getVersion());
            catalog.setLb(zObject.getLb());
            catalog.setKflx(zObject.getKflx());
            catalog.setGxlx(zObject.getGxlx());
            catalog.setHjdwid(zObject.getHjdwid());
            catalogs.add(catalog);
        }
        return catalogs;
    }

    /**
     * Removes a node only when it has no direct children and no object links on its code prefix;
     * otherwise a BizException with the reason is thrown and nothing is deleted.
     */
    @Override
    public void deleteNode(String id) throws BizException {
        /**
         * 1、判断有没有子节点，有的话不删除
         * 2、节点下有关联对象的话也不删除
         */
        LambdaQueryWrapper<ZyfxCatalog> queryWrapper = Wrappers.lambdaQuery();
        // Only direct children are counted, through their pid.
        queryWrapper.eq(ZyfxCatalog::getPid, id);
        long icount = count(queryWrapper);
        if (icount > 0) {
            throw new BizException("存在子节点，不能删除");
        }
        ZyfxCatalog catalog = this.getById(id);
        //检查目录对象的注册关系
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper2 = Wrappers.lambdaQuery();
        // A prefix match on the node's code counts links on the node and on any code that extends
        // it.
        queryWrapper2.likeRight(ZyfxCatalogObject::getCatalogcode, catalog.getCode());
        icount = zyfxCatalogObjectService.count(queryWrapper2);
        if (icount > 0) {
            throw new BizException("节点下有关联对象，不能删除");
        }
        this.removeById(id);
    }

    /**
     * Changes only the name column of the node with this id; unlike saveCatalogNode, no check for
     * duplicate sibling names is made here.
     */
    @Override
    public void updateName(String id, String name) {
        LambdaUpdateWrapper<ZyfxCatalog> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ZyfxCatalog::getName, name).eq(ZyfxCatalog::getId, id);
        this.update(updateWrapper);
    }

    /**
     * Inserts or updates a node. New nodes get a snowflake id, a hierarchical code, a level and
     * the next sibling sort, while updates keep the stored code and sort. The node's image and
     * logo are stored as image records, and any extra files are attached to the node.
     */
    @Override
    public void saveCatalogNode(ZyfxCatalog catalogNode, MultipartFile imgFile, MultipartFile logoFile, MultipartFile[] otherfiles) throws Exception {
        String pid = catalogNode.getPid();
        // A node saved without a parent becomes a root under pid "-1".
        if (StrUtil.isEmpty(pid)) {
            pid = "-1";
            catalogNode.setPid("-1");
        }
        boolean isNew = StrUtil.isBlank(catalogNode.getId());
        String iconId = null;
        if (isNew) {
            Long id = IdUtil.getSnowflakeNextId();
            catalogNode.setId(id.toString());
        }
        // An update only happens when the given id exists; a node whose id is supplied but not
        // found takes the new-node path and is inserted under that id by saveOrUpdate.
        boolean isUpdate = false;
        if (!isNew) {
            ZyfxCatalog oldCatalog = getById(catalogNode.getId());
            isUpdate = oldCatalog != null;
        }

        // Names must be unique among siblings with the same pid and, when given, the same
        // grouptype; on update the node itself is excluded so that saving it unchanged passes.
        LambdaQueryWrapper<ZyfxCatalog> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalog::getName, catalogNode.getName());
        queryWrapper.eq(ZyfxCatalog::getPid, catalogNode.getPid());
        if (catalogNode.getGrouptype() != null) {
            queryWrapper.eq(ZyfxCatalog::getGrouptype, catalogNode.getGrouptype());
        }
        if (isUpdate) {
            queryWrapper.ne(ZyfxCatalog::getId, catalogNode.getId());
        }
        long icount = count(queryWrapper);
        if (icount > 0) {
            throw new BizException("同一级别下节点名称不能重复");
        }
        // The same sibling-uniqueness rule is applied to a non-blank bm, reusing the cleared
        // wrapper.
        if (StrUtil.isNotBlank(catalogNode.getBm())) {
            queryWrapper.clear();
            queryWrapper.eq(ZyfxCatalog::getBm, catalogNode.getBm());
            queryWrapper.eq(ZyfxCatalog::getPid, catalogNode.getPid());
            if (catalogNode.getGrouptype() != null) {
                queryWrapper.eq(ZyfxCatalog::getGrouptype, catalogNode.getGrouptype());
            }
            if (isUpdate) {
                queryWrapper.ne(ZyfxCatalog::getId, catalogNode.getId());
            }
            icount = count(queryWrapper);
            if (icount > 0) {
                throw new BizException("同一级别下编码不能重复");
            }
        }
        String nodeCode = null;
        // On update the client's sort and code are replaced by the stored ones, so neither can be
        // changed through this method.
        if (isUpdate) {
            ZyfxCatalog updateCatalog = this.getById(catalogNode.getId());
            catalogNode.setSort(updateCatalog.getSort());
            catalogNode.setCode(updateCatalog.getCode());
            // An imgid or logoid of "-1" deletes the previously stored image record; the node is
            // then saved with "-1" in that field unless a new file replaces it below.
            if ("-1".equals(catalogNode.getImgid()) && StrUtil.isNotBlank(updateCatalog.getImgid())) {
                zyfxImageService.removeById(updateCatalog.getImgid());
            }
            if ("-1".equals(catalogNode.getLogoid()) && StrUtil.isNotBlank(updateCatalog.getLogoid())) {
                zyfxImageService.removeById(updateCatalog.getLogoid());
            }
        } else {
            // A new code increments the last "-" segment of the largest sibling code. For example,
            // with a largest code of "K-1-10003" the split gives the prefix "K-1" and 10003, so
            // the new code is "K-1-10004". The level is 1 when the parent is not found, 0 when the
            // parent has no level, and the parent's level plus 1 otherwise.
            String maxNodeCode = queryMaxNodeCode(pid, catalogNode.getSchemeid());
            int level = 0;
            if (StrUtil.isNotEmpty(maxNodeCode)) {
                int start = maxNodeCode.lastIndexOf("-");
                String addCode = maxNodeCode.substring(start + 1);
                String pNodeCode = maxNodeCode.substring(0, start == -1 ? maxNodeCode.length() : start);
                int iCode = Integer.parseInt(addCode);
                nodeCode = String.format("%s-%d", pNodeCode, iCode + 1);
                ZyfxCatalog pCatalogNode = getById(pid);
                level = pCatalogNode == null ? 1 : pCatalogNode.getLevel() == null ? 0 : pCatalogNode.getLevel() + 1;
            } else {
                //空
                ZyfxCatalog pCatalogNode = getById(pid);
                if (pCatalogNode == null) {
                    level = 1;
                    ZyfxCatalogScheme scheme = zyfxCatalogSchemeMapper.selectById(catalogNode.getSchemeid());
                    if (scheme == null) {
                        throw new BizException("目录方案不存在");
                    }
                    nodeCode = String.format("%s%s-%d", scheme.getKey(), pid, 10000);
                } else {
                    // Under an existing parent the code is the parent's code plus "-10000", and
                    // the level stays 0 when the parent has no level.
                    nodeCode = String.format("%s-%d", pCatalogNode.getCode(), 10000);
                    if (pCatalogNode.getLevel() != null) {
                        level = pCatalogNode.getLevel() + 1;
                    }
                }
            }


            catalogNode.setCode(nodeCode);
            catalogNode.setLevel(level);
            // The new node goes after its siblings: the largest sibling sort plus 1, so the first
            // child gets 1.
            long order = queryMaxSort(pid, catalogNode.getSchemeid()) + 1;
            catalogNode.setSort((int) order);
        }
        //图片处理
        InputStream imgStream = imgFile == null ? null : imgFile.getInputStream();
        if (imgStream != null) {
            iconId = catalogNode.getImgid();
            ZyfxImage zyfxImage = zyfxImageService.updateZyfxImage(iconId, imgStream, "catalog");
            catalogNode.setImgid(zyfxImage.getId());
        }
        ZyfxImage logo = null;
        InputStream logoStream = logoFile == null ? null : logoFile.getInputStream();
        if (logoStream != null) {
            iconId = catalogNode.getLogoid();
            logo = zyfxImageService.updateZyfxImage(iconId, logoStream, "catalog");
            catalogNode.setLogoid(logo.getId());
        }
        // The node is saved only after code, level, sort and image ids have been set, so the row
        // is complete when it is written.
        this.saveOrUpdate(catalogNode);

        // Extra files are stored against the node id with type "catalog", which is how
        // queryCatalogDetail reads them back.
        if (otherfiles != null) {
            //其它文件入库
            zyfxFilesService.saveFiles(otherfiles, catalogNode.getId(), "catalog", false, false);
        }
    }

    /**
     * Links each id in the comma-separated list to the node through saveIfNotExists, passing the
     * node's scheme and code so that the prefix queries find the links; an unknown node id returns
     * without doing anything.
     */
    @Override
    public void regObjectSets(String nodeId, String objectIds, int groupType) {
        ZyfxCatalog catalog = this.getById(nodeId);
        if (catalog == null) {
            return;
        }
        String[] objectIdArr = objectIds.split(",");
        for (String objectId : objectIdArr) {
            zyfxCatalogObjectService.saveIfNotExists(catalog.getSchemeid(), nodeId, objectId, catalog.getCode(), groupType);
        }
    }

    /**
     * Fetches a remote object list with a GET request that sends both token headers, then removes
     * entries that are already registered. For type "analy" with Message "success" it filters
     * "Results", and for type "ime" with status "ok" it filters "results". An entry is kept only
     * if it has an "id" that is not among the registered oids, other types come back unchanged,
     * and an empty body returns null.
     */
    @Override
    public JSONObject serviceFiltering(String token, String url, String type) throws Exception {
        String responseStr = HttpRequest.get(url).header("access-token", "ACCESS_TOKEN_PLACEHOLDER").header("access_token", token).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject resJson = JSON.parseObject(responseStr);
        //按id过滤已注册的对象
        if (type.equals("analy") && resJson.getString("Message").equals("success")) {
            //分析应用
            List<String> oids = zyfxObjectService.findOids();
            JSONArray filteredArray = new JSONArray();
            JSONArray resultsArray = resJson.getJSONArray("Results");

            for (int i = 0; i < resultsArray.size(); i++) {
                JSONObject obj = resultsArray.getJSONObject(i);
                if (obj.containsKey("id")) {
                    String id = obj.getString("id");
                    if (!oids.contains(id)) {
                        filteredArray.add(obj);
                    }
                }
            }
            // 更新原对象的Results字段
            resJson.put("Results", filteredArray);
        }
        if (type.equals("ime") && resJson.getString("status").equals("ok")) {
            //信息模型注册
            List<String> oids = zyfxObjectService.findOids();
            JSONArray filteredArray = new JSONArray();
            JSONArray resultsArray = resJson.getJSONArray("results");

            for (int i = 0; i < resultsArray.size(); i++) {
                JSONObject obj = resultsArray.getJSONObject(i);
                if (obj.containsKey("id")) {
                    String id = obj.getString("id");
                    if (!oids.contains(id)) {
                        filteredArray.add(obj);
                    }
                }
            }
            // 更新原对象的results字段
            resJson.put("results", filteredArray);
        }
        return resJson;
    }

    /**
     * Registers a JSON array of objects in two passes. First every element is checked for an
     * already registered oid (within its lb) and for a failing identification code check, and the
     * names of the offending objects are collected. If any are found, one RuntimeException listing
     * them is thrown before anything is saved. Then each element is saved through regServer with
     * the node id from its "nodeId" field; only groupType 1 (data set) and 2 (service set) are
     * handled, and other values save nothing.
     */
    @Override
    public void regServerBatch(String serverJson, Integer groupType) throws Exception {
        JSONArray jsonArray = JSONArray.parseArray(serverJson);
        List<String> existingOids = new ArrayList<>();
        List<String> existingBsms = new ArrayList<>();

        // 第一步：先校验所有对象
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ZyfxObject zyfxObject = jsonObject.toJavaObject(ZyfxObject.class);
            String oid = zyfxObject.getOid();

            /** OID校验开始**/
            if (zyfxObjectService.existsByOidAndLb(oid, zyfxObject.getLb())) {
                existingOids.add(zyfxObject.getName());
            }
            /** OID校验结束**/

            /** 标识码校验开始**/
            if (!zyfxObjectService.checkBsm(zyfxObject)) {
                existingBsms.add(zyfxObject.getName());
            }
            /** 标识码校验结束**/
        }

        // 如果有任何对象OID已存在或标识码重复，抛出异常
        String errorMsg = "";
        if (!existingOids.isEmpty()) {
            errorMsg += "以下对象已注册: " + existingOids + ";";
        }
        if (!existingBsms.isEmpty()) {
            errorMsg += "以下对象标识码已存在: " + existingBsms;
        }

        if (StringUtils.isNotEmpty(errorMsg)) {
            // Because the class is @Transactional, a RuntimeException here or during the second
            // pass rolls back the work done in this call.
            throw new RuntimeException(errorMsg);
        }

        // 第二步：所有OID和标识码都不存在才开始注册
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String nodeId = jsonObject.getString("nodeId");

            if (groupType.intValue() == 1) {
                // The same JSON element is mapped twice, once as the common object and once as the
                // type-specific detail passed to regServer.
                ZyfxObject zyfxObject = jsonObject.toJavaObject(ZyfxObject.class);
                zyfxObject.setGrouptype(groupType);
                ZyfxDataset zyfxDataset = jsonObject.toJavaObject(ZyfxDataset.class);
                regServer(nodeId, zyfxObject, zyfxDataset);
            } else if (groupType.intValue() == 2) {
                ZyfxObject zyfxObject = jsonObject.toJavaObject(ZyfxObject.class);
                zyfxObject.setGrouptype(groupType);
                ZyfxServiceset zyfxServiceset = jsonObject.toJavaObject(ZyfxServiceset.class);
                regServer(nodeId, zyfxObject, zyfxServiceset);
            }
        }
    }

    /**
     * Saves the object with its detail record through the saver that matches its grouptype (1 data
     * set, 2 service set, 3 tool set), then links the returned object id to the node. The object
     * is saved before the node is looked up, so an unknown node id leaves the object saved but
     * unlinked. detailObject must be of the class that matches the grouptype, because it is cast
     * to that class.
     */
    public void regServer(String nodeId, ZyfxObject zyfxObject, Object detailObject) throws Exception {
        String oid = zyfxObject.getOid();
        int groupType = zyfxObject.getGrouptype();
        String objectId = null;
        zyfxObject.setOid(oid);
        if (zyfxObject.getGrouptype() == 1) {
            ZyfxDataset zyfxDataset = (ZyfxDataset) detailObject;
            objectId = zyfxObjectService.saveOneDataSet(zyfxObject, zyfxDataset, null);
        } else if (zyfxObject.getGrouptype() == 2) {
            ZyfxServiceset zyfxServiceset = (ZyfxServiceset) detailObject;
            objectId = zyfxObjectService.saveOneServiceSet(zyfxObject, zyfxServiceset, null);
        } else if (zyfxObject.getGrouptype() == 3) {
            ZyfxToolset zyfxToolset = (ZyfxToolset) detailObject;
            objectId = zyfxObjectService.saveOneToolSet(zyfxObject, zyfxToolset, null);
        }
        ZyfxCatalog catalogNode = this.getById(nodeId);
        if (catalogNode == null) {
            return;
        }
        zyfxCatalogObjectService.saveIfNotExists(catalogNode.getSchemeid(), nodeId, objectId, catalogNode.getCode(), groupType);
    }

    /**
     * Removes the link between the node and each id in the comma-separated list.
     */
    @Override
    public void unRegObjectSets(String nodeId, String objectIds, int groupType) {
        String[] setIdArr = objectIds.split(",");
        for (String setId : setIdArr) {
            zyfxCatalogObjectService.remove(nodeId, setId);
        }
    }

    /**
     * Builds the statistics view of a node: its own fields, plus totals over every link whose
     * catalog code starts with the node's code within the same scheme, leaving out deleted
     * objects. The totals are the summed access count, the number of data set, service set and
     * tool set links, the favorite count and the apply count; the files attached with type
     * "catalog" are added last. An unknown id returns null.
     */
    @Override
    public ZyfxCatalogDetail queryCatalogDetail(String id) {
        ZyfxCatalog catalog = this.getById(id);
        if (catalog == null) {
            return null;
        }
        ZyfxCatalogDetail catalogDetail = new ZyfxCatalogDetail();
        BeanUtils.copyProperties(catalog, catalogDetail);
        //获取访问量
        MPJLambdaWrapper<ZyfxAccess> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxAccess::getObjectid);
        queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
        queryWrapper.leftJoin(ZyfxCatalog.class, ZyfxCatalog::getId, ZyfxCatalogObject::getCatalogid);
        queryWrapper.ne(ZyfxObject::getIsDel, 1);
        queryWrapper.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());

        queryWrapper.selectSum(ZyfxAccess::getAccesscount, "allCount");
        // selectObjs returns the SUM column; a SUM over no rows gives null, which is stored as 0,
        // and when no row comes back at all accessCount is left unset.
        List<Object> results = zyfxAccessMapper.selectObjs(queryWrapper);
        if (results != null && results.size() > 0) {
            Object objectCount = results.get(0);
            long accessCount = objectCount == null ? 0 : ((Number) objectCount).longValue();
            catalogDetail.setAccessCount(accessCount);
        }

        //数据集、服务集、工具集数量
        MPJLambdaWrapper<ZyfxCatalogObject> queryWrapper2 = new MPJLambdaWrapper<>();
        queryWrapper2.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxCatalogObject::getObjectid);
        queryWrapper2.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper2.ne(ZyfxObject::getIsDel, 1);
        queryWrapper2.eq(ZyfxCatalogObject::getGrouptype, 1);
        queryWrapper2.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());

        long datasetCount = zyfxCatalogObjectMapper.selectCount(queryWrapper2);
        catalogDetail.setDatasetCount(datasetCount);

        // The wrapper is cleared and rebuilt with the same joins and conditions, changing only the
        // grouptype to 2.
        queryWrapper2.clear();
        queryWrapper2.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxCatalogObject::getObjectid);
        queryWrapper2.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper2.ne(ZyfxObject::getIsDel, 1);
        queryWrapper2.eq(ZyfxCatalogObject::getGrouptype, 2);
        queryWrapper2.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());

        long serviceCount = zyfxCatalogObjectMapper.selectCount(queryWrapper2);
        catalogDetail.setServicesetCount(serviceCount);

        // The same rebuild is done again for grouptype 3, tool sets.
        queryWrapper2.clear();
        queryWrapper2.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxCatalogObject::getObjectid);
        queryWrapper2.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper2.ne(ZyfxObject::getIsDel, 1);
        queryWrapper2.eq(ZyfxCatalogObject::getGrouptype, 3);
        queryWrapper2.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());

        long toolCount = zyfxCatalogObjectMapper.selectCount(queryWrapper2);
        catalogDetail.setToolsetCount(toolCount);

        //收藏量
        MPJLambdaWrapper<ZyfxFavorite> queryWrapper3 = new MPJLambdaWrapper<>();
        queryWrapper3.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxFavorite::getObjectid);
        // Favorites are joined to links by object id, so an object linked under several nodes of
        // the subtree is counted once per link.
        queryWrapper3.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxFavorite::getObjectid);
        queryWrapper3.leftJoin(ZyfxCatalog.class, ZyfxCatalog::getId, ZyfxCatalogObject::getCatalogid);
        queryWrapper3.ne(ZyfxObject::getIsDel, 1);
        queryWrapper3.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper3.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());
        long favoriteCount = zyfxFavoriteMapper.selectCount(queryWrapper3);
        catalogDetail.setFavoriteCount(favoriteCount);

        //申请量
        MPJLambdaWrapper<ZyfxObjectApply> queryWrapper4 = new MPJLambdaWrapper<>();
        queryWrapper4.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxObjectApply::getObjectid);
        // As with favorites, each apply is counted once per link of its object inside the subtree.
        queryWrapper4.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObjectApply::getObjectid);
        queryWrapper4.leftJoin(ZyfxCatalog.class, ZyfxCatalog::getId, ZyfxCatalogObject::getCatalogid);
        queryWrapper4.ne(ZyfxObject::getIsDel, 1);
        queryWrapper4.likeRight(ZyfxCatalogObject::getCatalogcode, catalogDetail.getCode());
        queryWrapper4.eq(ZyfxCatalogObject::getSchemeid, catalogDetail.getSchemeid());
        long applyCount = zyfxObjectApplyMapper.selectCount(queryWrapper4);
        catalogDetail.setApplyCount(applyCount);
        List<ZyfxFiles> zyfxFiles = zyfxFilesService.queryZyfxFilesByObjectId(id, "catalog");
        catalogDetail.setFiles(zyfxFiles);
        return catalogDetail;
    }

    @Override
    public void batchDeleteNodes(String nodeIds) {

    }

    @Override
    public void bindMetadata() {
        // Delegates to the mapper's bindMetadata statement.
        this.getBaseMapper().bindMetadata();
    }

    /**
     * Moves a node among its siblings (same pid and scheme) by rewriting sort values: 1 to the
     * top, 2 up, 3 down, 4 to the bottom, and any other value does nothing. Up and down swap sort
     * values with the neighbouring sibling, while top and bottom move the node and renumber all
     * siblings from 1. For example, with siblings a, b, c at sorts 1, 2, 3, moving c to the top
     * gives c=1, a=2, b=3.
     */
    @Override
    public void sortCatalog(String id, int sortType) {
        ZyfxCatalog catalog = this.getById(id);
        if (catalog == null) {
            return;
        }
        //1-置顶, 2-上移, 3-下移, 4-沉底
        boolean isTop = sortType == 1;
        boolean isUp = sortType == 2;
        boolean isDown = sortType == 3;
        boolean isBottom = sortType == 4;
        if (!isTop && !isUp && !isDown && !isBottom) {
            return;
        }

        // 获取同级目录的所有节点
        LambdaQueryWrapper<ZyfxCatalog> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalog::getPid, catalog.getPid());
        queryWrapper.eq(ZyfxCatalog::getSchemeid, catalog.getSchemeid());
        queryWrapper.orderByAsc(ZyfxCatalog::getSort);
        List<ZyfxCatalog> allCatalogs = this.list(queryWrapper);

        if (allCatalogs == null || allCatalogs.size() <= 1) {
            return;
        }

        // The node is located in the freshly loaded list through equals; if it cannot be found,
        // nothing changes.
        int currentIndex = allCatalogs.indexOf(catalog);
        if (currentIndex == -1) {
            return;
        }
        // 交换与重排都作用在列表中的这一项上（随后逐项保存的是列表）
        catalog = allCatalogs.get(currentIndex);

        if (isUp) {
            // 上移：与上一个节点交换排序值
            if (currentIndex <= 0) {
                return; // 已经是第一个，不能再上移
            }
            ZyfxCatalog prevCatalog = allCatalogs.get(currentIndex - 1);
            int tempSort = catalog.getSort();
            catalog.setSort(prevCatalog.getSort());
            prevCatalog.setSort(tempSort);
        } else if (isDown) {
            // 下移：与下一个节点交换排序值
            if (currentIndex >= allCatalogs.size() - 1) {
                return; // 已经是最后一个，不能再下移
            }
            ZyfxCatalog nextCatalog = allCatalogs.get(currentIndex + 1);
            int tempSort = catalog.getSort();
            catalog.setSort(nextCatalog.getSort());
            nextCatalog.setSort(tempSort);
        } else if (isTop) {
            // 置顶：移动到第一位
            if (currentIndex == 0) {
                return; // 已经是第一个，不需要置顶
            }
            // 从列表中移除当前节点
            allCatalogs.remove(currentIndex);
            // 添加到列表开头
            allCatalogs.add(0, catalog);
            // 重新设置所有节点的排序值
            for (int i = 0; i < allCatalogs.size(); i++) {
                allCatalogs.get(i).setSort(i + 1);
            }
        } else if (isBottom) {
            // 沉底：移动到最后一位
            if (currentIndex == allCatalogs.size() - 1) {
                return; // 已经是最后一个，不需要沉底
            }
            // 从列表中移除当前节点
            allCatalogs.remove(currentIndex);
            // 添加到列表末尾
            allCatalogs.add(catalog);
            // 重新设置所有节点的排序值
            for (int i = 0; i < allCatalogs.size(); i++) {
                allCatalogs.get(i).setSort(i + 1);
            }
        }

        // 更新数据库
        for (ZyfxCatalog cat : allCatalogs) {
            LambdaUpdateWrapper<ZyfxCatalog> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.set(ZyfxCatalog::getSort, cat.getSort()).eq(ZyfxCatalog::getId, cat.getId());
            this.update(updateWrapper);
        }
    }

    /**
     * Reorders the object links of one node (exact code, not the subtree) using the same sortType
     * values as sortCatalog. Types 1 and 2 load the links by ascending sort and types 3 and 4 by
     * descending sort, so "previous in the list" means higher in the display for 1 and 2 and lower
     * for 3 and 4. The links are renumbered, ascending 1..n or descending n..1, and the target
     * swaps sort values with its list predecessor (types 2 and 3) or with the list head (types 1
     * and 4).
     */
    @Override
    public void sortData(String id, int sortType, String dataId) {
        ZyfxCatalog catalog = this.getById(id);
        if (catalog == null) {
            return;
        }
        //1-置顶, 2-上移, 3-下移, 4-沉底
        boolean isUp = sortType == 1 || sortType == 2;
        boolean idDn = sortType == 3 || sortType == 4;
        if (!isUp && !idDn) {
            return;
        }
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getCatalogcode, catalog.getCode());
        if (isUp) {
            queryWrapper.orderByAsc(ZyfxCatalogObject::getSort);
        } else {
            queryWrapper.orderByDesc(ZyfxCatalogObject::getSort);
        }


        List<ZyfxCatalogObject> sortCatalogs = zyfxCatalogObjectMapper.selectList(queryWrapper);
        if (null == sortCatalogs) {
            return;
        }
        ZyfxCatalogObject catalogObject = sortCatalogs.stream().filter(f -> f.getObjectid().equals(dataId)).findFirst().orElse(null);

        int index = sortCatalogs.indexOf(catalogObject);
        // The target is not moved when it is not found (index -1) or already heads the chosen
        // order (index 0).
        if (index <= 0) {
            return;
        }

        //从1或者size开始重新编排序号
        int size = sortCatalogs.size();
        // Example: ascending links A, B, C, D are renumbered 1 to 4; sortType 1 on C (index 2)
        // swaps it with the head A, giving C=1, B=2, A=3, D=4, so the top move is a swap with the
        // first link rather than a shift.
        int icount = isUp ? 1 : size;
        for (ZyfxCatalogObject sortCatalog : sortCatalogs) {
            sortCatalog.setSort(icount);
            if (isUp) {
                icount += 1;
            } else {
                icount -= 1;
            }
        }

        //获取与之交换的索引
        int exchangeIndex = 0;
        if (sortType == 2 || sortType == 3) {
            // 上移或下移时与相邻项交换，否则与首项交换
            exchangeIndex = index - 1;
        }
        //与之交换
        ZyfxCatalogObject exchangeCatalog = sortCatalogs.get(exchangeIndex);
        ZyfxCatalogObject sortCatalog = sortCatalogs.get(index);
        int exchangeSort = exchangeCatalog.getSort();
        exchangeCatalog.setSort(sortCatalog.getSort());
        sortCatalog.setSort(exchangeSort);
        // All links of the node are written back with their new sort values, one update per link,
        // clearing the wrapper each time.
        LambdaUpdateWrapper<ZyfxCatalogObject> updateWrapper = Wrappers.lambdaUpdate();
        for (ZyfxCatalogObject sortCatalg : sortCatalogs) {
            updateWrapper.clear();
            updateWrapper.set(ZyfxCatalogObject::getSort, sortCatalg.getSort())
                    .eq(ZyfxCatalogObject::getId, sortCatalg.getId());
            zyfxCatalogObjectMapper.update(null, updateWrapper);
        }
    }

    /**
     * Returns the largest code among the siblings with this pid in the scheme, or "" when there
     * are none. The SQL MAX compares strings, which matches numeric order while the suffixes have
     * the same number of digits (10000 to 99999).
     */
    private String queryMaxNodeCode(String pid, String schemeId) {
        String aliasname = "maxcode";
        MPJLambdaWrapper<ZyfxCatalog> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.selectMax(ZyfxCatalog::getCode, aliasname)
                .eq(ZyfxCatalog::getPid, pid)
                .eq(ZyfxCatalog::getSchemeid, schemeId);
        Map<String, Object> mapResult = this.getMap(queryWrapper);
        String maxNodeCode = "";
        if (mapResult != null) {
            if (mapResult.containsKey(aliasname)) {
                maxNodeCode = mapResult.get(aliasname) == null ? "" : mapResult.get(aliasname).toString();
            }
        }
        return maxNodeCode;
    }

    /**
     * Returns the largest sort among the siblings with this pid in the scheme, or 0 when there are
     * none, so saveCatalogNode gives the first child sort 1.
     */
    private long queryMaxSort(String pid, String schemeId) {
        String aliasname = "maxsort";
        MPJLambdaWrapper<ZyfxCatalog> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.selectMax(ZyfxCatalog::getSort, aliasname)
                .eq(ZyfxCatalog::getPid, pid)
                .eq(ZyfxCatalog::getSchemeid, schemeId);
        Map<String, Object> mapResult = this.getMap(queryWrapper);
        long maxSort = 0;
        if (mapResult != null) {
            if (mapResult.containsKey(aliasname)) {
                maxSort = mapResult.get(aliasname) == null ? 0L : ((Number) mapResult.get(aliasname)).longValue();
            }
        }
        return maxSort;
    }

    /**
     * Maps each AppCatalog's name to the mapper's export result for that catalog's id; if two
     * catalogs share a name, the later one in the list overwrites the earlier entry.
     */
    @Override
    public Map<String, Object> appCatalogExport() {
        List<AppCatalog> appCatalogList = appCatalogDao.selectAll();
        Map<String, Object> results = new HashMap<>();
        for (AppCatalog appcatalog : appCatalogList) {
            results.put(appcatalog.getName(),this.getBaseMapper().appCatalogExport(appcatalog.getId()));
        }
        return results;
    }
}
