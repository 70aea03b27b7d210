/*
 * REST endpoints under "metaData" that hand MetaData requests to MetaDataService. Add and update
 * accept a request only when pid and name are non-blank and level is present. When level is 2,
 * type must also be present. A request missing any of these gets a response with no data and no
 * service call, while a service exception becomes a failure response carrying its message. Both
 * queries return EasyUIResponse rows, with the total taken from the returned list's size.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.entity.MetaData;
import com.garralin.ns.share.service.MetaDataService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName MetaDataController
 * @Desp 元数据相关接口方法
 */
@Api(tags = "元数据功能")
@RestController
@RequestMapping("metaData")
public class MetaDataController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(MetaDataController.class);

    /**
     * Every endpoint in this controller delegates its work to this service.
     */
    @Resource
    private MetaDataService metaDataService;

    @ApiOperation("新增元数据:pid(父id)、name(元数据名称)、level(元数据级别：传对应类型的枚举值)必填，如果新增的是元数据而非目录则type(元数据类型)也必填")
    @OpLog(name = "新增元数据",opType = OpLog.OpType.add)
    @PostMapping(value = "addMetaData", produces = "application/json;charset=UTF-8")
    public BaseResponse addMetaData(HttpServletRequest request,@ModelAttribute MetaData metaData){
        BaseObjectResponse response = new BaseObjectResponse();
        // If this guard fails, the request is neither saved nor reported as a failure. For
        // example, a blank name returns the response with no data.
        if(StrUtil.isNotBlank(metaData.getPid())
            && StrUtil.isNotBlank(metaData.getName())
            && ObjectUtil.isNotEmpty(metaData.getLevel())){
            try {
                // A level-2 entry needs a type, so level 2 with no type returns "元数据类型不存在，请确认！".
                // Other levels pass without a type.
                if(metaData.getLevel() == 2 && ObjectUtil.isEmpty(metaData.getType())){
                    return BaseResponse.buildFailuaResponse("元数据类型不存在，请确认！");
                }
                // The creation time is stamped here, by the controller, just before the insert.
                metaData.setCreateTime(new Date());
                metaDataService.addMetaData(metaData);
                response.setData("元数据新建成功");
            }catch (Exception e){
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    @ApiOperation("删除元数据:id(元数据id)必填")
    @OpLog(name = "删除元数据",opType = OpLog.OpType.del)
    @PostMapping(value = "deleteMetaData", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteMetaData(HttpServletRequest request,@ModelAttribute MetaData metaData){
        BaseObjectResponse response = new BaseObjectResponse();
        if(StrUtil.isNotBlank(metaData.getId())){
            try {
                metaDataService.deleteMetaData(metaData);
                response.setData("元数据删除成功");
            }catch (Exception e){
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    @ApiOperation("修改元数据：id(元数据id)、pid(元数据父id)、name(元数据名称)、level(元数据级别：传对应类型的枚举值)必填，如果新增的是元数据而非目录则type(元数据类型)也必填")
    @OpLog(name = "修改元数据",opType = OpLog.OpType.update)
    @PostMapping(value = "updateMetaData", produces = "application/json;charset=UTF-8")
    public BaseResponse updateMetaData(HttpServletRequest request,@ModelAttribute MetaData metaData){
        BaseObjectResponse response = new BaseObjectResponse();
        // Same guard as for adding, but the id is not checked here, and createTime is left
        // untouched on update.
        if(StrUtil.isNotBlank(metaData.getPid())
            && StrUtil.isNotBlank(metaData.getName())
            && ObjectUtil.isNotEmpty(metaData.getLevel())){
            try {
                // The same level-2 type rule as for adding applies, and it is checked before the
                // service is called.
                if(metaData.getLevel() == 2 && ObjectUtil.isEmpty(metaData.getType())){
                    return BaseResponse.buildFailuaResponse("元数据类型不存在，请确认！");
                }
                metaDataService.updateMetaData(metaData);
                response.setData("元数据修改成功");
            }catch (Exception e){
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    @ApiOperation("查询所有元数据：name(元数据名称)选填")
    @PostMapping(value = "queryAllMetaData", produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryAllMetaData(HttpServletRequest request,@ModelAttribute MetaData metaData){
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<Tree<String>> treeList = metaDataService.queryAllMetaData(metaData);
            // Rows are tree roots, so the total counts only top-level nodes, not their nested
            // children.
            response.setRows(treeList);
            response.setTotal(treeList.stream().count());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("分页查询元数据模板下的元数据信息：pid(元数据模板id)必填,name(元数据名称)选填")
    @PostMapping(value = "getMetaDataListByPid", produces = "application/json;charset=UTF-8")
    public EasyUIResponse getMetaDataListByPid(HttpServletRequest request,@ModelAttribute MetaData metaData){
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Returns the whole list for the given pid without paging, so the total is simply the
            // list's size.
            List<MetaData> metaDataList = metaDataService.getMetaDataListByPid(metaData);
            response.setRows(metaDataList);
            response.setTotal(metaDataList.stream().count());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
