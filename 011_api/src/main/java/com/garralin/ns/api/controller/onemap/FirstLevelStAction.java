/*
 * Serves land first-level classification area statistics for an administrative division code. Each
 * of the four GET handlers derives a level from the trailing zeros of xzqdm and calls the matching
 * LandCls1StService query. It returns the whole result list as EasyUIResponse rows, with the total
 * set to the list size, so there is no paging. The two thematic handlers split the comma-separated
 * type into a list and skip the query when type is blank. Exceptions are logged at info level and
 * returned as failure responses.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.dto.st.LandXzqClsGroupMjSt;
import com.garralin.ns.onemap.dto.st.LandXzqClsMjSt;
import com.garralin.ns.onemap.service.st.LandCls1StService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @description: 一级分类统计
 **/
@Api(tags = "土地一级分类统计")
@Controller
@RequestMapping("/st/level1")
public class FirstLevelStAction extends BaseController {
    /**
     * Statistics service that all four handlers query.
     */
    @Autowired
    LandCls1StService landCls1StService;

    @ApiOperation("土地分类统计查询")
    @RequestMapping(value = "/clsMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse clsMjSt(HttpServletRequest request,
                                  @RequestParam(value = "xzqdm", required = true) String xzqdm,
                                  @RequestParam(value = "type", required = true) String type) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // 按行政区代码末尾的 0 判断级别
            int level = 0;
            // The "0000" test must come first, because any code ending in "0000" also ends in
            // "00". For example, "120000" gives level 1, "120100" gives level 2, and "120102"
            // keeps level 0.
            if (xzqdm.endsWith("0000")) {
                level = 1;
            } else if (xzqdm.endsWith("00")) {
                level = 2;
            }
            // The total is the size of the returned list, not a separate count, so it always
            // matches the number of rows.
            List<LandXzqClsMjSt> results = landCls1StService.queryClsStByXzqdmAndLevel(type, xzqdm, level);
            response.setTotal((long) results.size());
            response.setRows(results);
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("土地分类统计查询")
    @RequestMapping(value = "/clsGroupMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse clsGroupMjSt(HttpServletRequest request,
                                       @RequestParam(value = "xzqdm", required = true) String xzqdm,
                                       @RequestParam(value = "tag", required = true) Integer tag,
                                       @RequestParam(value = "type", required = true) String type) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int level = 0;
            // Same level derivation as clsMjSt. It is repeated in all four handlers, and a change
            // to the rule must be made in each.
            if (xzqdm.endsWith("0000")) {
                level = 1;
            } else if (xzqdm.endsWith("00")) {
                level = 2;
            }
            // tag is forwarded to the service unchanged as the extra grouping argument.
            List<LandXzqClsGroupMjSt> results = landCls1StService.queryXzqClsGroupStByXzqdmAndLevel(type, xzqdm, level, tag);
            response.setTotal((long) results.size());
            response.setRows(results);
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("统计查询")
    @RequestMapping(value = "/thematicMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse thematicMjSt(HttpServletRequest request,
                                       @RequestParam(value = "xzqdm", required = true) String xzqdm,
                                       @RequestParam(value = "type", required = true) String type) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int level = 0;
            if (xzqdm.endsWith("0000")) {
                level = 1;
            } else if (xzqdm.endsWith("00")) {
                level = 2;
            }
            List<LandXzqClsMjSt> results = new ArrayList<>();
            // A blank type skips the service and returns an empty row list with total 0 instead of
            // failing.
            if (StringUtils.isNotBlank(type)) {
                // "a,b" becomes ["a","b"] as a fixed-size list. Both that list and the raw type
                // string are passed to the service.
                List<String> cls2List = Arrays.asList(type.split(","));
                results = landCls1StService.queryThematicByXzqdmAndLevel(xzqdm, level, cls2List, type);
            }
            response.setTotal((long) results.size());
            response.setRows(results);
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("统计查询")
    @RequestMapping(value = "/thematicGroupMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse thematicGroupMjSt(HttpServletRequest request,
                                            @RequestParam(value = "xzqdm", required = true) String xzqdm,
                                            @RequestParam(value = "tag", required = true) Integer tag,
                                            @RequestParam(value = "type", required = true) String type) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int level = 0;
            if (xzqdm.endsWith("0000")) {
                level = 1;
            } else if (xzqdm.endsWith("00")) {
                level = 2;
            }
            List<LandXzqClsGroupMjSt> results = new ArrayList<>();
            if (StringUtils.isNotBlank(type)) {
                List<String> cls2List = Arrays.asList(type.split(","));
                // Same splitting as thematicMjSt, with tag forwarded to the grouped query.
                results = landCls1StService.queryThematicGroupStByXzqdmAndLevel(xzqdm, level, tag, cls2List, type);
            }
            response.setTotal((long) results.size());
            response.setRows(results);
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
