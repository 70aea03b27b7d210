/*
 * Manages a tree of service catalog nodes and the links between those nodes and registered
 * services. Each node has a parent id, with "-1" for the root, and a node code made by appending a
 * four-digit segment to its parent's code, so a prefix match on codes selects a node and all its
 * descendants. saveCatalogNode assigns the code and sort order on insert, and queryTree counts
 * services per node by that prefix before folding the flat list into a tree. The registration
 * methods first save a service through ShareServiceService and then link it to a node through
 * ShareCatalogServiceService.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareCatalogService;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalogNode;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceCatalogNodeMapper;
import com.garralin.ns.share4.service.servicecenter.ShareCatalogServiceService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceCatalogNodeService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ShareServiceCatalogNodeServiceImpl extends ServiceImpl<ShareServiceCatalogNodeMapper,ShareServiceCatalogNode>
        implements ShareServiceCatalogNodeService {

    /**
     * Tree-building keys: nodes are linked through their pid field, ordered by createTime and
     * identified by id.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid").setWeightKey("createTime").setIdKey("id");

    @Autowired
    ShareServiceService shareServiceService;

    @Autowired
    ShareCatalogServiceService shareCatalogServiceService;

    /**
     * Loads the nodes that match the filter and sort, gives each a service count, then builds the
     * tree under root parent "-1".
     */
    @Override
    public List<ShareServiceCatalogNode> queryTree(String filterParam, String sortParam) throws Exception {
        MyQueryMapperUtil<ShareServiceCatalogNode> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,sortParam,ShareServiceCatalogNode.class);

        List<ShareServiceCatalogNode> catalogNodes = this.list(queryWrapper);

        for (ShareServiceCatalogNode node : catalogNodes) {
            MPJLambdaWrapper<ShareCatalogService> wrapper = new MPJLambdaWrapper<>();
            // likeRight is a prefix match, so the count for a node coded "1000" also includes
            // links stored under "10001000" and deeper descendants.
            wrapper.likeRight(ShareCatalogService::getNodecode, node.getNodecode());
            wrapper.leftJoin(ShareService.class, ShareService::getId, ShareCatalogService::getServiceid);
            // Only links whose joined service row has isDel 0 are counted.
            wrapper.eq(ShareService::getIsDel, 0);
            node.setServiceCount(shareCatalogServiceService.count(wrapper));
        }

        return BaseTreeUtil.listToTree(catalogNodes,treeNodeConfig,"-1");
    }

    /**
     * Only leaf nodes can be deleted; if any node has this id as its pid, an exception is thrown
     * and nothing is removed.
     */
    @Override
    public void deleteNode(String id) throws Exception {
        LambdaQueryWrapper<ShareServiceCatalogNode> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareServiceCatalogNode::getPid,id);
        long icount = this.count(queryWrapper);
        if(icount >0){
            throw new Exception("存在子节点，不能删除");
        }
        this.removeById(id);
    }

    /**
     * Changes only the name and skips the sibling-uniqueness check that saveCatalogNode applies.
     */
    @Override
    public void updateName(String id, String name) {
        LambdaUpdateWrapper<ShareServiceCatalogNode> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ShareServiceCatalogNode::getName,name);
        updateWrapper.eq(ShareServiceCatalogNode::getId,id);
        this.update(updateWrapper);
    }

    @Override
    public void saveCatalogNode(ShareServiceCatalogNode catalogNode) throws Exception {
        String pid = catalogNode.getPid();
        // An empty parent id puts the node at the root, both for the duplicate check and for code
        // generation.
        if(StrUtil.isEmpty(pid)){
            pid = "-1";
            catalogNode.setPid("-1");
        }

        // A non-empty id means update; otherwise the node is inserted.
        boolean isUpdate = StrUtil.isNotEmpty(catalogNode.getId());

        LambdaQueryWrapper<ShareServiceCatalogNode> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareServiceCatalogNode::getName,catalogNode.getName());
        queryWrapper.eq(ShareServiceCatalogNode::getPid,catalogNode.getPid());
        // On update the node itself is excluded, so keeping its own name does not count as a
        // duplicate.
        if(isUpdate){
            queryWrapper.ne(ShareServiceCatalogNode::getId,catalogNode.getId());
        }
        long icount = this.count(queryWrapper);
        if(icount >0){
            throw new Exception("同一级别下目录或节点名称不能重复");
        }

        if(isUpdate){
            // Only name and desc are copied onto the stored row, so the parent, code and sort
            // order of an existing node are left unchanged here.
            ShareServiceCatalogNode updateCatalog =  this.getById(catalogNode.getId());
            updateCatalog.setName(catalogNode.getName());
            updateCatalog.setDesc(catalogNode.getDesc());
            this.saveOrUpdate(updateCatalog);
        }
        else{
            String maxNodeCode = this.getBaseMapper().queryMaxNodeCode(pid);
            String nodeCode=null;
            if(StrUtil.isNotEmpty(maxNodeCode)){
                String pNodeCode = "";
                // The new code increments the last four digits of the code returned for this
                // parent. For example, "10001003" gives addCode "1003" and pNodeCode "1000", so
                // the result is "10001004", while a root-level "1002" has no prefix and becomes
                // "1003".
                int start = maxNodeCode.length()-4;
                String addCode = maxNodeCode.substring(start);
                if(maxNodeCode.length()>4){
                    pNodeCode = maxNodeCode.substring(0,start);
                }
                int iCode = Integer.parseInt(addCode);
                nodeCode = String.format("%s%d",pNodeCode,iCode+1);
            }
            else {
                // With no existing code, a root child gets "1000", and the first child of a node
                // coded "1000" gets "10001000".
                if("-1".equals(pid)) {
                    nodeCode = "1000";
                }
                else{
                    ShareServiceCatalogNode pCatalogNode = this.getById(pid);
                    nodeCode = String.format("%s%d",pCatalogNode.getNodecode(),1000);
                }
            }
            catalogNode.setNodecode(nodeCode);

            // Sort order continues after the returned maximum, or starts at 1 when none is
            // returned.
            Integer maxOrder = this.getBaseMapper().queryMaxOrder(pid);
            int order=1;
            if(maxOrder!=null) {
                order = maxOrder  + 1;
            }
            catalogNode.setSort(order);
            this.saveOrUpdate(catalogNode);
        }
    }

    /**
     * Rejects a service whose oid is already registered, saves it according to its groupId, then
     * links it to the catalog node.
     */
    @Override
    public void regServer(String nodeId,ShareService shareService) throws Exception {
        String oid = shareService.getOid();

        if(shareServiceService.existsByOid(oid)){
            throw new RuntimeException("服务已经注册！");
        }

        // groupId 1 saves a data service, 2 an analysis service and 3 an app service. Any other
        // value is rejected.
        if(shareService.getGroupId().shortValue() == 1){
            //数据服务注册接口
            shareServiceService.saveShareDataService(shareService,new ShareDataservice(),null);
        }
        else if(shareService.getGroupId().shortValue() == 2){
            //分析服务注册接口
            shareServiceService.saveShareAnalyService(shareService,new ShareAnalysisservice(),null);
        }
        else if(shareService.getGroupId().shortValue() == 3){
            //应用服务注册接口
            shareServiceService.saveShareAppService(shareService,new ShareAppservice(),null,null);
        }
        else{
            throw new RuntimeException("不支持的服务类型！");
        }

        // If nodeId matches no node, the service stays saved but is not linked to any catalog
        // node.
        ShareServiceCatalogNode catalogNode =  this.getById(nodeId);
        if(catalogNode==null){
            return;
        }

        // The link stores the node's code, which is the value queryTree's prefix count matches
        // against.
        shareCatalogServiceService.saveIfNotExists(nodeId,shareService.getId(),catalogNode.getNodecode());
    }

    @Override
    public void regServerBatch(String serverJson) throws Exception {
        // Each array element supplies both the nodeId and the ShareService fields from the same
        // JSON object.
        JSONArray jsonArray = JSONArray.parseArray(serverJson);
        for (int i=0;i<jsonArray.size();i++)  {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String nodeId = jsonObject.getString("nodeId");
            ShareService shareService = jsonObject.toJavaObject(ShareService.class);

            // regServer is called on this instance, so each registration runs inside the batch
            // call's transaction. A duplicate or unsupported entry throws a RuntimeException,
            // which rolls back the entries already registered in this call.
            this.regServer(nodeId,shareService);
        }
    }

    /**
     * serviceIds is a comma-separated list. Each id is unlinked from the node and, when isDel is
     * true, is also deleted through ShareServiceService.
     */
    @Override
    public void unRegServers(String nodeId, String serviceIds,boolean isDel) {
        String[] srvIdArry = serviceIds.split(",");
        for(String svrId:srvIdArry){
            shareCatalogServiceService.remove(nodeId,svrId);
            if(isDel) {
                shareServiceService.deleteService(svrId);
            }
        }
    }

    /**
     * Unlike regServer, this method runs no duplicate oid check. The app service is saved together
     * with its logo and detail streams, then linked to the node if the node exists.
     */
    @Override
    public void regAppServer(String nodeId, ShareService shareService, ShareAppservice appService,InputStream inputLogo,InputStream inputDetail) throws Exception {
        shareServiceService.saveShareAppService(shareService, appService,inputLogo,inputDetail);
        ShareServiceCatalogNode catalogNode =  this.getById(nodeId);
        if(catalogNode==null){
            return;
        }

        shareCatalogServiceService.saveIfNotExists(nodeId,shareService.getId(),catalogNode.getNodecode());
    }
}
