/*
 * Spring REST controller under /analysis-catalog-new that maintains a tree of analysis catalog
 * items and reads the analysis parameters and fields visible to a caller's roles. The two read
 * endpoints that take a token turn it into a role id string through the token service and pass
 * that to AnalysisCatalogNewService. All other endpoints pass their request values unchanged to
 * AnalysisItemService. Each handler builds a ResponseDataBase and puts any result under "rows" or
 * "data". Any exception, whether from token resolution or from a service, is turned into
 * ResponseDataBase.error carrying the exception message, so callers never get a partial payload.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.onemap.domain.analysis.AnalysisItem;
import com.garralin.ns.onemap.domain.analysis.AnalysisRole;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.service.analysis.AnalysisCatalogNewService;
import com.garralin.ns.onemap.service.analysis.AnalysisItemService;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.service.impl.LoginServiceUISImpl;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "应用分析目录-新")
@RestController
@RequestMapping("/analysis-catalog-new")
public class AnalysisCatalogNewController extends BaseController {

    /**
     * Package-private, unlike the other injected fields; backs the tree, listing, add, delete,
     * default, sort, lookup and role endpoints.
     */
    @Autowired
    AnalysisItemService analysisItemService;
    /**
     * Used only by the two token-based endpoints, find-analys-params and find-analys-field.
     */
    @Autowired
    private AnalysisCatalogNewService analysisCatalogNewService;
    @Autowired
    private LoginServiceUISImpl loginServiceUIS;
    /**
     * Turns the optional token into the role id string that scopes what the catalog service
     * returns.
     */
    @Autowired
    private TokenServiceImpl tokenService;
    @Autowired
    private ConstantConfig constantConfig;

    @ApiOperation(value = "显示分析服务")
    @RequestMapping(value = "/find-analys-params", method = {RequestMethod.GET, RequestMethod.POST},produces = "application/json;charset=UTF-8")
    public ResponseDataBase findAnalysParams(@RequestParam(value = "token",required = false) String token) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // A fixed filter string in the Q_field_type_op=value form; it goes to the service
            // together with the caller's role ids.
            String filterParam = "Q_servicetype_N_EQ=111";
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            List<Dict2Values> list = analysisCatalogNewService.findAnalysParams(filterParam,roleIdStr);
            // This endpoint puts its list under "rows", while every other endpoint in this
            // controller uses "data".
            responseDataBase.put("rows", list);
        } catch (Exception e) {
            // Returning a new error response discards the response built above, so a failed token
            // lookup yields no rows.
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "显示查询字段")
    @RequestMapping(value = "/find-analys-field", method = {RequestMethod.GET, RequestMethod.POST},produces = "application/json;charset=UTF-8")
    public ResponseDataBase findAnalysField(@RequestParam(value = "token",required = false) String token) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String roleIdStr = tokenService.getRoleIdsByToken(token);
            // The service returns a string-keyed map, which is passed back whole under "data".
            HashMap<String, Object> map = analysisCatalogNewService.findAnalysField(roleIdStr);
            responseDataBase.put("data", map);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "显示应用分析树")
    @RequestMapping(value = "/list-catalogs-tree",method = {RequestMethod.POST,RequestMethod.GET},produces = "application/json;charset=UTF-8")
    public ResponseDataBase listCatalogsTree(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<AnalysisItem> list = analysisItemService.listCatalogsTree(id);
            responseDataBase.put("data",list);
            // Both outcomes return inside try/catch, so no return statement follows the block.
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "添加")
    @RequestMapping(value = "/add-catalogs", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "添加或编辑了一条应用分析记录" , opType = OpLog.OpType.add)
    public ResponseDataBase addCatalogs(AnalysisItem analysisItem){

        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysisItemService.add(analysisItem);
            // On success the body carries no data, only the default ResponseDataBase content.
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "显示")
    @RequestMapping(value = "/list-catalogs", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listCatalogs(String pid,Integer level){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<AnalysisItem> list = analysisItemService.listCatalogs(pid,level);
            responseDataBase.put("data",list);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "删除——方案")
    @RequestMapping(value = "/del-catalogs", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "删除了一条应用分析记录" , opType = OpLog.OpType.del)
    public ResponseDataBase delCatalgos(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysisItemService.delete(id);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "设置默认")
    @RequestMapping(value = "/default-catalogs", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "修改了一条应用分析记录" , opType = OpLog.OpType.del)
    public ResponseDataBase defalutCatalgos(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysisItemService.editDefault(id);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/sort", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "修改了一条应用分析记录" , opType = OpLog.OpType.del)
    public ResponseDataBase Sort(String id,Integer sortType,Integer sort,String pid,Integer level){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysisItemService.sort(id,sortType,sort,pid,level);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "根据key以及type查找对应的数据项")
    @RequestMapping(value = "/find-item", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findItem(String key,String type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            OneMapItemAnalysis item = analysisItemService.findItem(key,type);
            responseDataBase.put("data",item);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "根据itemId以及type查找对应的数据项")
    @RequestMapping(value = "/find-key", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findKey(String itemId,String type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            OneMapItemAnalysis item = analysisItemService.findKey(itemId,type);
            responseDataBase.put("data",item);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "查询应用分析对应的权限")
    @RequestMapping(value = "/find-role", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findRole(String roleId){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String role = analysisItemService.findRole(roleId);
            responseDataBase.put("data",role);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "保存应用分析权限")
    @RequestMapping(value = "/save-role", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upRole(AnalysisRole analysisRole){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysisItemService.upRole(analysisRole);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

}
