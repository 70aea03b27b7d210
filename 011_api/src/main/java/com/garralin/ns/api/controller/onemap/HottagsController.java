/*
 * Offers a paged hot-tag query under /hottagsController, backed by HotTagsService and a
 * BizRequestParamDTO that is bound from request parameters and validated. The two URLs,
 * searchHotTagPage.do and searchHottagPage.do, differ only in capitalisation and run identical
 * code, so both give the same result for the same parameters. Results come back as an
 * EasyUIResponse holding the overall total and the current page's records. Any exception from the
 * service becomes a failure response instead of propagating.
 */
package com.garralin.ns.api.controller.onemap;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.HotTags;
import com.garralin.ns.onemap.service.HotTagsService;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "热门标签操作")
@Controller
@RequestMapping("/hottagsController")
public class HottagsController {

    @Resource
    private HotTagsService hottagsService;

    @ApiOperation("热门标签分页查询")
    @RequestMapping(value = "/searchHotTagPage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchHotTagPage(HttpServletRequest request, @Validated@ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<HotTags> hotTagsIPage = hottagsService.searchHotTagsPage(bizRequestParamDTO);
            // getTotal is the MyBatis-Plus count over all pages, while getRecords holds only the
            // requested page.
            response.setTotal(hotTagsIPage.getTotal());
            response.setRows(hotTagsIPage.getRecords());
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("热门标签分页查询")
    @RequestMapping(value = "/searchHottagPage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchHottagPage(HttpServletRequest request, @Validated@ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<HotTags> hotTagsIPage = hottagsService.searchHotTagsPage(bizRequestParamDTO);
            response.setTotal(hotTagsIPage.getTotal());
            response.setRows(hotTagsIPage.getRecords());
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }


}
