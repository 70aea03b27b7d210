/*
 * Runs a POI keyword search by mapping request parameters onto a TDTPOIQueryParam and passing it,
 * with the caller's url and User-Agent, to TDTPoiService. The service's reply text is parsed as a
 * JSON object and returned as the response data. All six parameters are plain @RequestParam, so
 * Spring requires each one before the handler runs.
 */
package com.garralin.ns.api.controller.geo;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.onemap.outside.dto.TDTPOIQueryParam;
import com.garralin.ns.geo.service.impl.TDTPoiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "天地图POI服务")
@Controller
@RequestMapping(value = "/tdt")
public class TDTQueryController extends BaseController {
	@Autowired 
	TDTPoiService poiService;
	
	@ApiOperation(value = "POI查询")
	@RequestMapping(value = "/poi.json", method = { RequestMethod.GET,RequestMethod.POST }, produces = {"application/json;charset=UTF-8" })
	public @ResponseBody BaseObjectResponse addOne(HttpServletRequest request,
			@RequestParam("url") String url, @RequestParam("xzqdm") String xzqdm,  @RequestParam("keyword") String keyword,  @RequestParam("page") Integer page,
			@RequestParam("rows")  Integer rows, @RequestParam("bounds") String bounds) {

		BaseObjectResponse response = new BaseObjectResponse();
		try {
			TDTPOIQueryParam queryParam = new TDTPOIQueryParam();
			// page and rows are passed as strings exactly as given, e.g. page 2 and rows 10 send
			// start 2 and count 10.
			queryParam.setCount(rows.toString());
			queryParam.setStart(page.toString());
			queryParam.setKeyWord(keyword);
			// Query type and level are fixed for every request, and only the remaining fields come
			// from the caller.
			queryParam.setQueryType("1");
			queryParam.setLevel("10");
			// The admin code is xzqdm with the fixed prefix 156, e.g. xzqdm 320100 gives
			// 156320100.
			queryParam.setSpecifyAdminCode("156" + xzqdm);
			queryParam.setMapBound(bounds);
			
			// The caller's User-Agent header is forwarded with the query and url.
			String userAgent = request.getHeader("user-agent");
			String result = poiService.queryPoiResult(queryParam, url, userAgent);
			// The reply is parsed with fastjson, and text that is not a JSON object throws and is
			// reported as FAILURE.
			JSONObject jsonObj = JSONObject.parseObject(result);
			response.setData(jsonObj);
		}
		catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}

		return response;
	}
	
}
