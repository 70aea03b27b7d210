/*
 * Exposes three HTTP endpoints under /tdt that forward map search requests to a remote service
 * through TDTPoiService and wrap the reply in a BaseObjectResponse. The poi and suggest endpoints
 * turn paging, keyword, level, admin-code and bounds parameters into a TDTPOIQueryParam, while the
 * geocoder endpoint passes a type and a raw postStr straight through. Each endpoint forwards the
 * caller's user-agent header and the caller-supplied target url to the service, then parses the
 * returned text as a JSON object into the response data. On any exception it returns the message
 * with status FAILURE instead of throwing.
 */
package com.garralin.ns.onemap.controller.outside;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.onemap.outside.dto.TDTPOIQueryParam;
import com.garralin.ns.geo.service.impl.TDTPoiService;
import com.garralin.ns.sys.dto.BaseObjectResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags={"天地图POI服务"})
@Controller
@RequestMapping(value = "/tdt")
public class TDTQueryController {

    // The controller keeps no state of its own besides this service reference, which all three
    // endpoints share.
    @Autowired
    TDTPoiService poiService;

    // General search that converts the page number into a row offset and lets querytype, level,
    // admin code, radius and center point refine the query; url, keyword, page, rows and bounds
    // are required, so Spring rejects a request missing any of them before this body runs.
    @ApiOperation(value = "POI查询")
    @RequestMapping(value = "/poi.json", method = {RequestMethod.GET, RequestMethod.POST}, produces="application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse queryPoi(HttpServletRequest request,
                                     @RequestParam("url") String url,
                                     @RequestParam(value = "xzqdm",required = false,defaultValue = "") String xzqdm,
                                     @RequestParam("keyword") String keyword,
                                     @RequestParam("page") Integer page,
                                     @RequestParam("rows") Integer rows,
                                     @RequestParam("bounds") String bounds,
                                     @RequestParam(value = "level",required = false) Integer level,
                                     @RequestParam(value = "querytype",required = false,defaultValue = "1") String querytype,
                                     @RequestParam(value = "pointLonlat",required = false) String pointLonlat,
                                     @RequestParam(value = "queryRadius",required = false) Double queryRadius) {
        BaseObjectResponse response = new BaseObjectResponse();
        // Any exception, including one from parseObject on a reply it cannot read, lands in the
        // catch below, so the client gets a response object rather than an error thrown from this
        // method.
        try {
            TDTPOIQueryParam queryParam = new TDTPOIQueryParam();
            queryParam.setCount(rows.toString());
            // The remote start is a row offset, not a page number: page 2 with rows 20 gives start
            // "40", so pages count from zero.
            queryParam.setStart(page * rows + "");
            queryParam.setKeyWord(keyword);
            queryParam.setQueryType(querytype);
            // Without a level the query uses "10"; a supplied level is sent as its decimal text.
            if(level == null) {
                queryParam.setLevel("10");
            } else {
                queryParam.setLevel(level + "");
            }
            if(StringUtils.isNotEmpty(xzqdm)) {
                // An int plus a String concatenates, so xzqdm "4401" becomes "1564401"; an empty
                // code, which is the default, sends no admin code at all.
                queryParam.setSpecifyAdminCode(156+xzqdm);
            }
            // Radius and center point are set only when present; otherwise those fields keep
            // whatever the param object starts with.
            if(ObjectUtils.isNotEmpty(queryRadius)) {
                queryParam.setQueryRadius(queryRadius);
            }
            if(StringUtils.isNotEmpty(pointLonlat)) {
                queryParam.setPointLonlat(pointLonlat);
            }
            queryParam.setMapBound(bounds);
            // The caller's user-agent header is passed on to the service and is null when the
            // header is absent.
            String userAgent = request.getHeader("user-agent");
            String result = poiService.queryPoiResult(queryParam, url, userAgent);
            // The service returns text, which must be a JSON object or parseObject fails and the
            // request is reported as FAILURE.
            JSONObject jsonObj = JSONObject.parseObject(result);
            response.setData(jsonObj);
        } catch (Exception ex) {
            // Data stays unset on failure, so only the exception message and the status tell the
            // client what went wrong.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    // Suggestion lookup with the same inputs as poi.json minus radius, point and querytype, and
    // with the query type forced to "4".
    @ApiOperation(value = "POI查询")
    @RequestMapping(value = "/suggest.json", method = {RequestMethod.GET, RequestMethod.POST}, produces="application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse querySuggest(HttpServletRequest request,
                                     @RequestParam("url") String url,
                                     @RequestParam(value = "xzqdm",required = false) String xzqdm,
                                     @RequestParam("keyword") String keyword,
                                     @RequestParam("page") Integer page,
                                     @RequestParam("rows") Integer rows,
                                     @RequestParam("bounds") String bounds,
                                     @RequestParam(value = "level",required = false) Integer level) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            TDTPOIQueryParam queryParam = new TDTPOIQueryParam();
            queryParam.setCount(rows.toString());
            // Unlike poi.json, page is sent unchanged as the start value, so page 2 gives start
            // "2" whatever rows is.
            queryParam.setStart(page.toString());
            queryParam.setKeyWord(keyword);
            queryParam.setQueryType("4");
            // Same default as poi.json: a missing level becomes "10".
            queryParam.setLevel(level!=null ? level+"" : "10");
            // xzqdm has no default here, so both null and empty skip the admin code.
            if(StringUtils.isNotEmpty(xzqdm)) {
                queryParam.setSpecifyAdminCode(156+xzqdm);
            }
            queryParam.setMapBound(bounds);
            String userAgent = request.getHeader("user-agent");
            String result = poiService.queryPoiResult(queryParam, url, userAgent);
            JSONObject jsonObj = JSONObject.parseObject(result);
            response.setData(jsonObj);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    // Geocoding pass-through where type defaults to "geocode" and postStr goes to the service as
    // is, with no parameter object built.
    @ApiOperation(value = "POI查询")
    @RequestMapping(value = "/geocoder.json", method = {RequestMethod.GET, RequestMethod.POST}, produces="application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse queryGeocoder(HttpServletRequest request,
                                        @RequestParam("url") String url,
                                        @RequestParam(value = "type", required = false, defaultValue = "geocode") String type,
                                        @RequestParam(value = "postStr", required = true) String postStr) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userAgent = request.getHeader("user-agent");
            // This overload of queryPoiResult takes the type and raw post string instead of a
            // TDTPOIQueryParam.
            String result = poiService.queryPoiResult(type, postStr, url, userAgent);
            JSONObject jsonObj = JSONObject.parseObject(result);
            response.setData(jsonObj);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

}
