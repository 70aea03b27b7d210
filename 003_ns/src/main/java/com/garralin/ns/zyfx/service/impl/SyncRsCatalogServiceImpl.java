/*
 * Copies a catalog tree, from either the resource catalog or the application catalog, into the
 * cataloguing tables under one catalog scheme. Each public entry method loads the scheme, fetches
 * the source tree and passes the root's children to a recursive walk. The walk creates missing
 * directory rows and, depending on groupType, upserts dataset or service-set objects together with
 * their ZyfxObject metadata. It then registers each object under its parent directory, whose id is
 * built as schemeKey + "-" + source node id. The class carries @Transactional, so each public call
 * runs inside a Spring transaction.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.adf.dms.catalog.dto.CatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.catalog.service.ResCatalogNodeService;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.dataset.ServiceDatasetDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.mapper.ZyfxDatasetMapper;
import com.garralin.ns.zyfx.mapper.ZyfxServicesetMapper;
import com.garralin.ns.zyfx.service.SyncRsCatalogService;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;
import com.garralin.ns.zyfx.service.ZyfxCatalogService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SyncRsCatalogServiceImpl implements SyncRsCatalogService {
    @Resource
    AppCatalogNodeService appCatalogNodeService;
    @Autowired
    ZyfxCatalogService zyfxCatalogService;
    @Autowired
    ZyfxCatalogSchemeService zyfxCatalogSchemeService;
    @Autowired
    ZyfxDatasetMapper zyfxDatasetMapper;
    @Autowired
    ZyfxObjectService zyfxObjectService;
    @Autowired
    ZyfxServicesetMapper zyfxServicesetMapper;
    @Autowired
    ResCatalogNodeService resCatalogNodeService;
    /**
     * Used only when syncing a service set, to load the service detail: URLs, data source key,
     * render extent and style.
     */
    @Resource
    private DataSourceService dataSourceService;

    /**
     * The catalogId argument is not used here: the resource tree is requested with null for its
     * first three arguments and false for both flags. A missing scheme stops the call with
     * BizException before any tree is read. Only the root's children are walked, so the root
     * itself never becomes a directory row.
     */
    @Override
    public void syncRscatalog(String catalogId, String schemeId,Integer groupType) throws Exception {
        String datasetTypes=null;
        ZyfxCatalogScheme catalogScheme=zyfxCatalogSchemeService.getById(schemeId);
        if(catalogScheme==null){
            throw new BizException("目录方案不存在");
        }
        ResCatalogNodeDTO resCatalogNodeDTO=resCatalogNodeService.getCatalogTree(null,null,datasetTypes,false,false);
        List<ResCatalogNodeDTO> appCatalogNodeDTOS= resCatalogNodeDTO.getChildren();
        // The scheme key, not the scheme id, prefixes every directory id built during the walk;
        // the scheme id is only stored on each directory row.
        syncRsCatalog2ZyfxCatalog(schemeId,catalogScheme.getKey(),appCatalogNodeDTOS,groupType);
    }

    @Override
    public void syncAppCatalog(String catalogId, String schemeId,Integer groupType) throws Exception {
        String datasetTypes=null;
        ZyfxCatalogScheme catalogScheme=zyfxCatalogSchemeService.getById(schemeId);
        if(catalogScheme==null){
            throw new BizException("目录方案不存在");
        }
        String schemeKey= catalogScheme.getKey();
        // Unlike the resource sync, catalogId is passed through as the first argument, so the
        // application tree is fetched for that catalog.
        AppCatalogNodeDTO appCatalogNodeDTO= appCatalogNodeService.getCatalogTree(catalogId,null,null,datasetTypes,false,false,false);
        List<AppCatalogNodeDTO> appCatalogNodeDTOS= appCatalogNodeDTO.getChildren();
        syncAppCatalog2ZyfxCatalog(schemeId,schemeKey,appCatalogNodeDTOS,groupType);
    }

    /**
     * desc：同步资源目录数据到编目表
     *
     * @param schemeId
     * @param schemeKey
     * @param appCatalogNodeDTOS
     * @param groupType
     */
    private void syncRsCatalog2ZyfxCatalog(String schemeId, String schemeKey, List<ResCatalogNodeDTO> appCatalogNodeDTOS, Integer groupType) throws Exception {

        // Depth-first preorder walk: a node is handled before its children, so a directory row
        // already exists when its children look it up. Node type 0 becomes a directory. Node type
        // 1 is a data node: groupType 1 takes every dataset type except 30, groupType 2 takes only
        // type 30, and any other groupType skips all data nodes while still creating directories.
        // A null groupType fails on the first data node when intValue() is called.
        for (ResCatalogNodeDTO appCatalogNodeDTO : appCatalogNodeDTOS) {
            if(appCatalogNodeDTO.getNodeType()==0){
                //目录
                syncOneZyfxCatalog(schemeId, schemeKey, appCatalogNodeDTO,groupType);
            }

            if(appCatalogNodeDTO.getNodeType()==1){
                // The cast requires every type-1 node in the resource tree to be a
                // ResCatalogDataNodeDTO; any other class throws ClassCastException.
                ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) appCatalogNodeDTO;
                //数据和服务数据
                if(groupType.intValue()==1 && resCatalogDataNodeDTO.getDatasetType()!=30){
                    //数据集类型
                    ZyfxDataset zyfxDataset=syncOneZyfxDataset(resCatalogDataNodeDTO);
                    if(StrUtil.isNotBlank(appCatalogNodeDTO.getFatherId())){
                        // Example: schemeKey "A" and fatherId "12" give "A-12", the same form
                        // syncOneZyfxCatalog uses for directory ids. Registration is skipped when
                        // fatherId is blank or that directory row is absent, for instance when its
                        // save failed and was swallowed.
                        String pCatalogId=schemeKey+"-"+appCatalogNodeDTO.getFatherId();
                        ZyfxCatalog pCatalog=zyfxCatalogService.getById(pCatalogId);
                        if(pCatalog!=null){
                            //注册数据到父目录中
                            zyfxCatalogService.regObjectSets(pCatalogId,zyfxDataset.getId(),groupType);
                        }
                    }
                }else if(groupType.intValue()==2 && resCatalogDataNodeDTO.getDatasetType()==30){
                    //服务类型
                    ZyfxServiceset zyfxDataset=syncOneZyfxServiceset(resCatalogDataNodeDTO);
                    if(StrUtil.isNotBlank(appCatalogNodeDTO.getFatherId())){
                        String pCatalogId=schemeKey+"-"+appCatalogNodeDTO.getFatherId();
                        ZyfxCatalog pCatalog=zyfxCatalogService.getById(pCatalogId);
                        if(pCatalog!=null){
                            //注册数据到父目录中
                            zyfxCatalogService.regObjectSets(pCatalogId,zyfxDataset.getId(),groupType);
                        }
                    }
                }
            }

            // A null child list ends the descent; an empty list simply loops zero times.
            if(appCatalogNodeDTO.getChildren()!=null){
                syncRsCatalog2ZyfxCatalog(schemeId, schemeKey,appCatalogNodeDTO.getChildren(),groupType);
            }
        }
    }

    /**
     * desc：同步应用目录数据到编目表
     *
     * @param schemeId
     * @param schemeKey
     * @param appCatalogNodeDTOS
     * @param groupType
     */
    private void syncAppCatalog2ZyfxCatalog(String schemeId, String schemeKey, List<AppCatalogNodeDTO> appCatalogNodeDTOS, Integer groupType) throws Exception {

        // Same walk and groupType rules as the resource version, applied to application catalog
        // nodes; both versions share the per-node sync methods below.
        for (AppCatalogNodeDTO appCatalogNodeDTO : appCatalogNodeDTOS) {
            if(appCatalogNodeDTO.getNodeType()==0){
                //目录
                syncOneZyfxCatalog(schemeId, schemeKey, appCatalogNodeDTO,groupType);
            }

            if(appCatalogNodeDTO.getNodeType()==1){
                // Every type-1 node in the application tree must be an AppCatalogDataNodeDTO, or
                // the cast throws.
                AppCatalogDataNodeDTO appCatalogDataNodeDTO = (AppCatalogDataNodeDTO) appCatalogNodeDTO;
                //数据和服务数据
                if(groupType.intValue()==1 && appCatalogDataNodeDTO.getDatasetType()!=30){
                    //数据集类型
                    ZyfxDataset zyfxDataset=syncOneZyfxDataset(appCatalogDataNodeDTO);
                    if(StrUtil.isNotBlank(appCatalogNodeDTO.getFatherId())){
                        String pCatalogId=schemeKey+"-"+appCatalogNodeDTO.getFatherId();
                        ZyfxCatalog pCatalog=zyfxCatalogService.getById(pCatalogId);
                        if(pCatalog!=null){
                            //注册数据到父目录中
                            zyfxCatalogService.regObjectSets(pCatalogId,zyfxDataset.getId(),groupType);
                        }
                    }
                }else if(groupType.intValue()==2 && appCatalogDataNodeDTO.getDatasetType()==30){
                    //服务类型
                    ZyfxServiceset zyfxDataset=syncOneZyfxServiceset(appCatalogDataNodeDTO);
                    if(StrUtil.isNotBlank(appCatalogNodeDTO.getFatherId())){
                        String pCatalogId=schemeKey+"-"+appCatalogNodeDTO.getFatherId();
                        ZyfxCatalog pCatalog=zyfxCatalogService.getById(pCatalogId);
                        if(pCatalog!=null){
                            //注册数据到父目录中
                            zyfxCatalogService.regObjectSets(pCatalogId,zyfxDataset.getId(),groupType);
                        }
                    }
                }
            }

            if(appCatalogNodeDTO.getChildren()!=null){
                syncAppCatalog2ZyfxCatalog(schemeId, schemeKey,appCatalogNodeDTO.getChildren(),groupType);
            }
        }
    }

    /**
     * desc：同步一条目录数据
     *
     * @param schemeId
     * @param schemeKey
     * @param catalogNodeDTO
     * @param groupType
     */
    private void syncOneZyfxCatalog(String schemeId, String schemeKey, CatalogNodeDTO catalogNodeDTO,Integer groupType) throws Exception {
        // Example: schemeKey "A" and nodeId "7" give "A-7". An existing row causes an early
        // return, so a renamed or moved source node does not update the stored directory.
        String catalogId = String.format("%s-%s",schemeKey, catalogNodeDTO.getNodeId());
        ZyfxCatalog catalog = zyfxCatalogService.getById(catalogId);
        if (catalog != null) return;
        catalog = new ZyfxCatalog();
        catalog.setId(catalogId);
        catalog.setName(catalogNodeDTO.getNodeName());
        catalog.setOid(catalogNodeDTO.getNodeId());
        // "-1" marks a top-level node and is stored unprefixed as the parent id. A null fatherId
        // throws NullPointerException here.
        if(catalogNodeDTO.getFatherId().equals("-1")){
            catalog.setPid("-1");
        }else{
            catalog.setPid(schemeKey+"-"+catalogNodeDTO.getFatherId());
        }
        catalog.setSchemeid(schemeId);
        catalog.setNodetype(0);
        catalog.setGrouptype(groupType);
        // Save failures are printed and swallowed, so the walk goes on. Data nodes under the
        // missing directory then find no parent and skip registration.
        try {
            zyfxCatalogService.saveCatalogNode(catalog, null, null, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * desc：获取父目录
     *
     * @param schemeKey
     * @param fatherId
     * @return com.garralin.ns.zyfx.domain.ZyfxCatalog
     */
    private ZyfxCatalog queryFatherCatalog(String schemeKey, String fatherId) {
        // A null fatherId or "-1" means the node has no parent directory, so no lookup is made;
        // otherwise the directory is looked up by the same prefixed id.
        if(fatherId==null || fatherId.equals("-1") ){
            return null;
        }
        return zyfxCatalogService.getById(schemeKey+"-"+fatherId);
    }
    /**
     * desc：按编目oid查询编目
     *
     * @param oid
     * @return com.garralin.ns.zyfx.domain.ZyfxCatalog
     */
    private ZyfxCatalog getZyfxCatalogFromOid(String oid) {
        // Matches by source node id across all schemes. The raw " limit 1" suffix keeps getOne to
        // at most one row even when several schemes hold the same oid; which row is returned is
        // not ordered.
        LambdaQueryWrapper<ZyfxCatalog> queryWrapper= Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalog::getOid,oid);
        queryWrapper.last(" limit 1");
        return zyfxCatalogService.getOne(queryWrapper);
    }
    /**
     * desc：同步服务集数据
     *
     * @param catalogNodeDTO
     */
    private ZyfxServiceset syncOneZyfxServiceset(CatalogNodeDTO catalogNodeDTO) throws Exception {
        // An existing service set is found by tableid equal to the source datasetId, so repeated
        // syncs update rather than duplicate. A node of neither data-node type leaves the lookup
        // null.
        ZyfxServiceset zyfxServiceset=null;
        if(catalogNodeDTO instanceof AppCatalogDataNodeDTO){
            zyfxServiceset=finddZyfxServicesetExists(((AppCatalogDataNodeDTO) catalogNodeDTO).getDatasetId());
        }else if(catalogNodeDTO instanceof ResCatalogDataNodeDTO){
            zyfxServiceset=finddZyfxServicesetExists(((ResCatalogDataNodeDTO) catalogNodeDTO).getDatasetId());
        }
        ZyfxObject zyfxObject=null;
        if(zyfxServiceset==null){
            zyfxServiceset=new ZyfxServiceset();
            zyfxObject=new ZyfxObject();
        }else{
            // For an existing set the metadata object is looked up by the set's id; if none is
            // found, a fresh object is filled in rather than failing.
            zyfxObject=zyfxObjectService.findOneNoDelete(zyfxServiceset.getId());
            if(zyfxObject==null){
                zyfxObject=new ZyfxObject();
            }
        }
        // Both timestamps are reset on every sync, including updates.
        zyfxObject.setTbsj(new Date());
        zyfxObject.setFbsj(new Date());
        zyfxObject.setName(catalogNodeDTO.getNodeName());
        // Group type 2 marks the object as a service set, matching the groupType that routes
        // type-30 nodes here.
        zyfxObject.setGrouptype(2);
        zyfxObject.setAlias(catalogNodeDTO.getNodeName());
        zyfxObject.setShortname(catalogNodeDTO.getNodeName());
        zyfxObject.setStatus(1);
        zyfxObject.setAbstractZ(catalogNodeDTO.getDescribe());
        //获取服务数据详情信息
        ServiceDatasetDTO datasetDTO=null;
        if(catalogNodeDTO instanceof AppCatalogDataNodeDTO){
            // The cast to ServiceDatasetDTO relies on callers sending only dataset type 30 here;
            // the detail is fetched without the password.
            datasetDTO=(ServiceDatasetDTO)dataSourceService.getDatasetDetailWithoutPwd(((AppCatalogDataNodeDTO)catalogNodeDTO).getDatasetId());
            AppCatalogDataNodeDTO appCatalogDataNodeDTO=(AppCatalogDataNodeDTO)catalogNodeDTO;
            zyfxServiceset.setTableid(appCatalogDataNodeDTO.getDatasetId());

            //服务集类别，最终为分析服务
            zyfxObject.setLb("mapservice");
            // The second call overrides the first, so the stored category is "analysisservice".
            zyfxObject.setLb("analysisservice");
        }else if(catalogNodeDTO instanceof ResCatalogDataNodeDTO){
            datasetDTO=(ServiceDatasetDTO)dataSourceService.getDatasetDetailWithoutPwd(((ResCatalogDataNodeDTO)catalogNodeDTO).getDatasetId());
            ResCatalogDataNodeDTO resCatalogDataNodeDTO=(ResCatalogDataNodeDTO)catalogNodeDTO;
            zyfxServiceset.setTableid(resCatalogDataNodeDTO.getDatasetId());
            //服务集类别，最终为分析服务
            zyfxObject.setLb("mapservice");
            zyfxObject.setLb("analysisservice");
        }
        zyfxServiceset.setUrl(datasetDTO.getServiceUrl());
        zyfxServiceset.setVirtualUrl(datasetDTO.getServiceUrl());
        // Requires the service detail to carry a data source; its key is stored as the database
        // id.
        zyfxServiceset.setDatabaseid(datasetDTO.getDataSource().getKey());
        DatasetRenderDTO render=datasetDTO.getRender()!=null ? datasetDTO.getRender() :null;
        // The extent is copied only when the detail has a render, so an updated object without one
        // keeps its previous bounds.
        if(render!=null){
            zyfxObject.setXmin(render.getXmin());
            zyfxObject.setYmin(render.getYmin());
            zyfxObject.setXmax(render.getXmax());
            zyfxObject.setYmax(render.getYmax());
        }
        // fastjson's toJSONString drops null values by default, so "serviceName" is absent from
        // the stored JSON when there is no render.
        JSONObject inputparams=new JSONObject();
        inputparams.put("defaultstyle", datasetDTO.getStyleId());
        inputparams.put("serviceName", render!=null ? render.getServiceName() : null);
        inputparams.put("server", datasetDTO.getMapServerUrl());
        inputparams.put("urls", datasetDTO.getServiceCapabilities());

        zyfxServiceset.setInputparams(inputparams.toJSONString());
        zyfxObject.setKeyword(catalogNodeDTO.getNodeName());
        // This replaces the description set earlier, so the stored abstract is the node name.
        zyfxObject.setAbstractZ(catalogNodeDTO.getNodeName());
        // Fixed metadata values applied to every synced service set; the dataset path applies the
        // same ones.
        zyfxObject.setHqfs("线上获取");
        zyfxObject.setGxlx(2);
        zyfxObject.setFgfw(3);
        zyfxObject.setAqjb("3");
        zyfxObject.setKflx(2);
        zyfxObject.setLylx("平台自有");
        zyfxObject.setStatus(1);
        // The caller reads getId() from the returned set to register it under its parent, so the
        // id must be populated once this save returns.
        zyfxObjectService.saveOneServiceSet(zyfxObject,zyfxServiceset,null);
        return zyfxServiceset;
    }

    /**
     * desc：同步数据集数据
     *
     * @param catalogNodeDTO
     */
    private ZyfxDataset syncOneZyfxDataset(CatalogNodeDTO catalogNodeDTO) throws Exception {
        // An existing dataset is found by dataid equal to the source datasetId; with no match, a
        // new dataset and object are built.
        ZyfxDataset zyfxDataset=null;
        if(catalogNodeDTO instanceof AppCatalogDataNodeDTO){
            AppCatalogDataNodeDTO appCatalogDataNodeDTO=(AppCatalogDataNodeDTO)catalogNodeDTO;
            zyfxDataset=finddZyfxDatasetExists(appCatalogDataNodeDTO.getDatasetId());
        }else if(catalogNodeDTO instanceof ResCatalogDataNodeDTO){
            ResCatalogDataNodeDTO resCatalogDataNodeDTO=(ResCatalogDataNodeDTO)catalogNodeDTO;
             zyfxDataset=finddZyfxDatasetExists(resCatalogDataNodeDTO.getDatasetId());
        }
        ZyfxObject zyfxObject=null;
        if(zyfxDataset==null){
            zyfxDataset=new ZyfxDataset();
            zyfxObject=new ZyfxObject();
        }else{
            // The metadata object is looked up by the dataset's id; when none exists, a fresh
            // object is used.
            zyfxObject=zyfxObjectService.findOneNoDelete(zyfxDataset.getId());
            if(zyfxObject==null){
                zyfxObject=new ZyfxObject();
            }
        }
        zyfxObject.setTbsj(new Date());
        zyfxObject.setFbsj(new Date());
        zyfxObject.setName(catalogNodeDTO.getNodeName());
        // Group type 1 marks the object as a dataset, matching the groupType that routes non-30
        // types here.
        zyfxObject.setGrouptype(1);
        zyfxObject.setAlias(catalogNodeDTO.getNodeName());
        zyfxObject.setShortname(catalogNodeDTO.getNodeName());
        zyfxObject.setStatus(1);
        zyfxObject.setAbstractZ(catalogNodeDTO.getDescribe());
        // Only the dataset path records the source node id as the object's oid; the service path
        // leaves it untouched.
        zyfxObject.setOid(catalogNodeDTO.getNodeId());
        if(catalogNodeDTO instanceof AppCatalogDataNodeDTO){
            AppCatalogDataNodeDTO appCatalogDataNodeDTO=(AppCatalogDataNodeDTO)catalogNodeDTO;
            zyfxDataset.setDataid(appCatalogDataNodeDTO.getDatasetId());
            // The format name comes from the enum constant that matches the node's numeric dataset
            // type.
            zyfxObject.setGs(DatasetTypeEnum.getByValue(appCatalogDataNodeDTO.getDatasetType()).name());
            zyfxObject.setVersion(appCatalogDataNodeDTO.getNodePhase());
            // Unlike the service path, the extent comes from the catalog node itself and only when
            // getHasRender() is true; otherwise existing bounds are kept.
            DatasetRenderDTO render=appCatalogDataNodeDTO.getHasRender() ? appCatalogDataNodeDTO.getRender() :null;
            if(render!=null){
                zyfxObject.setXmin(render.getXmin());
               zyfxObject.setYmin(render.getYmin());
               zyfxObject.setXmax(render.getXmax());
               zyfxObject.setYmax(render.getYmax());
            }
        }else if(catalogNodeDTO instanceof ResCatalogDataNodeDTO){
            ResCatalogDataNodeDTO resCatalogDataNodeDTO=(ResCatalogDataNodeDTO)catalogNodeDTO;
            zyfxDataset.setDataid(resCatalogDataNodeDTO.getDatasetId());
            zyfxObject.setGs(DatasetTypeEnum.getByValue(resCatalogDataNodeDTO.getDatasetType()).name());
            zyfxObject.setVersion(resCatalogDataNodeDTO.getNodePhase());
            DatasetRenderDTO render=resCatalogDataNodeDTO.getHasRender()?resCatalogDataNodeDTO.getRender():null;
            if(render!=null){
                zyfxObject.setXmin(render.getXmin());
                zyfxObject.setYmin(render.getYmin());
                zyfxObject.setXmax(render.getXmax());
                zyfxObject.setYmax(render.getYmax());

            }
        }

        zyfxObject.setKeyword(catalogNodeDTO.getNodeName());
        // As on the service path, the node name replaces the description as the abstract.
        zyfxObject.setAbstractZ(catalogNodeDTO.getNodeName());
        zyfxObject.setHqfs("线上获取");
        zyfxObject.setGxlx(2);
        zyfxObject.setFgfw(3);
        zyfxObject.setAqjb("3");
        zyfxObject.setKflx(2);
        zyfxObject.setLb("dbtalbe");
        zyfxObject.setLylx("平台自有");
        zyfxObject.setStatus(1);
        // The returned dataset's id is used by the caller for parent registration, so it must be
        // set by the time this save returns.
        zyfxObjectService.saveOneDataSet(zyfxObject,zyfxDataset,null);
        return zyfxDataset;
    }

    /**
     * desc：数据集数据是否存在
     *
     * @param oid
     * @return com.garralin.ns.zyfx.domain.ZyfxDataset
     */
    private ZyfxDataset finddZyfxDatasetExists(String oid) {
        // Returns null when no dataset carries this source id, which the caller treats as "create
        // new". " limit 1" keeps selectOne to a single row if duplicates exist.
        LambdaQueryWrapper<ZyfxDataset> queryWrapper= Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxDataset::getDataid,oid);
        queryWrapper.last(" limit 1");
        return zyfxDatasetMapper.selectOne(queryWrapper);
    }

    /**
     * desc：服务数据是否存在
     *
     * @param oid
     * @return com.garralin.ns.zyfx.domain.ZyfxServiceset
     */
    private ZyfxServiceset finddZyfxServicesetExists(String oid) {
        // Same pattern for service sets, matched on tableid, where the sync stores the source
        // datasetId.
        LambdaQueryWrapper<ZyfxServiceset> queryWrapper= Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxServiceset::getTableid,oid);
        queryWrapper.last(" limit 1");
        return zyfxServicesetMapper.selectOne(queryWrapper);
    }
}
