/*
 * Exposes REST endpoints under /smart/fzxz/model for site-selection models and the analysis-engine
 * services they use. Each handler binds plain request parameters, or a JSON body for save, and
 * hands them to FzxzModelService. It wraps whatever comes back in RestResult.success. The
 * controller does no checks of its own, so exceptions thrown by the service propagate to Spring's
 * handling instead of becoming error results here. Endpoints that change data (save, delete)
 * accept only POST. The query endpoints and sort accept GET or POST.
 */
package com.garralin.ns.smart.fzxz.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.RestResult;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "辅助选址模型相关接口")
@RestController
@CrossOrigin
@RequestMapping("/smart/fzxz/model")
public class FzxzModelController {

    @Autowired
    private FzxzModelService fzxzModelService;

    /**
     * One endpoint serves both creating and editing. The response carries the model returned by
     * saveModel, not the request body directly.
     */
    @ApiOperation("1-新增/编辑辅助选址模型")
    @ApiOperationSupport(order = 1)
    @RequestMapping(value = "/save", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<FzxzModel> saveModel(@RequestBody FzxzModel fzxzModel) {
        FzxzModel model = fzxzModelService.saveModel(fzxzModel);
        return RestResult.success(model);
    }

    /**
     * ids is bound as a single request parameter, not from a JSON body, and is passed to the
     * service unchanged. The success message is returned only when deleteByIds does not throw.
     */
    @ApiOperation("2-删除辅助选址模型")
    @ApiOperationSupport(order = 2)
    @RequestMapping(value = "/delete", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<String> deleleModel(String ids) throws Exception {
        fzxzModelService.deleteByIds(ids);
        return RestResult.success("删除成功");
    }

    /**
     * This takes no parameters and returns the service's group list as is.
     */
    @ApiOperation("3-查询辅助选址模型分组列表")
    @ApiOperationSupport(order = 3)
    @RequestMapping(value = "/groups", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<List<FzxzModel>> groups() throws Exception {
        return RestResult.success(fzxzModelService.queryGroups());
    }

    /**
     * pid, name and type are optional filters and stay null when absent. Spring binds PageParam
     * from request parameters as a model attribute. Its page and size values are unpacked here and
     * passed to the service as separate arguments.
     */
    @ApiOperation("4-查询辅助选址模型分页")
    @ApiOperationSupport(order = 4)
    @RequestMapping(value = "/page", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<IPage<FzxzModel>> queryModelPage(String pid, String name, Integer type, PageParam pageParam) throws Exception {
        return RestResult.success(fzxzModelService.queryModelPage(pid, name, type, pageParam.getPage(), pageParam.getSize()));
    }

    /**
     * The optional name parameter is passed to the service for building the tree. The result is a
     * list of FzxzModel roots as returned by the service.
     */
    @ApiOperation("5-查询辅助选址模型树")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/tree", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<List<FzxzModel>> queryModelTree(String name) throws Exception {
        return RestResult.success(fzxzModelService.queryModelTree(name));
    }

    /**
     * The model is looked up by id through the service. When no model matches, the response is
     * whatever queryDetail returns.
     */
    @ApiOperation("6-查询辅助选址模型详情")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/detail", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<FzxzModel> detail(String id) throws Exception {
        return RestResult.success(fzxzModelService.queryDetail(id));
    }

    /**
     * The list comes from the service as TbAnalysisBaseInfo records and is returned unchanged.
     */
    @ApiOperation("7-查询分析引擎辅助选址服务列表")
    @ApiOperationSupport(order = 7)
    @RequestMapping(value = "/fzxzServices", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<List<TbAnalysisBaseInfo>> findFzxzServices() throws Exception {
        return RestResult.success(fzxzModelService.findFzxzServices());
    }

    /**
     * serviceId and serviceName are both forwarded. The detail is returned as a raw fastjson
     * JSONObject with no fixed schema.
     */
    @ApiOperation("8-查询分析引擎辅助选址服务详情")
    @ApiOperationSupport(order = 8)
    @RequestMapping(value = "/fzxzServiceDetail", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<JSONObject> findFzxzServiceDetail(String serviceId,String serviceName) throws Exception {
        return RestResult.success(fzxzModelService.findFzxzServiceDetail(serviceId,serviceName));
    }

    /**
     * This is keyed only by serviceId. The land types come back as a raw JSONArray.
     */
    @ApiOperation("9-查询分析引擎辅助选址服务用地类型")
    @ApiOperationSupport(order = 9)
    @RequestMapping(value = "/fzxzServiceLandType", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<JSONArray> fzxzServiceLandType(String serviceId) throws Exception {
        return RestResult.success(fzxzModelService.fzxzServiceLandType(serviceId));
    }

    /**
     * Both ids go to the service unchanged, and the service decides how they reorder. The fixed
     * success text is returned once sort completes without throwing.
     */
    @ApiOperation("10-排序")
    @ApiOperationSupport(order = 10)
    @RequestMapping(value = "/sort", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<String> sort(String id, String sid) throws Exception {
        fzxzModelService.sort(id, sid);
        return RestResult.success("排序成功！");
    }
}
