/*
 * Exposes administrative-region lookups as JSON endpoints under /region. Each handler forwards its
 * request parameters to RegionService, wraps the result in a response object and returns it. Two
 * handlers use other services: the level-1 listing asks MapCityService for the current city, and
 * the version endpoint reads SysConfigService. Any exception inside a handler is turned into a
 * response whose status is "FAILURE" and whose message is the exception's message. The handlers
 * share no state besides the injected services, so they can be called in any order.
 */
package com.garralin.ns.api.controller.geo;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.sys.domain.mapconfig.MapCity;
import com.garralin.ns.sys.dto.RegionDTO;
import com.garralin.ns.sys.dto.RegionOriginResponse;
import com.garralin.ns.sys.dto.RegionResponse;
import com.garralin.ns.sys.service.impl.RegionService;
import com.garralin.ns.sys.service.impl.mapconfig.MapCityService;
import com.garralin.ns.sys.service.impl.system.SysConfigService;
import org.locationtech.jts.geom.Geometry;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName: RegionController
 * @Description: TODO(行政区选择)
 */
@Api(tags = "行政区选择接口(数据格式支持:xml\\json)")
@RestController
@RequestMapping("/region")
public class RegionController extends BaseController {

    /**
     * Used by every handler except getRegionVersion.
     */
    @Autowired
    private RegionService regionService;
    /**
     * Read only by getLevel1RegionsUsingJson, to find the parent code of the current city.
     */
    @Autowired
    private MapCityService mapCityService;
    /**
     * Read only by getRegionVersion, which looks up the "region-version" key.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * @Title: getLevel1RegionsUsingJson
     * @Description: TODO(查询当前城市下的行政区)
     */
    @ApiOperation(value = "json格式查询行政区数据")
    @RequestMapping(value = "/provinceList.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionResponse getLevel1RegionsUsingJson() {

        // Created before the try block so that the catch block can mark this same object as failed
        // instead of building a new one.
        RegionResponse regionResp = new RegionResponse();
        try {
            // The current city's region code serves as the parent code for the query. If current()
            // returns null, the getRegion() call throws a NullPointerException, and the catch
            // block reports it as FAILURE.
            MapCity city = mapCityService.current();
            List<Region> results = regionService.queryPACRegionByPCode(city.getRegion());

            // totalCount always equals the size of the list that is sent back.
            regionResp.setTotalCount(results.size());
            regionResp.setResults(results);
        } catch (Exception ex) {
            regionResp.setStatus("FAILURE");
            regionResp.setMessage(ex.getMessage());
        }
        return regionResp;
    }

    /**
     * @Title: getChildRegionsUsingJson
     * @Description: TODO(查询县区行政区)
     */
    @ApiOperation(value = "查询瞎区行政区")
    @RequestMapping(value = "/listchildren.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionResponse getChildRegionsUsingJson(@RequestParam(value = "pCode", required = true) String pCode,
                                                   @RequestParam(value = "pLevel", required = false) Integer pLevel) {

        RegionResponse regionResp = new RegionResponse();
        try {
            // The empty list is only a placeholder, since one of the two branches below always
            // replaces it.
            List<Region> results = new ArrayList<Region>();
            // pLevel is optional. When it is absent the query filters by parent code alone; when
            // it is present, the level is passed as a second filter.
            if (pLevel == null) {
                results = regionService.queryRegionByPCode(pCode);
            } else {
                results = regionService.queryRegionByPCodeandPLevel(pCode, pLevel);
            }
            regionResp.setTotalCount(results.size());
            regionResp.setResults(results);
        } catch (Exception ex) {
            regionResp.setStatus("FAILURE");
            regionResp.setMessage(ex.getMessage());
        }
        return regionResp;
    }

    /**
     * Title: getRegionUsingJson Description: TODO(查询所有行政区列表)
     */
    @ApiOperation(value = "所有行政区列表")
    @RequestMapping(value = "/listregions.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionResponse getRegionUsingJson(@RequestParam(value = "pCode", defaultValue = "-1", required = false) String pCode,
                                             @RequestParam(value = "isShowCountry", required = false) boolean isShowCountry) {

        RegionResponse regionResp = new RegionResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            // An absent isShowCountry binds to false, so the default path runs a prefix query. A
            // "%" is appended to pCode, so "32" is sent as "32%", and the default "-1" becomes
            // "-1%".
            if (!isShowCountry) {
                results = regionService.queryAllRegionsByPcode(pCode + "%");
            } else {
                pCode = "-1";
                // With isShowCountry true, the value of pCode plays no part; the fixed
                // queryRegionTreeLevel12 query runs instead.
                results = regionService.queryRegionTreeLevel12();
            }

            regionResp.setTotalCount(results.size());
            // Unlike setResults in the two handlers above, this appends to the list returned by
            // getResults, so anything already in that list is kept.
            regionResp.getResults().addAll(results);
        } catch (Exception ex) {
            regionResp.setStatus("FAILURE");
            regionResp.setMessage(ex.getMessage());
        }
        return regionResp;
    }

    /**
     * @Title: listRegionTree
     * @Description: TODO(根据pcode查询所有行政区目录树)
     */
    @ApiOperation(value = "所有行政区目录树")
    @RequestMapping(value = "/listRegionTree.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionResponse listRegionTree(@RequestParam(value = "pCode", defaultValue = "-1", required = false) String pCode,
                                         @RequestParam(value = "isShowCountry", required = false) boolean isShowCountry) {
        RegionResponse regionResp = new RegionResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            if (!isShowCountry) {
                // Uses the same prefix rule as listregions.json ("32" becomes "32%") but calls the
                // tree query, so the shape of the returned Regions can differ from the flat
                // listing.
                results = regionService.queryRegionTreeByPCode(pCode + "%");
            } else {
                pCode = "-1";
                results = regionService.queryRegionTreeLevel12();
            }
            regionResp.setTotalCount(results.size());
            regionResp.getResults().addAll(results);
        } catch (Exception ex) {
            regionResp.setStatus("FAILURE");
            regionResp.setMessage(ex.getMessage());
        }
        return regionResp;
    }

    /**
     * @Title: querySsxTreeData
     * @Description: TODO(查询市县行政区目录树)
     */
    @ApiOperation(value = "查询市县行政区目录树")
    @RequestMapping(value = "/querySsxTreeData.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse querySsxTreeData(@RequestParam(value = "code", required = true) String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            // StrUtil.isEmpty is true for both null and "". In either case the query is skipped,
            // and the response carries an empty list with no failure status.
            if (!StrUtil.isEmpty(code)) {
                results = regionService.querySsxTreeData(code);
            }
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "查询包含指定坐标及级别的区域")
    @RequestMapping(value = "/regionCotainPoint", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionOriginResponse getRegionContainGeom(@RequestParam(value = "x", required = true) double x,
                                                     @RequestParam(value = "y", required = true) double y,
                                                     @RequestParam(value = "level", required = true) int level) {
        // On success the service's own response object is returned unchanged. Only on an exception
        // is a new response built to carry the FAILURE status.
        RegionOriginResponse result = null;
        try {
            // x and y are primitive doubles, so Spring rejects a non-numeric value during binding,
            // before this handler is ever reached.
            result = regionService.queryRegionByGeom(x, y, level);
        } catch (Exception e) {
            result = new RegionOriginResponse();
            result.setStatus("FAILURE");
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询包含指定geometry的区域")
    @RequestMapping(value = "/regionCotainGeometry", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RegionOriginResponse regionCotainGeometry(@RequestParam(value = "geometry", required = true) String geometry,
                                                     @RequestParam(value = "level", required = true) int level) {
        RegionOriginResponse result = null;
        try {
            // The geometry text is passed to the service exactly as received; parsing it and
            // choosing a level happen there.
            result = regionService.queryRegionByGeometry(geometry, level);
        } catch (Exception e) {
            result = new RegionOriginResponse();
            result.setStatus("FAILURE");
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * @Title: queryRegionByHead
     * @Description: TODO(按行政区代码头部查询)
     */
    @ApiOperation(value = "按行政区代码头部查询")
    @RequestMapping(value = "/queryRegionByHead.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryRegionByHead(HttpServletRequest request,
                                          @RequestParam(value = "pCode", required = false) String pCode,
                                          @RequestParam(value = "isShowCountry", required = false) boolean isShowCountry) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            List<Integer> levelList = new ArrayList<>();
            // The level list holds just the value 2. It is used only in the branch where pCode is
            // empty.
            levelList.add(2);
            // Queries run only when isShowCountry is true. When it is false or absent, the data is
            // an empty list.
            if (isShowCountry) {
                if (StrUtil.isEmpty(pCode)) {
                    results = regionService.queryAllData(null, levelList);
                } else {
                    // pCode is turned into a prefix pattern, so "32" becomes "32%".
                    results = regionService.queryProviceBypCode(pCode + "%");
                }
            }
            response.setData(results);
            return response;
        } catch (Exception ex) {
            // Failures here go through the buildFailuaResponse factory rather than setting status
            // on the response object created above.
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * @Title: queryRegionByKeyWord
     * @Description: TODO(按关键字查询)
     */
    @ApiOperation(value = "按关键字查询")
    @RequestMapping(value = "/queryRegionByKeyWord.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryRegionByKeyWord(HttpServletRequest request,
                                             @RequestParam(value = "pCode", required = false) String pCode,
                                             @RequestParam(value = "q", required = false) String q,
                                             @RequestParam(value = "isShowCountry", required = false) boolean isShowCountry) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            List<Integer> levelList = new ArrayList<>();
            levelList.add(2);
            // Unlike queryRegionByHead, this handler queries only when isShowCountry is false.
            // When it is true, the data is an empty list.
            if (!isShowCountry) {
                if (StrUtil.isEmpty(pCode)) {
                    // A missing q is treated as empty, so the pattern is the wildcard "%" alone.
                    results = regionService.queryAllData(StrUtil.nullToEmpty(q) + "%", levelList);
                } else {
                    // Both values become prefix patterns. For example, pCode "32" with q "Nan"
                    // passes "32%" and "Nan%", and a null q passes "%".
                    results = regionService.queryProviceBypKeyWord(pCode + "%", StrUtil.nullToEmpty(q) + "%");
                }
            }
            response.setData(results);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * @Title: queryShape
     * @Description: TODO(查询范围图形)
     */
    @ApiOperation(value = "查询范围图形")
    @RequestMapping(value = "/queryShape.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryShape(@RequestParam(value = "code", required = true) String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String result = null;
            // If no shape is found and null comes back, calling toString throws, and the catch
            // block reports FAILURE.
            Geometry geo = regionService.queryShapeByCode(code);
            // JTS Geometry.toString produces the WKT text of the shape, so the data is a WKT
            // string rather than a geometry object.
            result = geo.toString();
            response.setData(result);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * @Title: queryTree
     * @Description: TODO(查询目录树)
     */
    @ApiOperation(value = "查询目录树")
    @RequestMapping(value = "/queryTreeData.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryTree(@RequestParam(value = "code", required = true) String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Region> results = new ArrayList<Region>();
            // The value returned by the service replaces the empty list, so its contents are used
            // as they come, including a null.
            results = regionService.queryTreeData(code);
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * @Title: queryRegionByCode
     * @Description: TODO(按行政区代码查询)
     */
    @ApiOperation(value = "按行政区代码查询")
    @RequestMapping(value = "/queryRegionByCode.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryRegionByCode(@RequestParam(value = "code", required = true) String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Region results = new Region();
            // The new Region is always overwritten, so a null from the service reaches the
            // response unchanged.
            results = regionService.queryRegionByCode(code);
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * @Title: queryShapeByProvince
     * @Description: TODO(按省查询范围图形)
     */
    @ApiOperation(value = "按省查询范围图形")
    @RequestMapping(value = "/queryShapeByProvince.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryShapeByProvince(@RequestParam(value = "code", required = true) String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the list of RegionDTO objects for the province code just as the service
            // builds them.
            List<RegionDTO> list = regionService.queryAllSimpleShapeByProvince(code);
            response.setData(list);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * @Title: getRegionVersion
     * @Description: TODO(查询行政区数据版本)
     */
    @ApiOperation(value = "查询行政区数据版本")
    @RequestMapping(value = "/getRegionVersion.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse getRegionVersion() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // If the "region-version" key is missing and findOne returns null, getValue throws,
            // and the failure is reported through the catch block.
            String version = sysConfigService.findOne("region-version").getValue();
            response.setData(version);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 功能描述：查询单层级Region
     */
    @ApiOperation("按行政区编号查询")
    @RequestMapping(value = "/queryByCode.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryByCode(String code,
                                    @RequestParam(value = "level", required = false) Integer level) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // An empty or null code skips the lookup, so the response comes back with no data set
            // and no failure status.
            if (!StrUtil.isEmpty(code)) {
                Region region = new Region();
                // When level is given, the two-argument overload is used; otherwise the same
                // one-argument lookup as queryRegionByCode.json runs.
                if (level != null) {
                    region = regionService.queryRegionByCode(code, level);
                } else {
                    region = regionService.queryRegionByCode(code);
                }
                response.setData(region);
            }
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 功能描述：按照行政区名称或者pcode查询region
     */
    @ApiOperation("按行政区名称或pCode查询")
    @RequestMapping(value = "/queryByName.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryByName(@RequestParam(value = "name", required = false) String name,
                                    @RequestParam(value = "pCode", required = false) String pCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both name and pCode are optional and may reach the service as null. How they are
            // combined is decided there.
            List<Region> list = regionService.queryByNameOrPCode(name, pCode);
            response.setData(list);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 功能描述：按照行政区代码关联查询region
     */
    @ApiOperation("关联查询")
    @RequestMapping(value = "/queryRegionChain.json", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryRegionChainByCode(@RequestParam("code") String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The chain returned for the code is placed in the response exactly as the service
            // builds it.
            List<Region> list = regionService.queryRegionChainByCode(code);
            response.setData(list);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * @Title: queryRegionByCode
     * @Description: TODO(按行政区编码查询)
     */
    @ApiOperation(value = "按行政区编码查询")
    @RequestMapping(value = "/querySsxRegionByCode.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse queryRegionByCode(HttpServletRequest request,
                                          @RequestParam(value = "code", defaultValue = "-1") String code) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // When code is absent, the default "-1" is passed to the service.
            Region region = regionService.querySsxRegionByCode(code);
            response.setData(region);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * 判断当前的行政区范围是否与传入的wkt范围相交:[xzqWkt（当前行政区的wkt数据）]或[xzqCode（当前行政区的行政区划代码）、xzqGroupId（当前行政区的版本id）]满足其中之一个条件即可
     *
     * @param paramWkt 需要判断的wkt数据
     * @param xzqWkt 当前行政区的wkt数据
     * @param xzqCode 当前行政区的行政区划代码
     * @param xzqGroupId 当前行政区的版本id
     * @return BaseResponse -> data: true,相交  false,不相交
     */
    @ApiOperation("判断当前的行政区范围是否与传入的wkt范围相交:[xzqWkt（当前行政区的wkt数据）]或[xzqCode（当前行政区的行政区划代码）、xzqGroupId（当前行政区的版本id）]满足其中之一个条件即可，paramWkt（需要判断的wkt数据）")
    @PostMapping(value = "/judgeXqzIsContainWkt")
    public BaseResponse judgeXqzIsContainWkt(HttpServletRequest request,
                                             @RequestParam(value = "xzqWkt",required = false) String xzqWkt,
                                             @RequestParam("paramWkt") String paramWkt,
                                             @RequestParam(value = "xzqGroupId",required = false) String xzqGroupId,
                                             @RequestParam(value = "xzqCode",required = false) String xzqCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The argument order (xzqWkt, paramWkt, xzqGroupId, xzqCode) differs from the order of
            // the request parameters. Keep this order if the signature changes. The service
            // returns true when the region and paramWkt intersect, and that boolean becomes the
            // data.
            boolean isContainWkt = regionService.judgeXqzIsContainWkt(xzqWkt,paramWkt,xzqGroupId,xzqCode);
            response.setData(isContainWkt);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }
}
