/*
 * Serves the map's city settings: it reads the configured current city, offers region choices
 * rooted at a system parameter, builds region trees for picking a default city, and saves the
 * chosen MapCity. Region lookups go through IRegionService, city data through IMapCityService, and
 * the root region code comes from SysParamService under the key REGION_CODE. The read endpoints
 * wrap their results in BaseObjectResponse. The save endpoint writes its JSON result straight to
 * the servlet response.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.domain.EasyUITreeModel;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.geo.service.IRegionService;
import com.garralin.ns.sys.domain.mapconfig.MapCity;
import com.garralin.ns.sys.service.impl.system.SysParamService;
import com.garralin.ns.sys.service.mapconfig.IMapCityService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags="城市列表配置")
@Controller
@RequestMapping({"/mapcity"})
public class MapCityController extends BaseController {
    // Looks up regions by code or by parent code, and both listing endpoints use it to walk the
    // region hierarchy.
    @Autowired
    IRegionService regionService;
    @Autowired
    IMapCityService mapCityService;
    // Supplies the REGION_CODE parameter, which decides whose child regions listSelRegion returns.
    @Autowired
    SysParamService sysParamService;

    @ApiOperation(value = "当前城市")
    @RequestMapping(value = {"/current.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse current(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            MapCity mapCity = mapCityService.current();
            response.setData(mapCity);
        } catch (Exception ex) {
            // A service exception does not propagate to the framework; buildFailuaResponse turns
            // it into a failure response.
            return BaseObjectResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "查询行政区")
    @RequestMapping(value = {"/listSelRegion.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listSelRegion(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String regionCode = sysParamService.querySysParamValueByKey("REGION_CODE");
            // A missing or blank parameter falls back to "-1", which the rest of the method treats
            // as the nationwide root.
            if (regionCode == null || regionCode.trim().length() == 0) {
                regionCode = "-1";
            }
            // The children are fetched before the numeric check, so a non-numeric code still
            // reaches the service first. Integer.valueOf then throws, and the catch returns a
            // failure response.
            List<Region> regions = regionService.queryRegionByPCode(regionCode);
            // Only for the root code is a synthetic 全国 entry of level 0 put first, giving for
            // example [全国, childA, childB]. For any other code the children are returned as
            // queried.
            if (Integer.valueOf(regionCode) == -1) {
                Region rootRegion = new Region();
                rootRegion.setId("-1");
                rootRegion.setCode("-1");
                rootRegion.setName("全国");
                rootRegion.setLevel(Integer.valueOf(0));
                regions.add(0, rootRegion);
            }
            response.setData(regions);
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }

        return response;
    }


    @ApiOperation(value = "默认城市列表")
    @RequestMapping(value = {"/listDefaultCity.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listDefaultCity(HttpServletRequest request, String pCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Region> regions = new ArrayList<Region>();
            // A pCode of "-1" lists every configured city. Any other value must parse as an
            // integer, otherwise Integer.valueOf throws (a null pCode too) and the catch marks the
            // response FAILURE.
            if (Integer.valueOf(pCode).intValue() == -1) {
                regions = mapCityService.queryAllCitys();
            } else {
                // Builds a tree two levels deep under the requested region. For example, pCode
                // 320000 yields that region, its children and each child's children, but no deeper
                // levels.
                Region region = regionService.queryRegionByCode(pCode);
                List<Region> childRegions = regionService.queryRegionByPCode(pCode);
                for (Region child : childRegions) {
                    List<Region> childRegions2 = regionService.queryRegionByPCode(child.getCode());
                    child.setChildrens(childRegions2);
                }
                region.setChildrens(childRegions);
                regions.add(region);
            }

            List<EasyUITreeModel> treeModels = new ArrayList<EasyUITreeModel>();
            for (Region regionT : regions) {
                EasyUITreeModel treeModelT = mapCityService.convertRegion2TreeModel(regionT);
                treeModels.add(treeModelT);
                // The data ends up as a single tree model when exactly one region was converted
                // and as the list when there are several. It stays unset when there are none, so
                // callers must accept both shapes.
                response.setData(treeModelT);
            }
            if (treeModels.size() > 1) {
                response.setData(treeModels);
            }
        } catch (Exception ex) {
            // Unlike the other endpoints, errors here are only logged and flagged FAILURE, and the
            // exception is not placed in the response.
            logger.error(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    @ApiOperation(value = "修改默认城市")
    @RequestMapping(value = {"/save.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改默认城市", opType = OpLog.OpType.update)
    public void saveMapCity(HttpServletResponse httpResponse, @ModelAttribute MapCity mapCity) {
        BaseResponse response = new BaseResponse();
        try {
            mapCityService.save(mapCity);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            // Write or flush errors are logged at debug level only, so the client can receive an
            // empty body.
            logger.debug(ex.getMessage());
        }
    }
}
