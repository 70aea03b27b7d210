/*
 * Answers area-statistics queries for an administrative division code. Both handlers derive a
 * level from the trailing zeros of xzqdm, and they query ThematicService only when type and scene
 * are non-blank. The rows and their count are returned in an EasyUIResponse. Failures are logged
 * at info level and converted with EasyUIResponse.buildFailuaResponse.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.dto.st.LandXzqClsGroupMjSt;
import com.garralin.ns.onemap.dto.st.LandXzqClsMjSt;
import com.garralin.ns.onemap.service.catalog.ThematicService;
import com.garralin.ns.onemap.service.st.LandCls1StService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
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
 * <p>Title: ThematicController</p>
 * <p>Description: 专题操作</p>
 */
@Api(tags = {"专题操作"})
@Controller
@RequestMapping("/thematic")
public class ThematicController
    extends BaseController {
	@Autowired
	LandCls1StService landCls1StService;
	@Autowired
	ThematicService thematicService;
	
    @ApiOperation(value = "统计查询")
    @RequestMapping(value = "/thematicMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse thematicMjSt(HttpServletRequest request,
    		@RequestParam(value = "xzqdm", required = true) String xzqdm,
    		@RequestParam(value = "type", required = true) String type,
    		@RequestParam(value = "scene", required = true) String scene){
		EasyUIResponse response = new EasyUIResponse();
        try {
            
            // The level comes from the code suffix, and the longer suffix is checked first because
            // any code ending in 0000 also ends in 00. For example, 320000 gives 1, 320100 gives
            // 2, and 320102 keeps 0.
            int level = 0;
            if (xzqdm.endsWith("0000")) {
                
                level = 1;
            }
            else if (xzqdm.endsWith("00")) {
                
                level = 2;
            }
                        
            List<LandXzqClsMjSt> results = new ArrayList<LandXzqClsMjSt>();
            // required = true only rejects absent parameters, so blank values still arrive. In
            // that case no query runs and the reply has total 0 with an empty row list.
            if(StringUtils.isNotBlank(type) && StringUtils.isNotBlank(scene)) {
            	results = thematicService.queryThematicByXzqdmAndLevel(xzqdm,level,type,scene);
            }
            
            // The total is the size of the returned list, not a count from a separate paged query.
            response.setTotal((long)results.size());
            response.setRows(results);
            return response;
        }
        catch (Exception ex) {
            // The full exception is logged at info level and then returned as a failure response,
            // not as an HTTP error.
            logger.info(ex.getMessage(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
    
    @ApiOperation(value = "统计查询")
    @RequestMapping(value = "/thematicGroupMjSt.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse thematicGroupMjSt(HttpServletRequest request,
    		@RequestParam(value = "xzqdm", required = true) String xzqdm,
    		@RequestParam(value = "tag", required = true) Integer tag,
    		@RequestParam(value = "type", required = true) String type,
    		@RequestParam(value = "scene", required = true) String scene){
		EasyUIResponse response = new EasyUIResponse();
        try {
            
            // Uses the same suffix rule as thematicMjSt: 0000 gives level 1, otherwise 00 gives 2,
            // otherwise the level stays 0.
            int level = 0;
            if (xzqdm.endsWith("0000")) {
                
                level = 1;
            }
            else if (xzqdm.endsWith("00")) {
                
                level = 2;
            }
                        
            List<LandXzqClsGroupMjSt> results = new ArrayList<LandXzqClsGroupMjSt>();
            if(StringUtils.isNotBlank(type) && StringUtils.isNotBlank(scene)) {
            	// tag is passed through unchecked to the grouped query; only type and scene decide
            	// whether the service is called.
            	results = thematicService.queryThematicGroupStByXzqdmAndLevel(xzqdm,level, tag, type, scene);
            }
            
            response.setTotal((long)results.size());
            response.setRows(results);
            return response;
        }
        catch (Exception ex) {
            logger.info(ex.getMessage(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
}
