/*
 * Serves the /hotTags endpoints for creating, deleting, updating and querying hot tags, plus a
 * paged lookup of the tags linked to one data classification. The write endpoints delegate to
 * HotTagsService and fill a BaseResponse with a success code, or with a FAILURE status and
 * message, then write it through buildJsonResponse; all three carry OpLog. The query endpoints
 * pass filter and sort strings in the Q_/SORT_ format to the service and return either an
 * EasyUIResponse (total plus rows) or a BaseObjectResponse. The classification lookup first
 * gathers tag ids through DataClassifyHotTagsService and then pages them with HotTagsRepository.
 * When no ids are linked, it falls back to the unrestricted paged search.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.sys.dao.cfg.HotTagsRepository;
import com.garralin.ns.sys.domain.cfg.HotTags;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.impl.cfg.DataClassifyHotTagsService;
import com.garralin.ns.sys.service.impl.cfg.HotTagsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 热门标签表
 */
@Api(tags = "热门标签操作(需整合并到 HottagsController)")
@Controller
@RequestMapping("/hotTags")
public class HotTagsOldController extends BaseController {


    /**
     * Handles saving, updating and deleting tags, and the filter-string searches behind the page,
     * list and single-tag endpoints.
     */
    @Autowired
    private HotTagsService hotTagsService;
    /**
     * Used only by the classification lookup, which queries by an explicit id list with raw limit
     * and start values instead of a filter string.
     */
    @Resource
    private HotTagsRepository hotTagsRepository;
    /**
     * Used only to find which tags are linked to a data classification id.
     */
    @Autowired
    private DataClassifyHotTagsService dataClassifyHotTagsService;
    /**
     * Used only by addHotTags, to resolve the current user from the request before saving.
     */
    @Autowired
    private ITokenService tokenService;


    /**
     * 添加标签
     *
     * @param httpResponse 传参
     * @param hotTags      参数实体
     * @throws Exception 传参
     */
    @ApiOperation("新增标签")
    @RequestMapping(value = "/addHotTags.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "新增标签", opType = OpLog.OpType.add)
    public void addHotTags(HttpServletRequest request, HttpServletResponse httpResponse, @ModelAttribute HotTags hotTags) throws Exception {
        BaseResponse response = new BaseResponse();
        try {
            // The user is resolved from the request token and passed to the service together with
            // the tag. An exception while resolving it is caught below like any save error.
            SysUser sysUser = tokenService.getUserByToken(request,null);
            hotTagsService.saveHotTags(hotTags,sysUser);
            response.setMessage("添加标签成功！");
            // Success is signalled by code 200, while the catch path sets status FAILURE and a
            // message instead of a code.
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Called after both the success and the failure path, so a JSON reply is written whether
        // or not the operation failed.
        response.buildJsonResponse(httpResponse, response,logger);
    }

    /**
     * 删除标签
     *
     * @param httpResponse 传参
     * @param id           传参
     */
    @ApiOperation("删除标签")
    @RequestMapping(value = "/deleteHotTags.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "删除标签", opType = OpLog.OpType.del)
    public void deleteHotTags(HttpServletResponse httpResponse, @RequestParam(value = "id", required = false) String id) {
        BaseResponse response = new BaseResponse();
        try {
            // id is optional at binding, so a null id reaches the service unchanged when the
            // parameter is absent.
            hotTagsService.deleteHotTags(id);
            response.setMessage("删除标签成功！");
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response,logger);
    }

    /**
     * 修改标签
     *
     * @param httpResponse 传参
     * @param hotTags      参数实体
     */
    @ApiOperation("修改标签")
    @RequestMapping(value = "/updateHotTags.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改标签", opType = OpLog.OpType.update)
    public void updateHotTags(HttpServletResponse httpResponse, @ModelAttribute HotTags hotTags) {
        BaseResponse response = new BaseResponse();
        try {
            hotTagsService.updateHotTags(hotTags);
            response.setMessage("修改标签成功！");
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response,logger);
    }

    /**
     * 根据参数查询 标签
     *
     * @param request     传参
     * @param filterParam 参数拼接的条件字段
     * @param sortParam   参数拼接的排序字段
     * @param page        页数
     * @param rows        条数
     * @return 结果集合
     */
    @ApiOperation("分页查询标签")
    @RequestMapping(value = "/searchHotTagsPage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchHotTagsPage(HttpServletRequest request,
                                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                            @RequestParam(value = "page", required = true) String page,
                                            @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // page arrives 1-based and is shifted down by one: page=1, rows=20 gives start 0 and
            // limit 20. A non-numeric value makes Integer.valueOf throw, and the catch turns that
            // into a failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isBlank(sortParam)) {
                // When no sort is sent, a default of createTime descending then weight ascending
                // is applied, written as semicolon-separated SORT_ entries.
                sortParam = "SORT_createTime_DESC;SORT_weight_ASC";
            }
            Page<HotTags> pager = hotTagsService.searchHotTagsPage(filterParam, sortParam, start, limit);
            // total counts matches across all pages, while rows holds only the current page's
            // content.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 根据条件查询标签列表
     *
     * @param request     传参
     * @param filterParam 参数拼接的条件字段
     * @param sortParam   参数拼接的排序字段
     * @return 结果集合
     */
    @ApiOperation("查询标签列表")
    @RequestMapping(value = "/searchHotTagsList.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchHotTagsList(HttpServletRequest request,
                                          @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                          @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Uses the same default sort string as the paged search, so an empty sortParam is
            // never passed to the service.
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createTime_DESC;SORT_weight_ASC";
            }
            List<HotTags> hotTagsList = hotTagsService.searchHotTagsList(filterParam, sortParam);
            response.setData(hotTagsList);
        } catch (Exception ex) {
            // Errors are reported inside the same BaseObjectResponse rather than through
            // buildFailuaResponse, so this one object is returned on both paths.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 根据条件查询标签列表详情
     *
     * @param request     传参
     * @param filterParam 参数拼接的条件字段
     * @return 结果集合
     */
    @ApiOperation("查询列表详情")
    @RequestMapping(value = "/searchHotTagsOne.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchHotTagsList(HttpServletRequest request,
                                          @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam) {
        // Shares the list method's name as an overload with fewer parameters but is mapped to its
        // own URL. It returns the single tag the service finds for filterParam, which is empty
        // when absent.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            HotTags hotTags = hotTagsService.searchHotTagsOne(filterParam);
            response.setData(hotTags);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 根据条件查询数据分类标签分页列表
     *
     * @param request     传参
     * @param filterParam 参数拼接的条件字段
     * @param sortParam   参数拼接的排序字段
     * @param page        页数
     * @param rows        条数
     * @return 结果集合
     */
    @ApiOperation("按分类ID查询标签")
    @RequestMapping(value = "/searchHotTagsPageByDataClassifyId.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchHotTagsPageByDataClassifyId(HttpServletRequest request,
                                                            @RequestParam(value = "id", required = true) String id,
                                                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                            @RequestParam(value = "page", required = true) String page,
                                                            @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The classification id is appended as sent, e.g. id=42 gives
            // Q_dataClassifyId_S_EQ=42.
            String param = "Q_dataClassifyId_S_EQ=" + id;
            List<HotTags> hotTagsList = dataClassifyHotTagsService.searchDataClassifyHotTagsList(param, "SORT_createTime_DESC");
            List<String> ids = new ArrayList<>();
            // A null or empty result leaves ids empty, which selects the fallback branch below.
            if (hotTagsList != null && hotTagsList.size() > 0) {
                for (HotTags hotTags : hotTagsList) {
                    ids.add(hotTags.getId());
                }
            }
            // page and rows are parsed only after the linked-id query has run, so a bad value
            // fails at this point. Either way the catch returns a failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            List<HotTags> hotTags = new ArrayList<>();
            long total = 0;
            //若根据dataClassifyId查询出的数据分类标签id列表不为空，则按id列表查询
            if(ids != null && ids.size() > 0){
                String name = "";
                Integer type = null;
                if (StringUtils.isNotBlank(filterParam)) {
                    // Only the name and type conditions are read from filterParam, and sortParam
                    // is not used on this branch. Each ;-separated segment contributes its text
                    // after the first '=', and a later matching segment overrides an earlier one.
                    // For example, Q_name_S=park;Q_type_N=2 gives name %park% and type 2.
                    String[] strings = filterParam.split(";");
                    for (String s : strings) {
                        if (s.contains("Q_name_S")) {
                            // The value is wrapped in % wildcards. A segment with no '=' keeps its
                            // whole text, because indexOf returns -1 and substring then starts at
                            // 0.
                            name = "%" + s.substring(s.indexOf("=") + 1) + "%";
                        }
                        if (s.contains("Q_type_N")) {
                            type = Convert.toInt(s.substring(s.indexOf("=") + 1));
                        }
                    }
                }
                // A non-blank name selects the repository overload that also filters by name. In
                // either overload type is still null when no type segment was given.
                if (StringUtils.isNotBlank(name)) {
                    hotTags = hotTagsRepository.searchHotTagsPage(ids, limit, start, name, type);
                    total = hotTagsRepository.searchHotTagsPage(ids, ids.size(), 0, name, type).size();
                } else {
                    hotTags = hotTagsRepository.searchHotTagsPage(ids, limit, start, type);
                    total = hotTagsRepository.searchHotTagsPage(ids, ids.size(), 0, type).size();
                }
            }else {
                //若根据dataClassifyId查询出的数据分类标签id列表为空，则查询所有标签
                Page<HotTags> hotTagsPage = hotTagsService.searchHotTagsPage(filterParam, sortParam, start, limit);
                if(ObjectUtil.isNotNull(hotTags)
                        && ObjectUtil.isNotNull(hotTagsPage.getContent())){
                    hotTags = hotTagsPage.getContent();
                }
                // In the fallback the total is the general search's count over all pages. Unlike
                // searchHotTagsPage, this method substitutes no default sort, so sortParam reaches
                // the service as sent and is empty when absent.
                total = hotTagsPage.getTotalElements();
            }
            // Total is the number of matching tags, not the row count of this page: for linked
            // tags the ids are queried once more as one page that holds them all.
            response.setTotal(total);
            response.setRows(hotTags);
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

}
