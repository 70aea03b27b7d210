/*
 * A REST controller under zyfx/catalog/scheme for catalog schemes: it lists them flat or as a
 * tree, deletes one and saves one. The two list handlers share one filter rule: unless
 * needResCatalog is true, they append a Q_key_S_NLK=zyml clause to the caller's filterParam, sort
 * by SORT_sort_ASC, and report total as the size of the returned list. Every handler delegates to
 * ZyfxCatalogSchemeService, catches exceptions, logs them and marks the response failed instead of
 * propagating them.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 目录方案接口
 *
 */
@Api(tags = "目录方案接口")
@RestController
@RequestMapping("zyfx/catalog/scheme")
public class ZyfxCatalogSchemeController {

    /**
     * Used in the catch blocks so the stack trace is recorded together with the message.
     */
    private static final Logger log = LoggerFactory.getLogger(ZyfxCatalogSchemeController.class);

    /**
     * Handles every scheme operation exposed by this controller.
     */
    @Autowired
    ZyfxCatalogSchemeService zyfxCatalogSchemeService;


    /**
     * 查询目录方案列表
     *
     * @param request
     * @return
     */
    @ApiOperation("查询方案列表")
    @GetMapping(value = "listAll", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RowsResponse queryDataCatalogList(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam,
                                             @RequestParam(value = "needResCatalog", defaultValue = "false", required = false) Boolean needResCatalog) {
        RowsResponse<ZyfxCatalogScheme> response = new RowsResponse<>();
        try {
            // The order is fixed, and callers cannot change it through this endpoint.
            String sortParam = "SORT_sort_ASC";
            // needResCatalog defaults to false, so the extra clause is added unless the caller
            // asks for true. Existing filters are joined with ';'. For example, filterParam "X"
            // becomes "X;Q_key_S_NLK=zyml", and a blank or missing value becomes the clause alone.
            if (!needResCatalog) {
                if (StrUtil.isNotBlank(filterParam)) {
                    filterParam = filterParam + ";Q_key_S_NLK=zyml";
                } else {
                    filterParam = "Q_key_S_NLK=zyml";
                }
            }
            // Returns the schemes as a flat list, so total is the number of schemes that matched.
            List<ZyfxCatalogScheme> catalogSchemes = zyfxCatalogSchemeService.listAll(filterParam, sortParam);
            response.setRows(catalogSchemes);
            response.setTotal(Long.valueOf(catalogSchemes.size()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 查询目录方案列表树
     *
     * @param request
     * @return
     */
    @ApiOperation("查询方案列表树")
    @GetMapping(value = "listTree", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public RowsResponse queryDataCatalogListTree(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam,
                                                 @RequestParam(value = "needResCatalog", defaultValue = "false", required = false) Boolean needResCatalog) {
        RowsResponse<ZyfxCatalogScheme> response = new RowsResponse<>();
        try {
            String sortParam = "SORT_sort_ASC";
            // Applies the same clause rule as listAll, so the two endpoints should be kept in step
            // when either one changes.
            if (!needResCatalog) {
                if (StrUtil.isNotBlank(filterParam)) {
                    filterParam = filterParam + ";Q_key_S_NLK=zyml";
                } else {
                    filterParam = "Q_key_S_NLK=zyml";
                }
            }
            // queryTree returns the schemes nested, and total counts only the entries of the
            // returned list.
            List<ZyfxCatalogScheme> catalogSchemes = zyfxCatalogSchemeService.queryTree(filterParam, sortParam);
            response.setRows(catalogSchemes);
            response.setTotal(Long.valueOf(catalogSchemes.size()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 删除目录方案
     *
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("删除目录方案")
    @PostMapping(value = "delete", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse deleteCatalog(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        // A missing or empty id returns a success response without calling deleteOne.
        if (StrUtil.isNotEmpty(id)) {
            try {
                zyfxCatalogSchemeService.deleteOne(id);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage(), e);
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 保存方案
     *
     * @param request
     * @return
     */
    @ApiOperation("保存方案")
    @PostMapping(value = "save", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public BaseResponse saveCatalog(HttpServletRequest request, @ModelAttribute ZyfxCatalogScheme catalogScheme) {
        BaseResponse response = new BaseResponse();
        try {
            // The scheme is bound from the request fields through @ModelAttribute and passed to
            // saveOne unchanged.
            zyfxCatalogSchemeService.saveOne(catalogScheme);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
