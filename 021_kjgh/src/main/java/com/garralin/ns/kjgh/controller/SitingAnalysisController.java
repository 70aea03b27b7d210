/*
 * Exposes HTTP endpoints under /siting_analysis for several jobs: managing factor items and
 * approved-land layer items, running a siting analysis, paging its cached result rows, exporting
 * one spot as a zipped shapefile, and keeping named bookmarks of factor settings for each user.
 * Each handler hands its work to an injected service and wraps the outcome in a BaseResponse,
 * logging any exception and turning it into a failure response. The analysis endpoint and the
 * spot-paging endpoint share state through Redis. Analysis stores the full result under its
 * analysis id for 30 minutes, and paging reads it back, so paging only works within that window.
 * Bookmark endpoints resolve the caller's user id from the request through the token service and
 * filter or compare bookmarks by that id.
 */
package com.garralin.ns.kjgh.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.kjgh.domain.sitinganalysis.SitingAnalysisResult;
import com.garralin.ns.kjgh.dto.siting.SitingAnalysisItemDto;
import com.garralin.ns.kjgh.dto.sitingAnalysis.SitingAnalysisBookmarkDTO;
import com.garralin.ns.kjgh.entity.sitinganalysis.FactorItem;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisItem;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisRecord;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingFactorBookmark;
import com.garralin.ns.kjgh.entity.sitinganalysis.YpyjLayerItem;
import com.garralin.ns.kjgh.service.siting.FactorItemService;
import com.garralin.ns.kjgh.service.siting.SitingAnalysisBookmarkService;
import com.garralin.ns.kjgh.service.siting.SitingAnalysisRecordService;
import com.garralin.ns.kjgh.service.siting.SitingAnalysisService;
import com.garralin.ns.kjgh.service.siting.YpyjLayerItemService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.ResponseErrorCode;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/siting_analysis")
@RequiredArgsConstructor
@Data
@Slf4j
@Api(tags = "辅助选址接口")
public class SitingAnalysisController {

    /**
     * Backs endpoints 1 to 3, which read, save and delete the factor item catalogue.
     */
    final FactorItemService factorItemService;

    /**
     * Serves the layer-item CRUD endpoints. It also resolves the layer ids that the analysis
     * endpoint submits into stored items.
     */
    final YpyjLayerItemService ypyjLayerItemService;

    /**
     * Used only by analysisTest, to load the fixed record "1".
     */
    final SitingAnalysisRecordService sitingAnalysisRecordService;

    /**
     * Runs the analysis for a built record and writes shapefiles for downloadShp.
     */
    final SitingAnalysisService sitingAnalysisService;

    final SitingAnalysisBookmarkService sitingAnalysisBookmarkService;

    /**
     * Turns an incoming request into a user id. A blank result is treated as an unauthenticated
     * caller.
     */
    final ITokenService iTokenService;

    /**
     * Cache keyed by analysis id that holds the full result, including resultInfos. analysis
     * writes it and getAnalysisSpots reads it.
     */
    final RedisTemplate<String, SitingAnalysisResult> redisTemplate;

    final RedisTemplate<String, String> stringRedisTemplate;

    /**
     * Root directory under which downloadShp creates a download/<uuid> folder for each request.
     * The text after the colon is the fallback used when project.workDir is not configured.
     */
    @Value("${project.workDir: upload}")
    private String storeDir;

    /**
     * 1-获取所有因子项（对象）
     *
     * @return
     */
    @ApiOperation(value = "1-获取所有因子项（对象）")
    @GetMapping(value = {"/getFactorItems"},
            produces = "application/json;charset=UTF-8")
    public BaseResponse getFactorItems() {
        // Returns the same catalogue as getFactorItems2, but keyed by tag.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<FactorItem> list = factorItemService.findAll();
            // Items sharing a tag land in one list. For example, tags A, A, B give {A:[2 items],
            // B:[1 item]}. An item with a null tag makes groupingBy throw, and the catch below
            // reports that as a failure.
            Map<String, List<FactorItem>> map = list.stream().collect(Collectors.groupingBy(FactorItem::getTag));
            response.setData(map);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 1-获取所有因子项（列表）
     *
     * @return
     */
    @ApiOperation(value = "1-获取所有因子项（列表）")
    @GetMapping(value = {"/getFactorItems2"},
            produces = "application/json;charset=UTF-8")
    public BaseResponse getFactorItems2() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the full catalogue as one flat list, without grouping.
            List<FactorItem> list = factorItemService.findAll();
            response.setData(list);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 2-保存因子项
     *
     * @param item
     * @return
     */
    @ApiOperation(value = "2-保存因子项")
    @PostMapping(value = {"/saveFactorItem"},
            produces = "application/json;charset=UTF-8")
    public BaseResponse saveFactorItem(FactorItem item) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The instance returned by the service replaces the bound request object, so the
            // response carries what was actually saved.
            item = factorItemService.saveOne(item);
            response.setData(item);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 3-删除因子项
     *
     * @param ids
     * @return
     */
    @PostMapping(value = {"/deleteFactorItems"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "3-删除因子项")
    public BaseResponse deleteFactorItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank ids value deletes nothing and still returns an empty success response.
            // Otherwise "a,b" deletes a and then b. An exception on any id stops the loop and
            // reports failure, and ids before it stay deleted.
            if (StringUtils.isNotBlank(ids)) {
                String[] idList = ids.split(",");
                for (String id : idList) {
                    factorItemService.delete(id);
                }
            }
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 4-获取所有已批用建图层
     *
     * @return
     */
    @ApiOperation(value = "4-获取所有已批用建图层")
    @GetMapping(value = {"/getYpyjLayerItems"},
            produces = "application/json;charset=UTF-8")
    public BaseResponse getYpyjLayerItems() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<YpyjLayerItem> list = ypyjLayerItemService.findAll();
            response.setData(list);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 4-保存已批用建图层
     *
     * @param item
     * @return
     */
    @PostMapping(value = {"/saveYpyjLayerItem"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "4-保存已批用建图层")
    public BaseResponse saveYpyjLayerItem(YpyjLayerItem item) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // As with factor items, the response carries the instance the service returned rather
            // than the request-bound one.
            item = ypyjLayerItemService.saveOne(item);
            response.setData(item);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 4-删除已批用建图层
     *
     * @param ids
     * @return
     */
    @PostMapping(value = {"/deleteYpyjLayerItems"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "4-删除已批用建图层")
    public BaseResponse deleteYpyjLayerItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same comma-split rule as deleteFactorItems. Blank input is a successful no-op, and a
            // failure midway keeps the deletions already done.
            if (StringUtils.isNotBlank(ids)) {
                String[] idList = ids.split(",");
                for (String id : idList) {
                    ypyjLayerItemService.delete(id);
                }
            }
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 5-分析接口
     *
     * @param projectName
     * @param projectUnit
     * @param xzqdm
     * @param ydlx
     * @param minArea
     * @param maxArea
     * @param ypyjIds     已批用建图层ids 英文逗号分割
     * @param factors     因子项列表字符串（json）
     * @return
     */
    @PostMapping(value = {"/analysis"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "5-分析接口")
    public BaseResponse analysis(@RequestParam(value = "projectName") String projectName,
                                 @RequestParam(value = "projectUnit") String projectUnit,
                                 @RequestParam(value = "xzqdm") String xzqdm,
                                 @RequestParam(value = "ydlx") String ydlx,
                                 @RequestParam(value = "minArea", required = false) Double minArea,
                                 @RequestParam(value = "maxArea", required = false) Double maxArea,
                                 @RequestParam(value = "ypyjIds", required = false) String ypyjIds,
                                 @RequestParam(value = "factors", required = false) String factors) {
        // The region code must be exactly 6 characters: "110105" passes, "1101" is rejected. Both
        // checks run before any parsing or service call.
        if (StringUtils.isBlank(xzqdm) || xzqdm.length() != 6) {
            return BaseResponse.buildFailuaResponse("xzqdm无效");
        }
        if (StringUtils.isBlank(ydlx)) {
            return BaseResponse.buildFailuaResponse("ydlx无效");
        }
        List<SitingAnalysisItem> itemList = null;
        // factors must be a JSON array of SitingAnalysisItemDto, and each entry is converted to a
        // SitingAnalysisItem. Any parse or conversion error is reported as "factors无效" instead of
        // the raw exception.
        try {
            List<SitingAnalysisItemDto> list =
                    JSON.parseArray(factors, SitingAnalysisItemDto.class);
            itemList = list.stream().map(w -> w.parseToSitingAnalysisItem())
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse("factors无效");
        }
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The HashSet drops duplicates, so "a,a,b" becomes {a, b} before the lookup.
            HashSet<String> ypyjIdSet = new HashSet<>(Arrays.stream(ypyjIds.split(","))
                    .collect(Collectors.toList()));
            if (ypyjIdSet.size() == 0) {
                return BaseResponse.buildFailuaResponse("ypyjIds无效");
            }
            // Only ids that match stored layer items survive this lookup. If none match, the
            // request is rejected before an analysis record is built.
            List<YpyjLayerItem> items = ypyjLayerItemService.queryByIds(ypyjIdSet.stream().collect(Collectors.toList()));
            if (items == null || items.size() == 0) {
                return BaseResponse.buildFailuaResponse("ypyjIds无效");
            }
            //所有有效的已批用建图层ids，英文逗号分割
            String validYpyjIds = items.stream().map(w -> w.getRelid()).collect(Collectors.joining(","));
            // Each call gets a fresh random record id and the fixed feature class id
            // "zxgtkjghytfl". usedLayerIds carries the relid of every layer item the lookup found,
            // not the raw submitted string.
            SitingAnalysisRecord record = SitingAnalysisRecord.builder()
                    .id(UUID.randomUUID().toString())
                    .analysisFeatureclassId("zxgtkjghytfl")
                    .analysisItemList(itemList)
                    .maxArea(maxArea)
                    .minArea(minArea)
                    .projectName(projectName)
                    .projectUnit(projectUnit)
                    .usedLayerIds(validYpyjIds)
                    .xzqdm(xzqdm)
                    .ydlx(ydlx)
                    .build();
            // A null result skips caching and is returned as successful response data of null.
            SitingAnalysisResult result = sitingAnalysisService.analysis(record);
            if (result != null) {
                // The result is cached before resultInfos is cleared. RedisTemplate serializes the
                // value at set time, so the cached copy keeps its details. Reversing the two steps
                // would cache a result without resultInfos, which getAnalysisSpots then rejects.
                // The entry expires after 30 minutes.
                redisTemplate.opsForValue().set(result.getAnalysisId(), result, 30, TimeUnit.MINUTES);
                result.setResultInfos(null);//明细仅缓存，不随响应返回
            }
            response.setData(result);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 6-获取分析结果
     *
     * @param analysisId
     * @return
     */
    @GetMapping(value = {"/getAnalysisSpots"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "6-获取分析结果")
    public BaseResponse getAnalysisSpots(@RequestParam("analysisId") String analysisId,
                                         @RequestParam(value = "page") Integer page,
                                         @RequestParam(value = "rows") Integer rows) {

        // page is 1-based. Zero or negative page or rows values are refused with the user-input
        // error code before Redis is touched.
        if (page <= 0 || rows <= 0) {
            return BaseResponse.buildFailuaResponse("无效的参数",
                    ResponseErrorCode.UserInputError.getCode());
        }
        EasyUIResponse response = new EasyUIResponse();
        try {
            // An id that was never cached, has expired, or was cached without details raises
            // IllegalArgumentException. The catch below turns it into a failure response.
            SitingAnalysisResult result = redisTemplate.opsForValue().get(analysisId);
            if (result == null || result.getResultInfos() == null) {
                throw new IllegalArgumentException("analysisId无效");
            }
            // total is the full detail count, while rows holds one slice. For example, page=3 and
            // rows=10 skips 20 entries and returns entries 21 to 30. A page past the end gives
            // empty rows with the full total.
            response.setTotal(Long.valueOf(result.getResultInfos().size()));
            response.setRows(result.getResultInfos()
                    .stream()
                    .skip((page - 1) * rows)
                    .limit(rows)
                    .collect(Collectors.toList()));
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 导出shp文件到临时目录，结束后删除临时文件
     */
    @GetMapping(value = {"/downloadShp"},
            produces = "application/json;charset=UTF-8")
    public void downloadShp(HttpServletResponse response,
                            @RequestParam("wkt") String wkt,
                            @RequestParam(value = "bsm") String bsm,
                            @RequestParam(value = "ydlx") String ydlx,
                            @RequestParam(value = "area") Double area) {
        Path relativePath = null;
        Path fullZipPath = null;
        try {
            // bsm is passed through unchecked. Only wkt, ydlx and area are required to be present
            // here.
            if (StringUtils.isBlank(wkt) || StringUtils.isBlank(ydlx)
                    || area == null) {
                response.sendError(HttpStatus.UNAUTHORIZED.value(), "无效的参数。");
                return;
            }
            // A random folder for each request keeps concurrent downloads from writing into or
            // zipping each other's files.
            String uuid = UUID.randomUUID().toString();
            Files.createDirectories(Paths.get(storeDir, "download", uuid));
            relativePath = Paths.get(storeDir, "download", uuid, "shape.shp");
            // The service receives the .shp path. The zip step below packs every file in that
            // folder, so any companion files the export writes next to it ship too.
            boolean flag = sitingAnalysisService.exportShpFile(bsm, ydlx, area, wkt, relativePath.toString());
            if (!flag) {
                response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), "处理失败。");
                return;
            }
            // The headers must be set before the output stream is written. After the first bytes
            // are flushed, the response is committed and its status can no longer change.
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment; filename=\"shape.zip\"");
            try (ZipOutputStream zos = new ZipOutputStream(response.getOutputStream())) {
                // listFiles returns null if the folder cannot be read. In that case the client
                // receives an empty zip instead of an error.
                File[] shpFiles = relativePath.getParent().toFile().listFiles();
                if (shpFiles != null) {
                    for (File file : shpFiles) {
                        zos.putNextEntry(new ZipEntry(file.getName()));
                        Files.copy(file.toPath(), zos);
                        zos.closeEntry();
                    }
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
            // sendError on a committed response throws IllegalStateException. So an error status
            // is sent only if no zip bytes have gone out yet, otherwise the client just gets a
            // truncated body.
            if (!response.isCommitted()) {
                try {
                    response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), "处理失败。");
                } catch (IOException e) {
                    log.error("", e);
                }
            }
        } finally {
            // Runs on success, on failure and on the early return after a failed export, removing
            // the per-request files and then their folder. When validation fails, relativePath is
            // still null and there is nothing to delete.
            try {
                if (relativePath != null) {
                    File[] files = relativePath.getParent().toFile().listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                    Files.deleteIfExists(relativePath.getParent());
                }
                if (fullZipPath != null) {
                    Files.deleteIfExists(fullZipPath);
                }
            } catch (IOException e) {
                // A cleanup failure is only logged. It never changes what the client already
                // received.
                log.error("删除临时文件出错", e);
            }
        }
    }

    /**
     * 7-分析测试接口
     *
     * @return
     */
    @PostMapping(value = {"/analysistest"},
            produces = "application/json;charset=UTF-8")
    @ApiOperation(value = "7-分析测试接口")
    public BaseResponse analysisTest() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Loads the stored record with id "1" and analyses it directly. The result is not
            // cached, so getAnalysisSpots cannot page it.
            SitingAnalysisRecord record = sitingAnalysisRecordService.findRichOne("1");
            SitingAnalysisResult result = sitingAnalysisService.analysis(record);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 8-取消收藏
     *
     * @param id
     * @return
     */
    @DeleteMapping(value = "/mark")
    @ApiOperation(value = "8-取消收藏")
    public BaseResponse deleteMark(HttpServletRequest request, @RequestParam(value = "id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing bookmark, a blank user id, or a bookmark owned by someone else all get the
            // same "无效的id" reply, so the caller cannot tell which case applied.
            String userId = iTokenService.queryUserIdByRequest(request);
            SitingFactorBookmark bookmark = sitingAnalysisBookmarkService.findOne(id);
            if (bookmark == null || StringUtils.isBlank(userId) || !userId.equals(bookmark.getUserId())) {
                return BaseResponse.buildFailuaResponse("无效的id");
            }
            sitingAnalysisBookmarkService.delete(id);
            response.setData(true);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            // Unlike most handlers, a failure here returns a fixed message with the data-error
            // code instead of the exception.
            return BaseResponse.buildFailuaResponse("删除失败",
                    ResponseErrorCode.DataError.getCode());
        }
    }

    /**
     * 8-收藏结果
     *
     * @return
     */
    @GetMapping(value = "/mark/exist.json")
    @ApiOperation(value = "8-收藏结果")
    public BaseResponse markExist(HttpServletRequest request,
                                  @RequestHeader(value = "access_token") String token,
                                  @RequestParam(value = "name") String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // access_token is a required header, so Spring rejects requests that lack it before
            // this method runs. The user id itself is read from the request by the token service.
            String userId = iTokenService.queryUserIdByRequest(request);
            if (StringUtils.isBlank(userId)) {
                return BaseResponse.buildFailuaResponse("未校验或token已过期。",
                        ResponseErrorCode.UserInputError.getCode());
            }
            // Only the caller's own bookmarks are checked, so two users can hold bookmarks with
            // the same name.
            Boolean result = sitingAnalysisBookmarkService.existsByUserIdAndName(userId, name);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 8-收藏结果（关键字查询）
     *
     * @return
     */
    @GetMapping(value = "/mark.json")
    @ApiOperation(value = "8-收藏结果（关键字查询）")
    public BaseResponse getMarkList(HttpServletRequest request,
                                    @RequestHeader(value = "access_token") String token,
                                    @RequestParam(value = "keyWord", required = false) String keyWord,
                                    @RequestParam(value = "page") Integer page,
                                    @RequestParam(value = "rows") Integer rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Same authentication rule as markExist. keyWord may be omitted.
            String userId = iTokenService.queryUserIdByRequest(request);
            if (StringUtils.isBlank(userId)) {
                return BaseResponse.buildFailuaResponse("未校验或token已过期。",
                        ResponseErrorCode.UserInputError.getCode());
            }
            // The service takes a 0-based page, so the client's page=1 is passed as 0. Total and
            // rows come straight from the returned MyBatis-Plus Page.
            Page<SitingAnalysisBookmarkDTO> result =
                    sitingAnalysisBookmarkService.queryByUserIdAndKeyword(keyWord, userId, page - 1, rows);
            response.setTotal(result.getTotal());
            response.setRows(result.getRecords());
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 8-获取收藏信息
     *
     * @param id
     * @return
     */
    @GetMapping(value = {"/markinfo.json"})
    @ApiOperation(value = "8-获取收藏信息")
    public BaseResponse getMarkInfoById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same ownership check as deleteMark. Only the owner gets the bookmark, converted by
            // the service into its response form.
            String userId = iTokenService.queryUserIdByRequest(request);
            SitingFactorBookmark bookmark = sitingAnalysisBookmarkService.findOne(id);
            if (bookmark == null || StringUtils.isBlank(userId) || !userId.equals(bookmark.getUserId())) {
                return BaseResponse.buildFailuaResponse("无效的id");
            }
            response.setData(sitingAnalysisBookmarkService.parseFromSitingFactorBookmark(bookmark));
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 8-收藏
     *
     * @return
     */
    @PostMapping(value = "/mark")
    @ApiOperation(value = "8-收藏")
    public BaseResponse mark(HttpServletRequest request,
                             @RequestHeader(value = "access_token") String token,
                             @RequestParam(value = "name") String name,
                             @RequestParam(value = "ydlx") String ydlx,
                             @RequestParam(value = "factors") String factors) {
        // Both checks run before the token lookup, so a blank name or ydlx is rejected even for
        // unauthenticated callers.
        if (StringUtils.isBlank(ydlx)) {
            return BaseResponse.buildFailuaResponse("ydlx无效");
        }
        if (StringUtils.isBlank(name)) {
            return BaseResponse.buildFailuaResponse("name无效");
        }
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            if (StringUtils.isBlank(userId)) {
                return BaseResponse.buildFailuaResponse("未校验或token已过期。",
                        ResponseErrorCode.UserInputError.getCode());
            }
            // factors is stored as the raw submitted string without parsing, unlike in analysis.
            // createTime is set to the current moment on every save.
            SitingFactorBookmark bookmark = new SitingFactorBookmark();
            bookmark.setUserId(userId);
            bookmark.setName(name);
            bookmark.setYdlx(ydlx);
            bookmark.setFactorInfo(factors);
            bookmark.setCreateTime(new Date());
            // Bookmarks are unique per user and name. When one already exists, its id is copied in
            // so the save targets that record instead of adding a second bookmark with the same
            // name.
            SitingFactorBookmark one = sitingAnalysisBookmarkService
                    .findOneByUserIdAndName(bookmark.getUserId(), bookmark.getName());
            if (one != null) {
                bookmark.setId(one.getId());
            }
            // A null return from saveOne is reported as "保存失败". On success, the response carries
            // the bookmark assembled here.
            if (sitingAnalysisBookmarkService.saveOne(bookmark) != null) {
                response.setData(bookmark);
            } else {
                return BaseResponse.buildFailuaResponse("保存失败");
            }
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
