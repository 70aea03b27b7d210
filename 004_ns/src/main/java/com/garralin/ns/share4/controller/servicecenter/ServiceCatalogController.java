/*
 * Exposes list, set-default, delete and save operations over service catalog categories, each
 * passing straight to the catalog service. Only the list endpoint catches exceptions; the other
 * three return a fresh default response and let any service exception propagate out of the
 * handler.
 */
package com.garralin.ns.share4.controller.servicecenter;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalog;
import com.garralin.ns.share4.service.servicecenter.ShareServiceCatalogService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务目录接口")
@RestController("share4ServiceCatalogController")
@Slf4j
@RequestMapping("share/catalog")
public class ServiceCatalogController {
  @Autowired
  ShareServiceCatalogService serviceCatalogService;


  @ApiOperation("查询所有目录分类")
  @PostMapping(value = "list", produces = "application/json;charset=UTF-8")
  public RowsResponse queryDataCatalogList(HttpServletRequest request) {
    RowsResponse<ShareServiceCatalog> response = new RowsResponse<>();
    try {
      List<ShareServiceCatalog> catalogList = serviceCatalogService.list();
      response.setRows(catalogList);
      // Total is the size of the full list, because no paging is applied here.
      response.setTotal((long) catalogList.size());
    } catch (Exception e) {
      response.markFailure(e.getMessage());
      log.error(e.getMessage(), e);
    }
    return response;
  }

  @ApiOperation("设置该目录为默认目录")
  @PostMapping(value = "setDefault", produces = "application/json;charset=UTF-8")
  public BaseResponse setCatalogDefault(HttpServletRequest request,
                                        String id) {
    BaseResponse response = new BaseResponse();
    // An empty or missing id skips the call but still returns the default response unchanged.
    if (StrUtil.isNotEmpty(id)) {
      serviceCatalogService.setDefault(id);
    }
    return response;
  }

  @ApiOperation("删除目录分类")
  @PostMapping(value = "delete", produces = "application/json;charset=UTF-8")
  public BaseResponse deleteCatalog(HttpServletRequest request,
                                    String id) {
    BaseResponse response = new BaseResponse();
    // Uses the same guard as setDefault, so removal runs only for a non-empty id.
    if (StrUtil.isNotEmpty(id)) {
      serviceCatalogService.removeById(id);
    }
    return response;
  }

  @ApiOperation("保存目录分类")
  @PostMapping(value = "save", produces = "application/json;charset=UTF-8")
  public BaseResponse saveCatalog(HttpServletRequest request,
                                  @ModelAttribute ShareServiceCatalog catalog) {
    BaseResponse response = new BaseResponse();
    // The catalog's fields are bound from request parameters rather than a JSON body. The default
    // response is returned once save completes, and whatever save returns is not inspected.
    serviceCatalogService.save(catalog);
    return response;
  }

}
