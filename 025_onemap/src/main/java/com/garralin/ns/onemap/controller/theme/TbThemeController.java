/*
 * Exposes themes under /theme/theme. Handlers cover listing by group with an optional keyword,
 * detail lookup, validated save, single and batch removal, picture upload and reordering, and each
 * delegates to TbThemeService. Data-returning calls are wrapped in DataResponse. Boolean outcomes
 * map to success or to an error with a fixed message. No handler catches exceptions, so service
 * failures surface through Spring's own error handling.
 */
package com.garralin.ns.onemap.controller.theme;

import com.garralin.ns.onemap.theme.entity.TbTheme;
import com.garralin.ns.onemap.theme.service.TbThemeService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 主题 前端控制器
 * </p>
 */
@Api(tags = "主题")
@RestController
@RequestMapping("/theme/theme")
public class TbThemeController {

    /**
     * This injected service is the only state in the controller and is shared by every handler.
     */
    @Autowired
    private TbThemeService tbThemeService;

    @ApiOperation("1-根据分组获取主题列表")
    @GetMapping("/listByGroup/{groupId}")
    public BaseResponse listByGroup(@PathVariable Long groupId,@RequestParam(value = "key", required = false) String key) {
        return DataResponse.success(tbThemeService.listByGroup(groupId,key));
    }

    @ApiOperation("2-主题详情")
    @GetMapping("/info/{id}")
    public BaseResponse info(@PathVariable Long id) {
        return DataResponse.success(tbThemeService.info(id));
    }

    @ApiOperation("3-主题保存")
    @PostMapping("/save")
    public BaseResponse save(@Valid @RequestBody TbTheme param) {
        return DataResponse.success(tbThemeService.addOrUpdate(param));
    }

    @ApiOperation("4-主题删除(单个条目)")
    @GetMapping("/remove/{id}")
    public BaseResponse remove(@PathVariable Long id) {
        // A false result from the service becomes an error response with the fixed delete-failure
        // message.
        boolean res = tbThemeService.remove(id);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiOperation("5-主题删除(多个条目)")
    @PostMapping("/removes")
    public BaseResponse removes(@Valid @RequestBody List<Long> ids) {
        // The result is not checked, so success is returned unless removes throws.
        tbThemeService.removes(ids);
        return BaseResponse.success();
    }

    /**
     * The multipart "file" part is handed straight to uploadPic, and whatever that returns becomes
     * the data payload; the notes describe the picture as turned into base64.
     */
    @ApiOperation(value = "6-上传图片", notes = "将图片解析为base64")
    @PostMapping("/uploadPic")
    public BaseResponse uploadPic(@RequestPart("file") MultipartFile file) {
        return DataResponse.success(tbThemeService.uploadPic(file));
    }


    /**
     * The four move handlers take an id query parameter, leave the new position to the service,
     * and map false to the fixed operation-failure message.
     */
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置顶")
    public BaseResponse updateToFirst(
            @RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-置底")
    public BaseResponse updateToLast(
            @RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-上移")
    public BaseResponse updateToPre(
            @RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-下移")
    public BaseResponse updateToSuffix(
            @RequestParam("id") Long id) {
        boolean res = tbThemeService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort(
            @RequestParam("id") Long id,
            @RequestParam("targetOrder") Long targetOrder) {
        // targetOrder is the order value at the drop position and is passed unchanged with the
        // moved theme's id.
        boolean res = tbThemeService.sort(id, targetOrder);

        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }
}
