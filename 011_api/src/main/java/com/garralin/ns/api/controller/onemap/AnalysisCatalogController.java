/*
 * Serves HTTP endpoints under /analysisCatalog for the analysis catalog tree, the year-tagged
 * layers under each catalog node, analysis solutions, the items assigned to them, their user
 * grants, and item lookups by hot-service type. Each handler builds a filter string of ";"-joined
 * conditions such as "Q_type_N_IN=0,1" and a sort string such as "SORT_sort_ASC". It hands these
 * to AnalysisCatalogService, AnalysisCatalogNewService or AnalysisHotService and puts the result
 * in a BaseObjectResponse. Every handler catches its own exceptions: most ".json" handlers return
 * BaseResponse.buildFailuaResponse, and the rest set status "FAILURE" plus the message on the
 * response they return. The void ".do" handlers write a Gson-serialized BaseResponse straight to
 * the servlet writer. Handlers keep no per-request state of their own and call only the injected
 * services.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.onemap.domain.analysis.AnalSolution;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2Catalog;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2User;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalog;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalogLayer;
import com.garralin.ns.onemap.service.analysis.AnalysisCatalogNewService;
import com.garralin.ns.onemap.service.analysis.AnalysisCatalogService;
import com.garralin.ns.onemap.service.analysis.AnalysisHotService;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "应用分析目录")
@Controller
@RequestMapping(value = "/analysisCatalog")
public class AnalysisCatalogController extends BaseController {
	/**
	 * Backs most endpoints here: catalog nodes, catalog layers, solutions and their item and user
	 * links.
	 */
	@Autowired
	private AnalysisCatalogService analysisCatalogService;
	@Autowired
	private AnalysisHotService analysisHotService;

	/**
	 * Used only by listCatalogTree.json when flag is "new"; it builds the tree from role IDs
	 * instead of from a filter string.
	 */
	@Autowired
	private AnalysisCatalogNewService analysisCatalogNewService;

	/**
	 * Turns the request token into the role ID string that the "new" tree branch passes on.
	 */
	@Autowired
	private ITokenService tokenService;

	@Autowired
	private ConstantConfig constantConfig;


	/**
	 * Returns the catalog tree in one of two ways, chosen by flag: by the caller's roles, or by
	 * the filter and sort strings.
	 */
	@ApiOperation(value = "查询分析目录树")
	@RequestMapping(value = "/listCatalogTree.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listByCatalogType(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam,
										  @RequestParam(value = "flag", required = false) String flag,
										  @RequestParam(value = "token", required = false) String token) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// A blank or missing filter becomes empty so the type condition can always be
			// appended. For example, null becomes ";Q_type_N_IN=0,1" and "Q_name_S_EQ=a" becomes
			// "Q_name_S_EQ=a;Q_type_N_IN=0,1".
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}
			filterParam=filterParam+";Q_type_N_IN=0,1";

			String sortParam="SORT_sort_ASC";

			List<AnalysisCatalog> catalogs = null;

			// The token is resolved before the branch, so a failing lookup ends the request even
			// when flag is not "new". In that case the role string itself goes unused.
			String roleIdStr = tokenService.getRoleIdsByToken(token);
			// The literal comes first, so a missing flag is safe and falls to the filter-based
			// branch. The "new" branch ignores filterParam and sortParam entirely.
			if ("new".equals(flag)) {
				catalogs = analysisCatalogNewService.queryCatalogTree(roleIdStr);
			} else {
				catalogs = analysisCatalogService.queryCatalogTree(filterParam, sortParam);
			}

			response.setData(catalogs);
		} catch (Exception ex) {
			// Any failure, including one from token resolution, becomes a failure response instead
			// of an error page.
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}


	/**
	 * Java overload of listByCatalogType with a different URL and no token. It returns the flat
	 * list from queryCatalog under the same type condition and sort as the legacy tree branch.
	 */
	@ApiOperation(value = "查询分析目录树(运维)")
	@RequestMapping(value = "/listCatalogs.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listByCatalogType(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}
			// Same type condition as the tree endpoint, so both views cover the same catalog
			// types.
			filterParam=filterParam+";Q_type_N_IN=0,1";

			String sortParam="SORT_sort_ASC";

			List<AnalysisCatalog> catalogs = analysisCatalogService.queryCatalog(filterParam,sortParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	@ApiOperation(value = "新增分析目录")
	@RequestMapping(value = "/addCatalog.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public void addServiceCatalog(HttpServletResponse httpResponse, @ModelAttribute AnalysisCatalog catalog) {

		// A failed save is recorded on this object instead of returning early, so the client still
		// gets a JSON body below.
		BaseResponse response = new BaseResponse();
		try {
			analysisCatalogService.saveCatalog(catalog);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		// The result is serialized with Gson and written to the raw writer, so the void return and
		// the text/plain mapping decide the reply. A write failure is only logged at debug level,
		// and the client then gets no body.
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "删除分析目录")
	@RequestMapping(value = "/deleteCatalogById.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse deleteServiceCatalogById(HttpServletRequest request, String id) {

		BaseResponse response = new BaseResponse();
		try {
			// The id goes to the service unchecked; a missing or unknown id fails only if
			// deleteOne throws.
			analysisCatalogService.deleteOne(id);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	/**************************************************************
	 * @description 排序分析目录
	 * @param request
	 * @param id
	 * @param sortType
	 * @return com.garralin.ns.common.base.dto.BaseResponse
	 **************************************************************/
	@ApiOperation(value = "排序分析目录")
	@RequestMapping(value = "/sort.json", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse sort(HttpServletRequest request, String id,String sortType) {

		BaseResponse response = new BaseResponse();
		try {
			// A missing or non-numeric sortType makes Integer.parseInt throw before the service is
			// called. That failure comes back as a failure response and nothing is reordered.
			analysisCatalogService.sort(id,Integer.parseInt(sortType));
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}


	@ApiOperation(value = "查询目录下的分析项(运维)")
	@RequestMapping(value = "/listCatalogLayer.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listCatalogLayer(HttpServletRequest request, String filterParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}

			// No type condition is appended here, unlike the catalog queries; layers are listed
			// with the newest year first.
			String sortParam="SORT_year_DESC";

			List<AnalysisCatalogLayer> catalogs = analysisCatalogService.queryCatalogLayer(filterParam,sortParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	/**
	 * 保存分析服务目录图层
	 * @Title: addCatalogLayer
	 * @param httpResponse
	 * @param catalogLayer
	 */
	@ApiOperation(value = "更新分析服务目录")
	@RequestMapping(value = "/addCatalogLayer.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "更新分析服务目录", opType = OpLog.OpType.add)
	public void addCatalogLayer(HttpServletResponse httpResponse,
								@ModelAttribute AnalysisCatalogLayer catalogLayer) {

		// Same reporting scheme as addCatalog.do: the save failure goes into the body, and the
		// body is written by hand with Gson.
		BaseResponse response = new BaseResponse();
		try {
			analysisCatalogService.saveCatalogLayer(catalogLayer);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "删除应用分析服务目录版本")
	@RequestMapping(value = "/deleteCatalogLayerById.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "删除应用分析服务目录版本", detail = "删除应用分析服务目录版本", opType = OpLog.OpType.del)
	public BaseResponse deleteCatalogLayerById(HttpServletRequest request, String id) {

		BaseResponse response = new BaseResponse();
		try {
			// Deletes a single layer row by id; the parent catalog node is not touched here.
			analysisCatalogService.deleteCatalogLayer(id);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}


	@ApiOperation(value = "查询目录下的分析项")
	@RequestMapping(value = "/queryCatalogLayers.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listCatalogLayerByPidAndYear(HttpServletRequest request, @RequestParam("pid") String pid,
			@RequestParam("year") String year) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Both parameters are required, so the request is rejected if either is absent. For
			// pid "12" and year "2020" the filter is "Q_year_S_EQ=2020;Q_pid_S_EQ=12", built by
			// plain concatenation.
			String filterParam="Q_year_S_EQ="+year;
			filterParam = filterParam+ ";Q_pid_S_EQ="+pid;

			// An empty sort string passes no ordering to the service.
			String sortParam="";

			List<AnalysisCatalogLayer> catalogs = analysisCatalogService.queryCatalogLayer(filterParam,sortParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	@ApiOperation(value = "设置默认版本")
	@RequestMapping(value = "/defaultVersion.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse defaultVersion(HttpServletRequest request, String id,String pid) {

		BaseResponse response = new BaseResponse();
		try {
			// The parent pid is passed along with the layer id, so the service can choose the
			// default layer within that parent.
			analysisCatalogService.setDefault(id,pid);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation(value = "批量添加分析服务目录图层版本")
	@RequestMapping(value = "/batchAddAppVersion.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "批量添加分析服务目录图层版本", detail = "批量添加分析服务目录图层版本", opType = OpLog.OpType.add)
	public void batchAddAppVersion(HttpServletResponse httpResponse,
								   @RequestParam("dataJson") String dataJson) {

		BaseResponse response = new BaseResponse();
		try {
			// fastjson parses dataJson into layer objects. Malformed JSON throws before
			// saveAppVersionList runs, so no layer is saved and the body reports FAILURE.
			List<AnalysisCatalogLayer> appCatalogs = JSONArray.parseArray(dataJson, AnalysisCatalogLayer.class);
			analysisCatalogService.saveAppVersionList(appCatalogs);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "取消默认选项")
	@RequestMapping(value = "/cancelDafault.do", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse cancelDefault(HttpServletRequest request, String id) {

		BaseResponse response = new BaseResponse();
		try {
			// Only the layer id is passed; unlike setDefault, no parent id is involved.
			analysisCatalogService.cancelSetDefault(id);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation(value = "查询分析方案")
	@RequestMapping(value = "/listAnalSolution.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listAnalSolution(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Solutions are queried with the caller's filter alone: no type condition and no sort
			// string.
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}
			List<AnalSolution> catalogs = analysisCatalogService.queryAnalSolution(filterParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	@ApiOperation(value = "新增分析方案")
	@RequestMapping(value = "/addAnalSolution.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public void addAnalSolution(HttpServletResponse httpResponse, @ModelAttribute AnalSolution solution) {

		BaseResponse response = new BaseResponse();
		try {
			// The solution comes from form fields bound by @ModelAttribute; the service decides
			// between insert and update.
			analysisCatalogService.saveAnalSolution(solution);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "删除分析方案")
	@RequestMapping(value = "/deleteOneSolution.json", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse deleteOneSolution(HttpServletResponse httpResponse, String id) {

		BaseResponse response = new BaseResponse();
		try {
			// Failures come back through buildFailuaResponse, unlike the void ".do" handlers that
			// write their own body.
			analysisCatalogService.deleteOneSolution(id);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation(value = "查询分析项")
	@RequestMapping(value = "/queryAnalItems.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse queryAnalItems(HttpServletRequest request,
			@RequestParam(value = "filterParam", required = false) String filterParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}
			// Items are limited to type 1 only, narrower than the 0,1 used for the catalog tree. A
			// blank filter gives ";Q_type_N_IN=1".
			filterParam=filterParam+";Q_type_N_IN=1";

			List<AnalysisCatalog> catalogs = analysisCatalogService.queryItems(filterParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	@ApiOperation(value = "将分析项配到分析方案")
	@RequestMapping(value = "/addAnalItemIdToSolution.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public void addAnalItemIdToSolution(HttpServletResponse httpResponse,
										@RequestParam("dataJson") String dataJson) {

		BaseResponse response = new BaseResponse();
		try {
			// Each array element becomes one solution-to-catalog link. A parse error stops the
			// save and is reported as FAILURE in the written body.
			List<AnalSolution2Catalog> solution2Catalog = JSONArray.parseArray(dataJson, AnalSolution2Catalog.class);
			analysisCatalogService.saveAnalItemIdToSolution(solution2Catalog);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "分析方案对用户授权")
	@RequestMapping(value = "/addSolutionToUser.do", method = { RequestMethod.POST }, produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public void addSolutionToUser(HttpServletResponse httpResponse,
								  @ModelAttribute AnalSolution2User solution2User) {

		BaseResponse response = new BaseResponse();
		try {
			// A single solution-to-user link bound from form fields is saved as one grant.
			analysisCatalogService.saveSolutionToUser(solution2User);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		try {
			// 将结果转json
			com.google.gson.Gson gson = new com.google.gson.Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			httpResponse.getWriter().flush();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
	}

	@ApiOperation(value = "单个查询分析项")
	@RequestMapping(value = "/findOne.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse findOne(HttpServletResponse httpResponse, String solutionid) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Looks up the solution-to-user record by solutionid. Errors are set on this same
			// object rather than via buildFailuaResponse, which is why the declared return type is
			// BaseObjectResponse.
			AnalSolution2User analSolution2User = analysisCatalogService.queryOne(solutionid);

			response.setData(analSolution2User);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 通过分析类型及年份 获取图层服务
	 *
	 * @param request
	 * @param key
	 * @param year
	 * @return
	 */
	@ApiOperation(value = "通过分析类型和年份获取图层服务")
	@RequestMapping(value = "/queryCatalogLayersByAnalKey.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listCatalogLayerByAnalKey(HttpServletRequest request, @RequestParam("key") String key,
			@RequestParam(value = "year", required = false) String year) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Every catalog matching the key contributes its id as a parent filter for the layer
			// query below.
			List<AnalysisCatalog> analysisCatalogs = analysisCatalogService.findOneByAnalKey(key);
			StringBuffer stringBuffer = new StringBuffer();
			// Each id is followed by a comma, so a trailing comma stays. Ids 3 and 7 give "3,7,"
			// and the filter becomes "Q_pid_S_IN=3,7,". No match gives just "Q_pid_S_IN=".
			for (int i = 0; i < analysisCatalogs.size(); i++) {
				stringBuffer.append((analysisCatalogs.get(i).getId()) + ",");
			}
			String filterParam = "Q_pid_S_IN=" + stringBuffer;

			// Year is optional and added only when not blank. For year "2021" with ids 3 and 7 the
			// filter is "Q_pid_S_IN=3,7,;Q_year_S_EQ=2021".
			if (!StringUtils.isBlank(year)) {
				filterParam = filterParam + ";Q_year_S_EQ=" + year;
			}

			String sortParam = "";
			// Layers come back in whatever order the service uses, since the sort string is empty.
			List<AnalysisCatalogLayer> catalogs = analysisCatalogService.queryCatalogLayer(filterParam, sortParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}

	@ApiOperation(value = "查询分析项目录树")
	@RequestMapping(value = "/listCatalogLayers.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse listCatalogLayers(HttpServletRequest request,@RequestParam("filterParam") String filterParam) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// filterParam is required, so an absent parameter is rejected before this point; only
			// blank values reach this branch.
			if (StringUtils.isBlank(filterParam)) {
				filterParam = "";
			}

			String sortParam = "SORT_year_DESC";
			// Same query and ordering as listCatalogLayer.json; only the required filterParam
			// differs.
			List<AnalysisCatalogLayer> catalogs = analysisCatalogService.queryCatalogLayer(filterParam, sortParam);
			response.setData(catalogs);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}

		return response;
	}

	@ApiOperation(value = "按用户查询功能服务")
	@RequestMapping(value = "/findSolutionByUserOrDep.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse findSolutionByUserOrDep(HttpServletResponse httpResponse,String codeOrUser, String flag) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {

		    // codeOrUser and flag pass through unchanged; which one flag selects is up to the
		    // service. A single solution is returned.
		    AnalSolution analSolution = analysisCatalogService.querySolutionByUserOrDep(codeOrUser,flag);
			response.setData(analSolution);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	@ApiOperation(value = "按分析方案查询分析项")
	@RequestMapping(value = "/listAnalItemsBySolutionId.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse listAnalItemsBySolutionId(HttpServletResponse httpResponse, String solutionid) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Returns the catalog items linked to the solution. Failures are reported as FAILURE
			// with the message, and data stays unset.
			List<AnalysisCatalog> analysisItems = analysisCatalogService.AnalItemsBySolutionId(solutionid);

			response.setData(analysisItems);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	@ApiOperation(value = "从分析方案中移除分析项")
	@RequestMapping(value = "/deleteOneItemToSolution.json", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse deleteOneItemToSolution(HttpServletResponse httpResponse, String solutionid,String analysisid) {

		BaseResponse response = new BaseResponse();
		try {
			// Removes one solution-item link, identified by both ids; neither the item nor the
			// solution itself is deleted here.
			analysisCatalogService.deleteOneItemToSolution(solutionid,analysisid);
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	@ApiOperation(value = "获取扩展参数")
	@RequestMapping(value = "/getJsonStr.json", method = { RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse getJsonStr(HttpServletResponse httpResponse,String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The stored extended-parameter string for the id is returned as the data value
			// without parsing.
			String result = analysisCatalogService.findJsonStrById(id);
			response.setData(result);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}
	@ApiOperation(value = "更新扩展参数")
	@RequestMapping(value = "/updateJsonStr.do", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse updateJsonStr(HttpServletResponse httpResponse,String id,String jsonStr) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// jsonStr is stored as given; this code does not check that it is valid JSON. On
			// success the response carries no data, and only a FAILURE status signals an error.
			analysisCatalogService.updateJsonStrById(id,jsonStr);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	@ApiOperation(value = "按分热门服务查询分析项")
	@RequestMapping(value = "/listAnalItemsByHotsericeId.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseObjectResponse listAnalItemsByHotsericeId(HttpServletResponse httpResponse, String hotservicetype) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The only handler that uses AnalysisHotService; items are chosen by hot-service type
			// instead of by solution.
			List<AnalysisCatalog> analysisItems = analysisHotService.AnalItemsByHotserviceType(hotservicetype);

			response.setData(analysisItems);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}
}
