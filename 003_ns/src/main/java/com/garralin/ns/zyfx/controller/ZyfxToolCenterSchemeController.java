/*
 * Exposes REST endpoints under /zyfx/toolcenter/scheme for listing, reading, saving, deleting,
 * copying and choosing the default tool-set scheme. Each handler calls the single injected
 * schemeService and wraps the outcome in Response.ok, or in Response.error when an exception is
 * caught. Several reads resolve the default scheme in two steps. First findDefault locates it,
 * then getDetailById reloads it by id to get the detailed form.
 */
package com.garralin.ns.zyfx.controller;

import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterScheme;
import com.garralin.ns.zyfx.service.ZyfxToolCenterSchemeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "工具集方案管理")
@RestController
@RequestMapping("/zyfx/toolcenter/scheme")
public class ZyfxToolCenterSchemeController {

    @Autowired
    private ZyfxToolCenterSchemeService schemeService;

    @ApiOperation("查询所有方案")
    @GetMapping("/list")
    public Response<List<ZyfxToolCenterScheme>> list(
            @ApiParam("是否包含详情") @RequestParam(required = false, defaultValue = "false") Boolean withDetails) {
        try {
            List<ZyfxToolCenterScheme> schemes;
            // withDetails defaults to false, so the plain list is returned unless the caller asks
            // for details.
            if (withDetails) {
                schemes = schemeService.listAllWithDetails();
            } else {
                schemes = schemeService.list();
            }
            return Response.ok(schemes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("根据ID查询方案详情（包含分组和工具）")
    @GetMapping("/{id}")
    public Response<ZyfxToolCenterScheme> getById(@PathVariable String id) {
        try {
            // Always loads the detailed form; there is no flag to skip details as in list.
            ZyfxToolCenterScheme scheme = schemeService.getDetailById(id);
            return Response.ok(scheme);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("获取方案详情（不传ID则使用默认方案）")
    @GetMapping("/detail")
    public Response<ZyfxToolCenterScheme> getDetail(
            @ApiParam("方案ID，不传则使用默认方案") @RequestParam(required = false) String schemeId) {
        try {
            ZyfxToolCenterScheme scheme;
            // Only null or the empty string selects the default; unlike the group list endpoint, a
            // whitespace-only id is passed on to getDetailById.
            if (schemeId == null || schemeId.isEmpty()) {
                // 使用默认方案
                scheme = schemeService.findDefault();
                // When no default scheme exists the response is ok with a null body rather than an
                // error.
                if (scheme != null) {
                    scheme = schemeService.getDetailById(scheme.getId());
                }
            } else {
                scheme = schemeService.getDetailById(schemeId);
            }
            return Response.ok(scheme);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("获取默认方案（包含分组和工具）")
    @GetMapping("/default")
    public Response<ZyfxToolCenterScheme> getDefault(
            @ApiParam("是否包含详情") @RequestParam(required = false, defaultValue = "true") Boolean withDetails) {
        try {
            ZyfxToolCenterScheme scheme = schemeService.findDefault();
            // Here withDetails defaults to true; with false the object from findDefault is
            // returned without the second lookup.
            if (scheme != null && withDetails) {
                scheme = schemeService.getDetailById(scheme.getId());
            }
            return Response.ok(scheme);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("设置默认方案")
    @PostMapping("/setDefault/{id}")
    public Response<String> setDefault(@PathVariable String id) {
        try {
            // A BizException is printed and its message returned bare; other exceptions get the
            // "设置失败：" prefix.
            schemeService.setDefault(id);
            return Response.ok("设置成功");
        } catch (BizException biz) {
            biz.printStackTrace();
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("设置失败：" + ex.getMessage());
        }
    }

    @ApiOperation("根据关键字查询方案")
    @GetMapping("/key/{key}")
    public Response<ZyfxToolCenterScheme> getByKey(@PathVariable String key) {
        try {
            // The result of findByKey is wrapped without a null check, so a missing key is
            // reported however the service reports it.
            ZyfxToolCenterScheme scheme = schemeService.findByKey(key);
            return Response.ok(scheme);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(ex.getMessage());
        }
    }

    @ApiOperation("保存方案")
    @PostMapping("/save")
    public Response<String> save(@RequestBody ZyfxToolCenterScheme scheme) {
        try {
            schemeService.saveOne(scheme);
            return Response.ok("保存成功");
        } catch (BizException biz) {
            biz.printStackTrace();
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("保存失败：" + ex.getMessage());
        }
    }

    @ApiOperation("删除方案")
    @DeleteMapping("/{id}")
    public Response<String> delete(@PathVariable String id) {
        try {
            // Unlike the other write endpoints, a BizException here is not printed before its
            // message is returned.
            schemeService.deleteOne(id);
            return Response.ok("删除成功");
        } catch (BizException biz) {
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("删除失败：" + ex.getMessage());
        }
    }

    @ApiOperation("复制方案")
    @PostMapping("/copy")
    public Response<ZyfxToolCenterScheme> copy(
            @ApiParam("源方案ID") @RequestParam String id,
            @ApiParam("新方案名称") @RequestParam String newName) {
        try {
            // Both id and newName are required request parameters, so a request missing either
            // fails binding before copyScheme runs; the scheme it creates is returned in the body.
            ZyfxToolCenterScheme newScheme = schemeService.copyScheme(id, newName);
            return Response.ok(newScheme);
        } catch (BizException biz) {
            biz.printStackTrace();
            return Response.error(biz.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error("复制失败：" + ex.getMessage());
        }
    }
}
