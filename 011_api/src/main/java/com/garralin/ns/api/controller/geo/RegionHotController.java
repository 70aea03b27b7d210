/*
 * Serves administrative-region lookups and hot-region edits over HTTP under /regionHot, passing
 * each request's parameters to RegionHotServiceImpl and wrapping what comes back in a response
 * object. MapCityService supplies the current city for the province list, and SysConfigService
 * supplies the region-version setting. Every handler catches Exception, so a failure reaches the
 * client as a response with status FAILURE and the exception message. That status is set either
 * directly or through buildFailuaResponse. Handlers share no state beyond the injected services,
 * and they need no particular call order.
 */
package com.garralin.ns.api.controller.geo;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.RegionHot;
import com.garralin.ns.sys.domain.mapconfig.MapCity;
import com.garralin.ns.sys.dto.RegionDTO;
import com.garralin.ns.sys.dto.RegionHotResponse;
import com.garralin.ns.sys.dto.RegionOriginResponse;
import com.garralin.ns.sys.service.impl.RegionHotServiceImpl;
import com.garralin.ns.sys.service.impl.mapconfig.MapCityService;
import com.garralin.ns.sys.service.impl.system.SysConfigService;
import org.locationtech.jts.geom.Geometry;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 热点区域
 * */
@Api(tags = "行政区选择接口")
@Controller
@RequestMapping(value = "/regionHot")
public class RegionHotController extends BaseController {
	/**
	 * Supplies every region and hot-region query as well as both write operations.
	 */
	@Autowired
	RegionHotServiceImpl regionService;
	/**
	 * Used only by provinceList.json, to find the current map city whose region code seeds the
	 * province query.
	 */
	@Autowired
	MapCityService mapCityService;
	/**
	 * Used only by getRegionVersion.json, to read the region-version configuration entry.
	 */
	@Autowired
	SysConfigService sysConfigService;

	/**
	 * 省列表
	 */
	@ApiOperation(value = "省列表")
	@RequestMapping(value = "/provinceList.json", method = RequestMethod.GET, produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RegionHotResponse getLevel1RegionsUsingJson() {
		RegionHotResponse regionResp = new RegionHotResponse();
		try {
			// If current() gives no city, getRegion() throws, and the catch below turns this into
			// a FAILURE response instead of an HTTP error.
			MapCity city = mapCityService.current();
			List<RegionHot> results = regionService.queryPACRegionByPCode(city.getRegion());
			// totalCount is just the size of the returned list, so no paging is applied.
			regionResp.setTotalCount(results.size());
			regionResp.setResults(results);
		} catch (Exception ex) {
			// Status and message are the only failure signal, since the handler still returns a
			// normal body, so clients must check the status field.
			regionResp.setStatus("FAILURE");
			regionResp.setMessage(ex.getMessage());
		}
		return regionResp;
	}
	
	/**
	 * 管辖行政区列表
	 */
	@ApiOperation(value = "管辖行政区列表")
	@RequestMapping(value = "/listchildren.json", method = RequestMethod.GET, produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RegionHotResponse getChildRegionsUsingJson(String pCode) {
		RegionHotResponse regionResp = new RegionHotResponse();
		try {
			// Unlike listregions.json, an empty pCode is rejected here, and the thrown message
			// reaches the client through the catch below.
			if (StringUtils.isEmpty(pCode)) {
				throw new IllegalArgumentException("参数pCode不得为空");
			}
			List<RegionHot> results = regionService.queryRegionByPCode(pCode);
			regionResp.setTotalCount(results.size());
			regionResp.setResults(results);
		} catch (Exception ex) {
			regionResp.setStatus("FAILURE");
			regionResp.setMessage(ex.getMessage());
		}
		return regionResp;
	}

	/**
	 * 所有行政区列表
	 */
	@ApiOperation(value = "所有行政区列表")
	@RequestMapping(value = "/listregions.json", method = RequestMethod.GET, produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RegionHotResponse getRegionUsingJson(String pCode, Boolean isShowCountry) {
		RegionHotResponse regionResp = new RegionHotResponse();
		try {
			// With no pCode the fallback -1 is used, so the service receives the pattern -1%.
			if (StringUtils.isEmpty(pCode)) {
				pCode = "-1";
			}
			List<RegionHot> results = new ArrayList<RegionHot>();
			// A null isShowCountry counts as false, and only an explicit true switches to the
			// level-1 and level-2 tree, which ignores pCode.
			if (!Boolean.TRUE.equals(isShowCountry)) {
				// Appending % gives a trailing-wildcard pattern, e.g. pCode 3201 becomes 3201%.
				results = regionService.queryAllRegionsByPcode(pCode + "%");
			} else {
				pCode = "-1";
				results = regionService.queryRegionTreeLevel12();
			}
			regionResp.setTotalCount(results.size());
			// Results are appended to the list the response already holds instead of replacing it,
			// and totalCount equals their number.
			regionResp.getResults().addAll(results);
		} catch (Exception ex) {
			regionResp.setStatus("FAILURE");
			regionResp.setMessage(ex.getMessage());
		}
		return regionResp;
	}
	
	/**
	 * 所有行政区目录树
	 */
	@ApiOperation(value = "所有行政区目录树")
	@RequestMapping(value = "/listRegionTree.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	public @ResponseBody RegionHotResponse listRegionTree(String pCode, Boolean isShowCountry) {
		RegionHotResponse regionResp = new RegionHotResponse();
		try {
			// Uses the same defaulting and isShowCountry switch as listregions.json, and only the
			// service query for the non-country case differs.
			if (StringUtils.isEmpty(pCode)) {
				pCode = "-1";
			}
			List<RegionHot> results = new ArrayList<RegionHot>();
			if (!Boolean.TRUE.equals(isShowCountry)) {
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
	 * 查询县市目录树
	 */
	@ApiOperation(value = "查询县市目录树")
	@RequestMapping(value = "/querySsxTreeData.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	public @ResponseBody BaseResponse querySsxTreeData(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<RegionHot> results = new ArrayList<RegionHot>();
			// With no code the data is an empty list rather than null.
			if (!StringUtils.isEmpty(code)) {
				results = regionService.querySsxTreeData(code);
			}
			response.setData(results);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;

	}
	
	/**
	 * 查询包含指定坐标及级别的区域
	 */
	@ApiOperation(value = "查询包含指定坐标及级别的区域")
	@RequestMapping(value = "/regionCotainPoint", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	public @ResponseBody RegionOriginResponse getRegionContainGeom(double x, double y, int level) {
		// x, y and level are primitives, so a request missing any of them fails in binding before
		// this method runs.
		RegionOriginResponse result = null;
		try {
			result = regionService.queryRegionByGeom(x, y, level);
		} catch (Exception e) {
			// The service builds the whole response on success, so a new one is created only here,
			// because result is still null when the call throws.
			result = new RegionOriginResponse();
			result.setStatus("FAILURE");
			result.setMessage(e.getMessage());
		}
		return result;
	}
	
	/**
	 * 按上级行政区查询
	 * @param request
	 * @param pCode
	 * @param isShowCountry
	 * @return
	 */
	@ApiOperation(value = "按上级行政区查询")
	@RequestMapping(value = "/queryRegionByHead.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = {
			"application/json;charset=UTF-8" })
	public @ResponseBody BaseResponse queryRegionByHead(HttpServletRequest request, String pCode,
			Boolean isShowCountry) {
		BaseObjectResponse response = new BaseObjectResponse();

		try {
			List<RegionHot> results = new ArrayList<RegionHot>();
			// Level 2 is the only level passed, and the list is used only when pCode is empty.
			List<Integer> levelList = new ArrayList<>();
			levelList.add(2);
			// When isShowCountry is true, no query runs and the data is an empty list.
			if (!Boolean.TRUE.equals(isShowCountry)) {
				if (StringUtils.isEmpty(pCode)) {// 查询没有上级的地市
					results = regionService.queryAllData(null, levelList);
				} else {
					// With a pCode the level list is not used, and the code becomes a
					// trailing-wildcard pattern, e.g. 32 becomes 32%.
					results = regionService.queryProviceBypCode(pCode + "%");
				}
			}
			response.setData(results);
		} catch (Exception ex) {
			// The failure response is built from the exception rather than by setting status and
			// message on this response.
			return BaseObjectResponse.buildFailuaResponse(ex);
		}

		return response;
	}
	
	/**
	 * Keyword variant of queryRegionByHead.json, with the same isShowCountry and pCode branching
	 * plus q turned into a pattern.
	 */
	@ApiOperation(value = "按关键字查询")
	@RequestMapping(value = "/queryRegionByKeyWord.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = {
			"application/json;charset=UTF-8" })
	public @ResponseBody BaseResponse queryRegionByKeyWord(HttpServletRequest request, String pCode, String q,
			Boolean isShowCountry) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<RegionHot> results = new ArrayList<RegionHot>();
			List<Integer> levelList = new ArrayList<>();
			levelList.add(2);
			if (!Boolean.TRUE.equals(isShowCountry)) {
				if (StringUtils.isEmpty(pCode)) {
					// A null q is treated as empty, so the pattern is at least %, e.g. q abc with
					// no pCode gives abc% together with level 2.
					results = regionService.queryAllData((q == null ? "" : q) + "%", levelList);
				} else {
					// Both the parent code and the keyword become trailing-wildcard patterns, e.g.
					// pCode 32 and q abc give 32% and abc%.
					results = regionService.queryProviceBypKeyWord(pCode + "%", (q == null ? "" : q) + "%");
				}
			}
			response.setData(results);
		}

		catch (Exception ex) {
			return BaseObjectResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	
	/**
	 * 查询范围图形
	 */
	@ApiOperation(value = "查询范围图形")
	@RequestMapping(value = "/queryShape.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryShape(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			String result = null;
			// An empty code yields null data, and otherwise the geometry is sent as its toString()
			// text, which in JTS is WKT.
			if (!StringUtils.isEmpty(code)) {
				Geometry geo = regionService.queryShapeByCode(code);
				result = geo.toString();
			}
			response.setData(result);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	/**
	 * 查询目录树
	 */
	@ApiOperation(value = "查询目录树")
	@RequestMapping(value = "/queryTreeData.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryTree(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<RegionHot> results = new ArrayList<RegionHot>();
			// An empty code gives an empty list without calling the service.
			if (!StringUtils.isEmpty(code)) {
				results = regionService.queryTreeData(code);
			}
			response.setData(results);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	@ApiOperation(value = "按行政区编码查询")
	@RequestMapping(value = "/queryRegionByCode.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryRegionByCode(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// An empty code returns a blank RegionHot rather than null, unlike queryByCode.json,
			// which leaves the data unset.
			RegionHot results = new RegionHot();
			if (!StringUtils.isEmpty(code)) {
				results = regionService.queryRegionByCode(code);
			}
			response.setData(results);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	/**
	 * 查询省级行政区范围图形
	 */
	@ApiOperation(value = "查询省级行政区范围图形")
	@RequestMapping(value = "/queryShapeByProvince.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryShapeByProvince(String code) {
		// This check sits outside the try and returns a failure before any service call, whereas
		// several other handlers treat an empty code as an empty result.
		if (StringUtils.isEmpty(code)) {
			return BaseResponse.buildFailuaResponse("code不能为空");
		}
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<RegionDTO> list = regionService.queryAllSimpleShapeByProvince(code);
			response.setData(list);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	/**
	 * 查询行政区数据版本
	 */
	@ApiOperation(value = "查询行政区数据版本")
	@RequestMapping(value = "/getRegionVersion.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse getRegionVersion() {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// If findOne returns null for the region-version key, getValue() throws and the catch
			// reports FAILURE.
			String version = sysConfigService.findOne("region-version").getValue();
			response.setData(version);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	
	

	/**
	 * 按行政区编码查询
	 */
	@ApiOperation(value = "按行政区编码查询")
	@RequestMapping(value = "/queryByCode.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryByCode(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// With an empty code the data is never set, and the status is left untouched.
			if (!StringUtils.isEmpty(code)) {
				RegionHot region = regionService.queryRegionByCode(code);
				response.setData(region);
			}
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	@ApiOperation(value = "按名称查询")
	@RequestMapping(value = "/queryByName.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryByName(String name) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// An empty name skips the query and leaves the data unset, as in queryByCode.json.
			if (!StringUtils.isEmpty(name)) {
				List<RegionHot> list = regionService.queryByName(name);
				response.setData(list);
			}
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	
	/** 查询该编码关联的地区
	 * @param code
	 * @return
	 */
	@ApiOperation(value = "关联查询")
	@RequestMapping(value = "/queryRegionChain.json", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryRegionChainByCode(String code) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// code is passed on without an emptiness check, so empty or null values are left to
			// the service.
			List<RegionHot> list = regionService.queryRegionChainByCode(code);
			response.setData(list);
		} catch (Exception ex) {
			response.setStatus("FAILURE");
			response.setMessage(ex.getMessage());
		}
		return response;
	}
	
	/***
	 * 新增or编辑热点区域
	 * @param response
	 * @param regionHot
	 * @return
	 */
	@ApiOperation(value = "新增or编辑热点区域")
	@RequestMapping(value = "/addHotRegion.do", method = RequestMethod.POST, produces = {
			"application/json;charset=UTF-8" })
	@OpLog(name = "修改热点区域", opType = OpLog.OpType.update)
	public @ResponseBody BaseResponse addHotRegion(HttpServletResponse response, @ModelAttribute RegionHot regionHot) {
		BaseObjectResponse re = new BaseObjectResponse();
		try {
			// regionHot is filled from the request parameters by @ModelAttribute, and on success
			// the response carries no data.
			regionService.addRegionHot(regionHot);
		} catch (Exception ex) {
			re.setMessage(ex.getMessage());
			re.setStatus("FAILURE");
		}
		
		return re;
	}
	
	/***
	 * 删除热点区域
	 * @param id
	 * @return
	 */
	@ApiOperation(value = "删除热点区域")
	@RequestMapping(value = "/deleteHotRegion.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	@OpLog(name = "删除热点区域", opType = OpLog.OpType.del)
	public BaseResponse deleteHotRegion(HttpServletRequest request, String id) {

		// A plain BaseResponse is enough because deletion returns nothing, and a failure replaces
		// it with one built from the exception.
		BaseResponse response = new BaseResponse();

		try {
			// The endpoint accepts GET as well as POST, and id goes unchecked, so an empty or
			// missing id reaches the service.
			regionService.deleteRegionHot(id);
		}

		catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
}
