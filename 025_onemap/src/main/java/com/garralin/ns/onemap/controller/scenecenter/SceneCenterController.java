/*
 * Serves the scene-center records over HTTP under /sceneCenter. Handlers cover name search, paged
 * listing, save, single and batch delete, reordering and attachment upload. Each handler hands its
 * request parameters to TbSceneCenterService, or to FileServerService for uploads, and wraps the
 * result in a BaseResponse subtype. Boolean service results become either a plain success or an
 * error with a fixed message. Only listPage and the upload handler catch exceptions and turn them
 * into failure responses; every other handler lets exceptions reach Spring's own handling.
 */
package com.garralin.ns.onemap.controller.scenecenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.onemap.scenecenter.entity.TbSceneCenter;
import com.garralin.ns.onemap.scenecenter.service.TbSceneCenterService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.service.FileServerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "场景中心配置")
@Controller
@RequestMapping("/sceneCenter")
public class SceneCenterController {
    /**
     * Used only on the failure path of listPage; the upload handler prints its stack trace
     * instead.
     */
    private static final Logger log = LoggerFactory.getLogger(SceneCenterController.class);
    @Autowired
    private TbSceneCenterService tbSceneCenterService;
    @Autowired
    FileServerService fileServerService;

    /**
     * name is optional and reaches the service as null when the query parameter is absent.
     */
    @RequestMapping(value = "/selectAll", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "1-查询所有")
    public DataResponse<List<TbSceneCenter>> selectAll(
            @RequestParam(value = "name", required = false) @Nullable String name) {
        // No try block here, so an exception from search leaves this method instead of producing a
        // failure body.
        return DataResponse.success(tbSceneCenterService.search(name));
    }

    /**
     * Omitted paging parameters fall back to pageIndex 1 and size 10, so a bare /listPage asks for
     * the first ten rows.
     */
    @RequestMapping(value = "/listPage", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "2-分页查询")
    public BaseResponse listPage(
            @RequestParam(value = "pageIndex", defaultValue = "1", required = false) Integer pageIndex,
            @RequestParam(value = "size", defaultValue = "10", required = false) Integer size,
            @RequestParam(value = "name", required = false) @Nullable String name) {
        // Created before the try so that the catch block can mark this same object as failed and
        // still return it.
        RowsResponse<TbSceneCenter> response = new RowsResponse<>();
        try {
            IPage<TbSceneCenter> resultPage =
                    tbSceneCenterService.queryPageByFilter(
                            pageIndex, size, name);
            // rows holds only the current page's records, while total is the full match count from
            // the IPage, which lets a client work out the page count.
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            // Any exception is reported inside the normal response body: it is flagged as failed,
            // carries the exception message, and is logged with its stack trace.
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }

        return response;
    }

    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "3-保存（新增和修改都用该接口）")
    public BaseResponse add(TbSceneCenter TbSceneCenter) {
        // Whatever addOrUpdate returns is sent back as the data payload.
        return DataResponse.success(tbSceneCenterService.addOrUpdate(TbSceneCenter));
    }

    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "4-通过ID删除")
    public BaseResponse delete(
            @RequestParam("id") Long id) {
        // A false result becomes an error response with the fixed delete-failure message; a thrown
        // exception is not caught here.
        boolean res = tbSceneCenterService.deleteById(id);

        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "5-批量删除")
    @ApiImplicitParams({
            // ids arrive as one comma-separated string such as "3,7,9", and splitting it is left
            // to deleteMulti.
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class)
    })
    public BaseResponse deleteMulti(
            @RequestParam("ids") String ids) {
        boolean res = tbSceneCenterService.deleteMulti(ids);

        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    /**
     * The four move handlers here and below take only the record id; the service works out the new
     * position, and false maps to the fixed operation-failure message.
     */
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst(
            @RequestParam("id") Long id) {
        boolean res = tbSceneCenterService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast(
            @RequestParam("id") Long id) {
        boolean res = tbSceneCenterService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre(
            @RequestParam("id") Long id) {
        boolean res = tbSceneCenterService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix(
            @RequestParam("id") Long id) {
        boolean res = tbSceneCenterService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    @ApiImplicitParams({
            // targetOrder is the order value of the element at the drop position, not a list
            // index.
            @ApiImplicitParam(name = "id", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class)
    })
    public BaseResponse moveSort(
            @RequestParam("id") Long id,
            @RequestParam("targetOrder") Integer targetOrder) {
        // id and targetOrder are passed together so the service can move the record to the target
        // element's place.
        boolean res = tbSceneCenterService.sort(id, targetOrder);

        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }


    /**
     * Stores the uploaded file under the "scene" folder through FileServerService and returns its
     * upload details.
     */
    @RequestMapping(value = "/uploadFile", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "11-上传附件")
    public BaseResponse uploadSysNewsFile(@RequestPart("file") MultipartFile file) {
        try {
            FileServerResponse fileServerResponse = fileServerService.sendFileToServerOnSpeFolder(file, "scene");
            // Turns the file server's reply into the upload response shape that is returned to the
            // client.
            FileUploadResponse fileUploadResponse = fileServerResponse.convertToFileUploadResponse();
            return DataResponse.success(fileUploadResponse);
        } catch (Exception e) {
            // Failures go to standard error rather than the logger, and the exception message is
            // returned in an error response.
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }


}
