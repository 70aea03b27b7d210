/*
 * Exposes the scenes of a theme under /theme/scene. Handlers cover listing by theme, detail
 * lookup, validated save, single and batch removal, reordering and copying, and each delegates to
 * TbSceneService. Results are returned as DataResponse payloads, or as success or error responses
 * for boolean outcomes. No handler catches exceptions, and the class holds no state beyond the
 * injected service.
 */
package com.garralin.ns.onemap.controller.theme;

import com.garralin.ns.onemap.theme.entity.TbScene;
import com.garralin.ns.onemap.theme.service.TbSceneService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 主题场景 前端控制器
 * </p>
 */
@Api(tags = "主题场景")
@RestController
@RequestMapping("/theme/scene")
public class TbSceneController {

    @Autowired
    private TbSceneService tbSceneService;

    /**
     * Only the theme id from the path is used, and the service result is returned unchanged as
     * data.
     */
    @ApiOperation("1-获取场景目录树")
    @GetMapping("/listByTheme/{themeId}")
    public BaseResponse listByTheme(@PathVariable Long themeId) {
        return DataResponse.success(tbSceneService.listByTheme(themeId));
    }

    @ApiOperation("2-主题场景详情")
    @GetMapping("/info/{id}")
    public BaseResponse info(@PathVariable Long id) {
        return DataResponse.success(tbSceneService.info(id));
    }

    @ApiOperation("3-主题场景保存")
    @PostMapping("/save")
    public BaseResponse save(@Valid @RequestBody TbScene param) {
        return DataResponse.success(tbSceneService.addOrUpdate(param));
    }

    @ApiOperation("4-主题场景删除(单个条目)")
    @GetMapping("/remove/{id}")
    public BaseResponse remove(@PathVariable Long id) {
        // A false result from the service becomes an error response with the fixed delete-failure
        // message.
        boolean res = tbSceneService.remove(id);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiOperation("5-主题场景删除(多个条目)")
    @PostMapping("/removes")
    public BaseResponse removes(@Valid @RequestBody List<Long> ids) {
        // The service result is not checked, so the handler reports success unless removes throws.
        tbSceneService.removes(ids);
        return BaseResponse.success();
    }


    /**
     * The four move handlers below take an id query parameter, leave positioning to the service,
     * and map false to the fixed operation-failure message.
     */
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置顶")
    public BaseResponse updateToFirst(
            @RequestParam("id") Long id) {
        boolean res = tbSceneService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-置底")
    public BaseResponse updateToLast(
            @RequestParam("id") Long id) {
        boolean res = tbSceneService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-上移")
    public BaseResponse updateToPre(
            @RequestParam("id") Long id) {
        boolean res = tbSceneService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-下移")
    public BaseResponse updateToSuffix(
            @RequestParam("id") Long id) {
        boolean res = tbSceneService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort(
            @RequestParam("id") Long id,
            @RequestParam("targetOrder") Long targetOrder) {
        // targetOrder is a Long here and is passed with id to the service, which does the
        // reordering.
        boolean res = tbSceneService.sort(id, targetOrder);

        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiOperation("11-拷贝场景")
    @PostMapping("/copy")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "originId", value = "原始场景id", required = true, dataTypeClass = Long.class),
            @ApiImplicitParam(name = "tarId", value = "拷贝到的场景分组id", required = true, dataTypeClass = Long.class)
    })
    public BaseResponse copy(@RequestParam("originId") Long originId,
                             @RequestParam("tarId") Long tarId) {
        // Per the parameter docs, originId is the scene to copy and tarId is the destination scene
        // group; the copy result is returned as data.
        return DataResponse.success(tbSceneService.copy(originId, tarId));
    }


}
