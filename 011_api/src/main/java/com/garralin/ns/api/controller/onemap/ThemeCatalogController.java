/*
 * Serves the theme catalog tree and its maintenance operations. getThemeCatalog is the
 * access-controlled path: it reads the caller's role ids from the access_token header through
 * TokenServiceImpl. The role string all gets the full tree. Any other caller is limited to catalog
 * schemes granted by OneMapCatalogSchemeService, with the node ids listed for that grant hidden.
 * The other handlers pass ids straight to ThemeCatalogService with no token check. They report
 * failures either as a FAILURE status with the exception message or through
 * BaseResponse.buildFailuaResponse.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.lang.tree.Tree;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;
import com.garralin.ns.onemap.entity.ThemeCatalog;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;
import com.garralin.ns.onemap.service.ThemeCatalogService;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>Title: ThemeCatalogController</p >
 * <p>Description: 专题目录操作</p >
 */
@Api(tags = {"专题目录操作"})
@Controller
@RequestMapping("/themeCatalogController")
public class ThemeCatalogController extends BaseController {

	@Resource
	private ThemeCatalogService themeCatalogService;
	@Resource
	private OneMapCatalogSchemeService oneMapCatalogSchemeService;
	@Autowired
	private TokenServiceImpl tokenService;

	/**
	 * 获取专题目录树（通过token获取）
	 *
	 * @param request
	 * @param catalogType
	 * @return
	 */
	@ApiOperation(value = "获取专题目录树或者专题树（通过token获取）")
	@RequestMapping(value = "/getThemeCatalog.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse getThemeCatalog(HttpServletRequest request,
										@RequestParam(value = "catalogType", required = true) Integer catalogType,
										@RequestParam(value = "type", required = false) String type,
										@RequestParam(value = "catalogSchemeId", required = false) String catalogSchemeId) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The token is read only from the access_token header, not from parameters. A missing
			// or empty header aborts with a FAILURE response.
			String token = request.getHeader("access_token");
			if (StringUtils.isEmpty(token)) {
				throw new RuntimeException("未获取到有效token");
			}
			// An absent type means catalog. Later only the exact value theme selects the theme
			// list, and any other value builds the catalog tree.
			if (StringUtils.isEmpty(type)) {
				type = "catalog";
			}
			String roleIdStr = tokenService.getRoleIdsByToken(token);
			List<Tree<String>> list = null;
			//获取当前角色不显示的目录节点
			List<String> notIdList = null;
			// The literal role string all skips every grant check. It passes catalogType, type and
			// the possibly null catalogSchemeId to the service unchanged.
			if ("all".equals(roleIdStr)) {
				list = themeCatalogService.getThemeCatalogTree(catalogType, type, catalogSchemeId);
			} else {

				//获取当前角色授权目录方案
				List<OneMapCatalogSchemeRole> catalogSchemeRole = oneMapCatalogSchemeService.getCatalogSchemeRole(catalogType, roleIdStr);
				// A role with no scheme grants for this catalogType is refused instead of being
				// shown an empty tree.
				if (catalogSchemeRole == null || catalogSchemeRole.size() == 0) {
					throw new RuntimeException("未查询到授权目录");
				}
				//如果catalogSchemeId为空，则取默认的第一个目录方案
				if (StringUtils.isEmpty(catalogSchemeId)) {
					// Without an explicit scheme, the first grant in the order the service
					// returned is used; for example, grants [s1, s2] select s1.
					catalogSchemeId = catalogSchemeRole.get(0).getCatalogSchemeId();
				}
				boolean granted = false;
				// An explicit catalogSchemeId must exactly match one of the granted scheme ids, or
				// the same not-granted failure is raised.
				for (OneMapCatalogSchemeRole schemeRole : catalogSchemeRole) {
					if (catalogSchemeId.equals(schemeRole.getCatalogSchemeId())) {
						granted = true;
						break;
					}
				}
				if (!granted) {
					throw new RuntimeException("未查询到授权目录");
				}
				//获取当前角色的不显示目录节点
				if (catalogSchemeRole != null && catalogSchemeRole.size() > 0) {
					// Only the first grant for the chosen scheme that has a non-empty exclusion
					// string is used. Its comma-separated ids, for example n1,n2 giving [n1, n2],
					// are the nodes hidden from the tree. If no grant has such a string, notIdList
					// stays null.
					for (int i = 0; i < catalogSchemeRole.size(); i++) {
						String tempId = catalogSchemeRole.get(i).getCatalogSchemeId();
						String notIdStr = catalogSchemeRole.get(i).getNotCatalogId();
						if (tempId.equals(catalogSchemeId) && !StringUtils.isEmpty(notIdStr)) {
							notIdList = Arrays.asList(notIdStr.split(","));
							break;
						}
					}
				}

				//获取专题节点下的所有目录
				if (type.equals("theme")) {
					// The theme list call does not take notIdList, so the hidden node ids only
					// affect the catalog tree.
					list = themeCatalogService.getThemeListByCatalogSchemeId(catalogSchemeId);
				} else {
					list = themeCatalogService.getThemeCatalogTreeByCatalogSchemeId(catalogSchemeId, notIdList);
				}
			}
			response.setData(list);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 获取专题目录树（通过目录方案id获取）
	 *
	 * @param request
	 * @param catalogSchemeId
	 * @return
	 */
	@ApiOperation(value = "获取专题目录树（通过目录方案id）")
	@RequestMapping(value = "/getThemeCatalogByCatalogSchemeId.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse getThemeCatalogByCatalogSchemeId(HttpServletRequest request,
																						@RequestParam(value = "catalogSchemeId", required = true) String catalogSchemeId) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// There is no token or grant check here, so any caller with a scheme id gets the tree.
			// The exclusion list is null, whereas getThemeCatalog fills it from grants.
			List<Tree<String>> list = themeCatalogService.getThemeCatalogTreeByCatalogSchemeId(catalogSchemeId,null);
			response.setData(list);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}


	/**
	 * 新增专题目录
	 *
	 * @param request
	 * @param themeCatalog
	 * @param imageURL
	 * @return
	 * @throws Exception
	 */
	@ApiOperation(value = "增加专题目录")
	@RequestMapping(value = "/addThemeCatalog.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "增加专题目录", opType = OpLog.OpType.add)
	public BaseResponse addThemeCatalog(HttpServletRequest request,
										@ModelAttribute ThemeCatalog themeCatalog,
										@RequestParam(value = "imageURL", required = false) String imageURL) throws Exception {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The Boolean result of the service becomes the data, so a false result still comes
			// back without a FAILURE status.
			Boolean flag = themeCatalogService.addThemeCatalog(themeCatalog);
			response.setData(flag);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 删除专题目录
	 *
	 * @param request
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@ApiOperation(value = "删除专题目录")
	@RequestMapping(value = "/deleteThemeCatalog.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "删除专题目录", opType = OpLog.OpType.del)
	public BaseResponse deleteThemeCatalog(HttpServletRequest request,
										   @RequestParam(value = "id") String id) throws Exception {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// An empty id skips the delete and returns a response with no data and no FAILURE
			// status.
			if (!StringUtils.isEmpty(id)) {
				Integer flag = themeCatalogService.deleteThemeCatalog(id);
				response.setData(flag);
			}
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 排序
	 *
	 * @param request
	 * @param id
	 * @param sortType
	 * @return
	 */
	@ApiOperation(value = "排序")
	@RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse sortCatalog(HttpServletRequest request, String id, String sortType) {
		BaseResponse response = new BaseResponse();
		try {
			// sortType must be an integer string. A parse failure becomes the failure response
			// before sortCatalog runs.
			themeCatalogService.sortCatalog(id, Integer.parseInt(sortType));
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}

	/**
	 * 删除专题目录图片
	 *
	 * @param request
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@ApiOperation(value = "删除专题目录图片")
	@RequestMapping(value = "/deleteImage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse deleteImage(HttpServletRequest request,
									@RequestParam(value = "id") String id) throws Exception {
		BaseResponse response = new BaseResponse();
		try {
			// Only the image of the catalog with this id is targeted. On failure the response is
			// kept but marked FAILURE with the message.
			themeCatalogService.deleteImageById(id);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 自动加载
	 *
	 * @param request
	 * @param id
	 * @param autoLoad
	 * @return
	 */
	@ApiOperation(value = "自动加载")
	@RequestMapping(value = "/autoLoad.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse autoLoad(HttpServletRequest request, @RequestParam(value = "id") String id,
								 @RequestParam(value = "autoLoad") Integer autoLoad) {
		BaseResponse response = new BaseResponse();
		try {
			// autoLoad is required and bound as Integer, so Spring's request binding rejects an
			// absent or non-numeric value before this method runs.
			themeCatalogService.autoLoad(id, autoLoad);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
}
