/*
 * Manages the nodes of service catalogs: folder and data nodes kept in one table and linked by a
 * parent id, with first-level folders under parent "-1". Reads filter nodes by catalog and type,
 * and optionally by node ids granted to the caller's roles, which are resolved from the request's
 * access token. They then build Hutool trees keyed on pid and weighted by sort, and can roll
 * dataCount up from children to parents. Writes add one or more sibling nodes with consecutive
 * sort values, move a node among its siblings by rewriting sort values, and delete through the
 * mapper. Statistics methods build a two-level RestStatInfo summary of folders and their counts.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.share.constant.EnumCatalogNodeType;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.entity.RestServiceCatalogNode;
import com.garralin.ns.share.entity.RestServiceCatalogRole;
import com.garralin.ns.share.mapper.RestServiceCatalogNodeMapper;
import com.garralin.ns.share.service.IRestServiceCatalogNodeService;
import com.garralin.ns.share.service.IRestServiceCatalogService;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @description: 服务编目节点表
 **/
@Service
public class RestServiceCatalogNodeServiceImpl extends ServiceImpl<RestServiceCatalogNodeMapper, RestServiceCatalogNode> implements IRestServiceCatalogNodeService {
    /**
     * Used by getStatInfo to list every catalog of a type when no catalog id is given.
     */
    @Resource
    private IRestServiceCatalogService iRestServiceCatalogService;

    /**
     * Turns the access token into the user's roles and menu list, which getRoleCatalogNode uses to
     * decide whether node filtering applies.
     */
    @Resource
    private ITokenService iTokenService;

    /**
     * Role grant records; each grant's selectId holds a comma-separated list of node ids visible
     * to that role.
     */
    @Resource
    private RestServiceCatalogRoleService catalogRoleService;

    @Override
    public Boolean checkNameExist(String catalogId, String pid, String name) {
        // All three columns must match exactly, so the same name under another parent or in
        // another catalog does not count as a clash.
        QueryWrapper<RestServiceCatalogNode> groupQueryWrapper = new QueryWrapper<>();
        groupQueryWrapper.lambda().eq(RestServiceCatalogNode::getPid, pid).eq(RestServiceCatalogNode::getName, name).eq(RestServiceCatalogNode::getCatalogId, catalogId);
        long count = count(groupQueryWrapper);
        return count > 0;
    }

    @Override
    public List<Tree<String>> getAllNodes(String catalogId,Integer  nodeType) throws Exception {
        // Passes roleType "0", so the single-catalog form always asks getRoleCatalogNode for a
        // role-based node list.
        List<String> catalogIds=new ArrayList<>();
        catalogIds.add(catalogId);
        return getAllNodes(catalogIds,nodeType,"0");
    }

    @Override
    public List<Tree<String>> getAllNodes(List<String> catalogIds,Integer nodeType, String roleType) throws Exception {
        // Null or empty catalogIds return an empty list before any token lookup or query.
        if(ObjectUtil.isEmpty(catalogIds)){
            return new ArrayList<>();
        }
        QueryWrapper<RestServiceCatalogNode> restServiceCatalogNodeQueryWrapper = new QueryWrapper<>();
        restServiceCatalogNodeQueryWrapper.lambda().in(RestServiceCatalogNode::getCatalogId, catalogIds);
        if(ObjectUtil.isNotEmpty(nodeType)){
            restServiceCatalogNodeQueryWrapper.lambda().eq(RestServiceCatalogNode::getType, nodeType);
        }
        //根据用户角色获取节点
        List<String> roleList="0".equals(roleType)?getRoleCatalogNode(catalogIds):null;

        // Runs one mapper query per catalog id and concatenates the results. Each query gets the
        // same role-derived id list, or null when roleType is not "0" or getRoleCatalogNode found
        // no restriction.
        List<RestServiceCatalogNode> restServiceCatalogNodeList = new ArrayList<>();
        for (String id : catalogIds) {
            restServiceCatalogNodeList.addAll(baseMapper.getNodeListAll(id,nodeType,roleList));
        }
        //构建树
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        // These keys match RestServiceCatalogNode properties: pid links a child to its parent, and
        // sort is the weight that orders siblings.
        treeNodeConfig.setParentIdKey("pid");
        treeNodeConfig.setWeightKey("sort");
        treeNodeConfig.setIdKey("id");
        List<Tree<String>> trees = BaseTreeUtil.listBuildTree(restServiceCatalogNodeList, RestServiceCatalogNode.class, treeNodeConfig);
        // Only when a node type is given are dataCount values summed up the tree. getCounts
        // mutates the same tree objects and returns the same list under "list".
        if(nodeType!=null){
            Map map = getCounts(trees);
            return (List<Tree<String>>) map.get("list");
        }
        return trees;
    }

    /**
     * 根据角色获取编目节点
     * @param dataCatalogId
     * @return
     * @throws Exception
     */
    private List<String> getRoleCatalogNode(List<String> dataCatalogId) throws Exception {
        // Reads headers from the HTTP request bound to the current thread through Spring's
        // RequestContextHolder, so this needs an active web request.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        String token = request.getHeader("access_token");
        // Without an access_token header, null is returned, meaning no role restriction.
        if(token==null){
            return null;
        }
        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        List<String> roleIds = roleList.stream().map(m -> m.getId()).collect(Collectors.toList());
        String systemId = request.getHeader("system_id");
        // Holding the role with id "1" is one of the two conditions that lift the restriction
        // below.
        List<String> rootRole = roleIds.stream().filter(f -> "1".equals(f)).collect(Collectors.toList());
        // Because && binds tighter than ||, this reads as (system_id present and a non-empty menu
        // list for (token, 2)) or the user holds role "1". Either way null is returned and nodes
        // are not filtered.
        if (StringUtils.isNotBlank(systemId) && !iTokenService.queryUserMenuListByTokenAndSystem(token, 2).isEmpty() || rootRole.size() == 1) {
            return null;
        }
        // Only grants with isRole = 1 are fetched, for any of the user's roles, limited to the
        // requested catalogs.
        List<RestServiceCatalogRole> catalogRoles = catalogRoleService.list(Wrappers.lambdaQuery(RestServiceCatalogRole.class)
                .eq(RestServiceCatalogRole::getIsRole, 1)
                .in(CatalogRoleInfo::getRoleId, roleIds)
                .in(CatalogRoleInfo::getCatalogId, dataCatalogId));
        // Grants are merged as a set union, e.g. "a,b" and "b,c" give {a, b, c}. With no matching
        // grants the result is an empty list rather than null, which keeps it distinct from the
        // unrestricted case.
        HashSet<String> selectSet = new HashSet<>();
        for (RestServiceCatalogRole catalogRole : catalogRoles) {
            String selectId = catalogRole.getSelectId();
            HashSet<String> set = new HashSet<>(Arrays.asList(selectId.split(",")));
            selectSet.addAll(set);
        }
        return selectSet.stream().collect(Collectors.toList());
    }

    /**
     * Works post-order. Each node with children first totals its subtree recursively, then stores
     * its own dataCount (0 if absent) plus that total. Example: a parent with dataCount 2 and leaf
     * children 3 and 4 becomes 9. The returned "counts" is the sum over this level, after roll-up,
     * and "list" is the same list passed in.
     */
    private Map getCounts(List<Tree<String>> trees) {
        Map map = new HashMap();
        Integer sum = 0;
        for (Tree<String> tree : trees) {
            Integer count = 0;
            if (tree.getChildren() != null) {
                count = tree.get("dataCount") == null ? 0 : (Integer) tree.get("dataCount");
                Map children = getCounts(tree.getChildren());
                tree.put("dataCount", count + (Integer) children.get("counts"));
                tree.setChildren((List<Tree<String>>) children.get("list"));
            }
            sum += (Integer) tree.get("dataCount");
        }
        map.put("counts", sum);
        map.put("list", trees);
        return map;
    }


    @Override
    public List<RestServiceCatalogNode> getChildrenNodes(String pid) {
        QueryWrapper<RestServiceCatalogNode> restServiceCatalogNodeQueryWrapper = new QueryWrapper<>();
        restServiceCatalogNodeQueryWrapper.lambda().eq(RestServiceCatalogNode::getPid, pid);
        return list(restServiceCatalogNodeQueryWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean add(RestServiceCatalogNode restServiceCatalogNode) throws Exception {
        // The name may hold several comma-separated names. Each becomes a separate sibling copied
        // from the input, e.g. "A,B" creates two nodes.
        String[] nameList = restServiceCatalogNode.getName().split(",");
        QueryWrapper<RestServiceCatalogNode> restServiceCatalogNodeQueryWrapper = new QueryWrapper<>();
        // Descending sort with the raw "limit 1" suffix fetches the sibling with the highest sort
        // under the same catalog and parent.
        restServiceCatalogNodeQueryWrapper.lambda()
                .eq(RestServiceCatalogNode::getCatalogId,restServiceCatalogNode.getCatalogId())
                .eq(RestServiceCatalogNode::getPid,restServiceCatalogNode.getPid())
                .orderByDesc(RestServiceCatalogNode::getSort)
                .last("limit 1");
        RestServiceCatalogNode serviceCatalogNode = getOne(restServiceCatalogNodeQueryWrapper);
        // New nodes are appended after the current maximum. With max sort 4, "A,B" gives A sort 5
        // and B sort 6, and with no siblings numbering starts at 0.
        Integer sort = 0;
        if(ObjectUtil.isNotNull(serviceCatalogNode)){
            sort = serviceCatalogNode.getSort() + 1;
        }
        for (int i = 0; i < nameList.length; i++) {
            RestServiceCatalogNode temp = new RestServiceCatalogNode();
            BeanUtil.copyProperties(restServiceCatalogNode, temp);
            temp.setName(nameList[i]);
            // For data nodes, serviceId is split on commas and matched to names by position, so
            // the i-th name gets the i-th service id.
            if (restServiceCatalogNode.getType() == EnumCatalogNodeType.DataNode.value) {
                temp.setServiceId(restServiceCatalogNode.getServiceId().split(",")[i]);
            }
            temp.setSort(sort);
            // The method runs in a transaction rolled back on any Exception, so a failure on a
            // later name also undoes earlier saves in the same call.
            save (temp);
            sort +=1;
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean update(RestServiceCatalogNode restServiceCatalogNode) throws Exception {
        return updateById(restServiceCatalogNode);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteById(String id) throws Exception {
        // Deletion is left entirely to the mapper's deleteChildrenById, and the method returns
        // true whenever it does not throw.
        baseMapper.deleteChildrenById(id);
        return true;
    }

    @Override
    public RestStatInfo getStatInfo(int type, String catalogId) {
        // The root entry "总数" gets one child per first-level folder, and each of those gets one
        // child per second-level folder.
        RestStatInfo restStatInfo = RestStatInfo.builder()
                .name("总数")
                .count(0)
                .children(new ArrayList<RestStatInfo>())
                .build();

        // This object is reused as a mutable query template for each second-level lookup.
        RestServiceCatalogNode restServiceCatalogNode = RestServiceCatalogNode.builder().catalogId(catalogId).type(EnumCatalogNodeType.Folder.value).build();
        restServiceCatalogNode.setPid("-1");
        List<RestServiceCatalogNode> firstLevelNodeList = new ArrayList<>();
        List<String> catalogIds;
        // A blank catalogId means all catalogs of the given type; otherwise only that catalog.
        if(StringUtils.isBlank(catalogId)){
            //获取某种类型的所有编目
            List<RestServiceCatalog> list = iRestServiceCatalogService.listByType(type);
            catalogIds = list.stream().map(m->m.getId()).collect(Collectors.toList());
        }else{
            catalogIds = Arrays.asList(catalogId);
        }
        // With no catalogs, the root is returned with count 0 and no children.
        if (catalogIds.isEmpty()) {
            return restStatInfo;
        }
        LambdaQueryWrapper<RestServiceCatalogNode> wrapper = Wrappers.lambdaQuery();
        // First-level folders are Folder-type nodes whose pid is "-1" in any of the chosen
        // catalogs.
        wrapper.eq(RestServiceCatalogNode::getPid,"-1").eq(RestServiceCatalogNode::getType,EnumCatalogNodeType.Folder.value).in(RestServiceCatalogNode::getCatalogId,catalogIds);
        firstLevelNodeList = list(wrapper);


        if(!firstLevelNodeList.isEmpty()){
            Integer count=Integer.valueOf(0);
            //判断一级目录下有没有二级目录
            for (RestServiceCatalogNode firstNode:firstLevelNodeList){
                Integer counts = Integer.valueOf(0);
                restServiceCatalogNode.setId(firstNode.getId());
                restServiceCatalogNode.setPid(null);
                restServiceCatalogNode.setType(EnumCatalogNodeType.DataNode.value);
                RestStatInfo firstLevelInfo = RestStatInfo.builder()
                        .name(firstNode.getName())
                        .count(firstNode.getDataCount())
                        .id(firstNode.getId())
                        .children(new ArrayList<RestStatInfo>())
                        .build();
                restStatInfo.setCount(restStatInfo.getCount()+firstNode.getDataCount());
                // Only the values set from here on reach the mapper: parent is the current
                // first-level folder, with its catalog, Folder type and no id.
                restServiceCatalogNode.setPid(firstNode.getId());

                restServiceCatalogNode.setCatalogId(firstNode.getCatalogId());
                restServiceCatalogNode.setType(EnumCatalogNodeType.Folder.value);
                restServiceCatalogNode.setId(null);
                List<RestServiceCatalogNode> secondLevelNodeList = baseMapper.getRestServiceCatalogNodeList(restServiceCatalogNode);
                //遍历二级节点
                for (RestServiceCatalogNode secondNode:secondLevelNodeList){
                    RestStatInfo secondLevelInfo = RestStatInfo.builder()
                            .name(secondNode.getName())
                            .count(secondNode.getDataCount())
                            .id(secondNode.getId())
                            .build();
                    firstLevelInfo.getChildren().add(secondLevelInfo);
                    counts+=secondLevelInfo.getCount();
                }
                // The first-level count becomes the sum of its second-level folders' dataCount,
                // e.g. children 3 and 5 give 8, and a folder with no second-level folders gets 0.
                // The root then becomes the total of these sums.
                firstLevelInfo.setCount(counts);
                count+=counts;
                restStatInfo.getChildren().add(firstLevelInfo);
            }
            restStatInfo.setCount(count);
        }
        return restStatInfo;
    }

    @Override
    public List<RestServiceCatalogNode> getRestServiceCatalogNodeListByCatalogIdAndType(String catalogId, String pid) {
        QueryWrapper<RestServiceCatalogNode> restServiceCatalogNodeQueryWrapper = new QueryWrapper<>();
        // Returns Folder children of a parent within one catalog, ordered by name rather than by
        // sort.
        restServiceCatalogNodeQueryWrapper.lambda()
                .eq(RestServiceCatalogNode::getCatalogId,catalogId)
                .eq(RestServiceCatalogNode::getType,EnumCatalogNodeType.Folder.value)
                .eq(RestServiceCatalogNode::getPid,pid)
                .orderByAsc(RestServiceCatalogNode::getName);
        return list(restServiceCatalogNodeQueryWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sortServiceNodeCatalog(String id, Integer sortType) {
        // Siblings are nodes with the same pid and catalog, read in ascending sort order. sortType
        // 0 moves to the top, 1 swaps with the previous sibling, 2 swaps with the next, and 3
        // moves to the bottom.
        RestServiceCatalogNode originNode = getById(id);
        QueryWrapper<RestServiceCatalogNode> restServiceCatalogNodeQueryWrapper = new QueryWrapper<>();
        restServiceCatalogNodeQueryWrapper.lambda()
                .eq(RestServiceCatalogNode::getPid,originNode.getPid())
                .eq(RestServiceCatalogNode::getCatalogId,originNode.getCatalogId())
                .orderByAsc(RestServiceCatalogNode::getSort);
        List<RestServiceCatalogNode> restServiceCatalogNodes = list(restServiceCatalogNodeQueryWrapper);
        if (ObjectUtil.isEmpty(restServiceCatalogNodes) ){
            return;
        }
        // A node with no siblings has nothing to move past.
        if(restServiceCatalogNodes.size()==1){
            return;
        }
        // index is the node's position in the sort-ordered sibling list.
        int index = IntStream.range(0, restServiceCatalogNodes.size())
                .filter(i -> id.equals(restServiceCatalogNodes.get(i).getId()))
                .findFirst()
                .orElse(-1);
        // Moving the first node up or to the top, or the last node down or to the bottom, leaves
        // everything unchanged.
        boolean moveFlag = (index == 0) && (sortType == 0 || sortType == 1);
        boolean downFlag = (index == restServiceCatalogNodes.size() - 1) && (sortType == 2 || sortType == 3);

        if (moveFlag || downFlag) {
            return;
        }
        int sort = 0;
        UpdateWrapper<RestServiceCatalogNode> restServiceCatalogNodeUpdateWrapper = new UpdateWrapper<>();
        // Top and bottom moves rewrite only this node's sort, matching its row by id and pid.
        if (sortType == 0 || sortType == 3) {
            String pid = restServiceCatalogNodes.get(0).getPid();
            restServiceCatalogNodeUpdateWrapper.lambda()
                    .eq(RestServiceCatalogNode::getId, id)
                    .eq(RestServiceCatalogNode::getPid, pid);
        }

        switch (sortType) {
            case 0:
                // The node goes one below the smallest sort. With sibling sorts 1, 2, 3, moving
                // the third to the top sets it to 0.
                sort = restServiceCatalogNodes.get(0).getSort();
                restServiceCatalogNodeUpdateWrapper.lambda().set(RestServiceCatalogNode::getSort, sort - 1);
                update(restServiceCatalogNodeUpdateWrapper);
                break;
            case 1:
                // Swaps sort values with the previous sibling and saves both rows. Sorts 2 and 5
                // become 5 and 2, and equal sorts leave the order unchanged.
                sort = restServiceCatalogNodes.get(index - 1).getSort();
                restServiceCatalogNodes.get(index - 1).setSort(restServiceCatalogNodes.get(index).getSort());
                restServiceCatalogNodes.get(index).setSort(sort);
                saveOrUpdate(restServiceCatalogNodes.get(index));
                saveOrUpdate(restServiceCatalogNodes.get(index - 1));
                break;
            case 2:
                // Same swap as case 1, but with the next sibling.
                sort = restServiceCatalogNodes.get(index).getSort();
                restServiceCatalogNodes.get(index).setSort(restServiceCatalogNodes.get(index + 1).getSort());
                restServiceCatalogNodes.get(index + 1).setSort(sort);
                saveOrUpdate(restServiceCatalogNodes.get(index));
                saveOrUpdate(restServiceCatalogNodes.get(index + 1));
                break;
            case 3:
                // The node goes one above the largest sort. With sibling sorts 1, 2, 3, the first
                // node becomes 4.
                sort = restServiceCatalogNodes.get(restServiceCatalogNodes.size() - 1).getSort();
                restServiceCatalogNodeUpdateWrapper.lambda().set(RestServiceCatalogNode::getSort, sort + 1);
                update(restServiceCatalogNodeUpdateWrapper);
                break;
            default:
                break;
        }

    }

    /**
     * Adds one child per catalog, counting all data nodes in the catalog. Under each catalog it
     * adds one entry per folder at any depth, since the parent filter is blank, counting data
     * nodes directly under that folder. The root count is the sum of the catalog totals.
     * restStatInfo must already have a children list.
     */
    private void buildRestStatInfo(List<RestServiceCatalog> restServiceCatalogs, RestStatInfo restStatInfo) {
        int totalCount = 0;
        for (RestServiceCatalog catalog : restServiceCatalogs) {
            RestStatInfo catalogStatInfo = new RestStatInfo();
            catalogStatInfo.setId(catalog.getId());
            catalogStatInfo.setName(catalog.getName());
            // 获取该目录下数据资源的总数量
            int count = getCount(EnumCatalogNodeType.DataNode.value,catalog.getId(), "");
            totalCount += count;
            catalogStatInfo.setCount(count);
            restStatInfo.getChildren().add(catalogStatInfo);
            catalogStatInfo.setChildren(new ArrayList<>());
            // 遍历目录节点，统计每个目录节点下数据资源数量
            List<RestServiceCatalogNode> catalogNodes = getChildrenNodes(EnumCatalogNodeType.Folder.value,catalog.getId(), "");
            for (RestServiceCatalogNode node : catalogNodes) {
                RestStatInfo nodeStatInfo = new RestStatInfo();
                nodeStatInfo.setId(node.getId());
                nodeStatInfo.setName(node.getName());
                nodeStatInfo.setCount(getCount(EnumCatalogNodeType.DataNode.value,catalog.getId(), node.getId()));
                catalogStatInfo.getChildren().add(nodeStatInfo);
            }
        }
        restStatInfo.setCount(totalCount);
    }

    /**
     * 根据类型和目录id获取目录下的资源数量
     * @param catalogId
     * @param catalogNodeId
     * @return
     */
    private int getCount(int type, String catalogId, String catalogNodeId) {
        // Each filter is added only when set: type of 0 or more, a non-blank catalog id, a
        // non-blank parent id. Passing -1 and blank strings counts every row.
        QueryWrapper<RestServiceCatalogNode> serviceCatalogQueryWrapper = new QueryWrapper<RestServiceCatalogNode>();
        if (type >= 0) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getType, type);
        }
        if (StringUtils.isNotBlank(catalogId)) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getCatalogId, catalogId);
        }
        if (StringUtils.isNotBlank(catalogNodeId)) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getPid, catalogNodeId);
        }
        return (int) count(serviceCatalogQueryWrapper);

    }

    /**
     * 根据类型和目录id，目录节点父id获取子结点
     * @param catalogId
     * @param pid
     * @return
     */
    private List<RestServiceCatalogNode> getChildrenNodes(int type, String catalogId, String pid) {
        // Uses the same optional filters as getCount, but returns the matching nodes rather than
        // their number.
        QueryWrapper<RestServiceCatalogNode> serviceCatalogQueryWrapper = new QueryWrapper<RestServiceCatalogNode>();
        if (StringUtils.isNotBlank(catalogId)) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getCatalogId, catalogId);
        }
        if (StringUtils.isNotBlank(pid)) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getPid, pid);
        }
        if (type >= 0) {
            serviceCatalogQueryWrapper.lambda().eq(RestServiceCatalogNode::getType, type);
        }
        List<RestServiceCatalogNode> catalogNodes = list(serviceCatalogQueryWrapper);
        return catalogNodes;
    }
}
