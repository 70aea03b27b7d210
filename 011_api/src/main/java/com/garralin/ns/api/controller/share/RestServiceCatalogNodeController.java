/*
 * REST endpoints manage the nodes inside a service catalog: returning a catalog's nodes as a tree,
 * adding, updating and deleting nodes, listing the nodes under a given parent, and reordering a
 * node. Every handler forwards to IRestServiceCatalogNodeService and turns any exception into a
 * failure response that carries the exception message. Node names must be unique among siblings,
 * meaning the same catalog and the same parent id. Add checks this through the service, and update
 * counts matching rows other than itself.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.dto.RestServiceCatalogNodeDTO;
import com.garralin.ns.share.entity.RestServiceCatalogNode;
import com.garralin.ns.share.service.IRestServiceCatalogNodeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** 服务目录节点
 *
 *
 */
@Api(tags = "服务目录节点")
@RestController
@RequestMapping(value = "restServiceCatalogNodeController")
public class RestServiceCatalogNodeController {

    private static final Logger log = LoggerFactory.getLogger(RestServiceCatalogNodeController.class);

    @Resource
    private IRestServiceCatalogNodeService iRestServiceCatalogNodeService;

    /**
     * 获取目录所有节点
     */
    @ApiOperation(value = "获取目录所有节点")
    @RequestMapping(value = "/getCatalogNodes.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse getNodes(HttpServletRequest request, @RequestParam("catalogId") String catalogId, @RequestParam(value = "nodeType",required = false)Integer nodeType) {

        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // nodeType is optional and reaches getAllNodes as null when omitted. The hutool Tree
            // list the service builds is returned as-is as the data.
            List<Tree<String>> catalogs = iRestServiceCatalogNodeService.getAllNodes(catalogId,nodeType);
            response.setData(catalogs);
        }catch (Exception ex){
             response.markFailure();
             response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 增加节点
     */
    @ApiOperation(value = "增加目录")
    @RequestMapping(value = "/add.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse add(HttpServletRequest request, RestServiceCatalogNodeDTO dto) {

        BaseObjectResponse response = new BaseObjectResponse();
        // Uniqueness is checked against catalogId, pid and name together, so the same name may
        // appear under different parents or in different catalogs.
        try {
            //判断名称是否存在
            if(iRestServiceCatalogNodeService.checkNameExist(dto.getCatalogId(),dto.getPid(),dto.getName())){
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在",dto.getName()));
                return response;
            }
             RestServiceCatalogNode entity=new RestServiceCatalogNode();
             BeanUtils.copyProperties(dto,entity);
             if(!iRestServiceCatalogNodeService.add(entity)){
                 response.markFailure();
                 response.setMessage("保存失败");
                 return response;
             }
             // The id is read back from the entity passed to add, so the id assigned during the
             // save is what the client receives.
             response.setData(entity.getId());

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
    /**
     * 更新节点
     */
    @ApiOperation(value = "更新目录")
    @RequestMapping(value = "/update.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse update(HttpServletRequest request, RestServiceCatalogNodeDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            //判断名称是否存在
            QueryWrapper<RestServiceCatalogNode> wrapper=new QueryWrapper<>();
            // The conflict check uses the pid and catalogId from the request, so moving a node
            // tests the new parent's children. For example, if node n1 named "Roads" sits under
            // parent p, saving n1 as "Roads" counts 0 and passes. Renaming its sibling n2 to
            // "Roads" counts 1 and is rejected.
            wrapper.lambda().eq(RestServiceCatalogNode::getName, dto.getName())
                    .eq(RestServiceCatalogNode::getPid,dto.getPid())
                    .eq(RestServiceCatalogNode::getCatalogId,dto.getCatalogId())
                    .ne(RestServiceCatalogNode::getId,dto.getId());
            // A count is used instead of fetching a row, so one conflicting sibling or several
            // give the same rejection.
            long count = iRestServiceCatalogNodeService.count(wrapper);
            if (count>0) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在", dto.getName()));
                return response;
            }
             RestServiceCatalogNode entity=new RestServiceCatalogNode();
             BeanUtils.copyProperties(dto,entity);
             // The entity is built only from the DTO, so only the fields the DTO carries are
             // available to the update.
             if(iRestServiceCatalogNodeService.update(entity)){
                 return response;
             }else{
                 response.markFailure();
                 response.setMessage("更新失败");
                 return response;
             }

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            return response;
        }
    }
    /**
     * 删除目录
     */
    @ApiOperation(value = "删除目录")
    @RequestMapping(value = "/delete.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse delete(HttpServletRequest request,String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A false result is reported as "删除失败", while an exception reports its own message.
            if(iRestServiceCatalogNodeService.deleteById(id)){
                return response;
            }else{
                response.markFailure();
                response.setMessage("删除失败");
                return response;
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            return response;
        }

    }

    /**
     * 通过默认目录id及目录类型获取一级目录或二级目录列表
     */
    @ApiOperation(value = "通过默认目录id及目录类型获取一级目录或二级目录列表")
    @PostMapping(value = "/getRestServiceCatalogNodeListByCatalogIdAndType", produces = "application/json;charset=UTF-8")
    public EasyUIResponse getRestServiceCatalogNodeListByCatalogIdAndType(HttpServletRequest request,@RequestParam("catalogId") String catalogId,@RequestParam(value = "pid",defaultValue = "-1") String pid) {
        // Without pid, the service receives the string "-1". Any supplied pid is passed through as
        // given, and only rows are set on the EasyUI response, not a total.
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<RestServiceCatalogNode> restServiceCatalogNodeList = iRestServiceCatalogNodeService.getRestServiceCatalogNodeListByCatalogIdAndType(catalogId,pid);
            response.setRows(restServiceCatalogNodeList);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * Moves one node according to sortType (0 top, 1 up, 2 down, 3 bottom). A failure is built
     * from the exception object itself rather than from its message.
     */
    @ApiOperation(value = "对数据进行排序：id：数据id，sortType：排序类型 0 置顶 1 上移 2 下移 3 置底")
    @PostMapping("sortServiceNodeCatalog")
    public BaseResponse sortServiceNodeCatalog(@RequestParam("id")String id,@RequestParam("sortType")Integer sortType){

        BaseObjectResponse response=new BaseObjectResponse();
        try{
            iRestServiceCatalogNodeService.sortServiceNodeCatalog(id,sortType);
            response.setData("数据排序操作成功");
        }catch (Exception ex){
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


}
