/*
 * Exposes the siting-analysis REST endpoints under /siting_analysis, delegating persistence and
 * computation to the injected services. Factor items and ypyj layer items get list, save and
 * comma-separated bulk-delete endpoints, and per-user factor bookmarks get save, lookup, paging
 * and delete endpoints. Running an analysis caches the full result in Redis for 30 minutes under
 * its analysisId, so getAnalysisSpots only works after a successful analysis call and before that
 * entry expires. JSON endpoints log exceptions and return a failure BaseResponse instead of
 * throwing, while downloadShp reports problems through HTTP error statuses because it streams a
 * binary file.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.ResponseErrorCode;
import com.garralin.ns.common.support.ZipUtils;
import com.garralin.ns.onemap.domain.sitinganalysis.FactorItem;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisItem;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisRecord;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisResult;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingFactorBookmark;
import com.garralin.ns.onemap.domain.sitinganalysis.YpyjLayerItem;
import com.garralin.ns.onemap.dto.siting.SitingAnalysisItemDto;
import com.garralin.ns.onemap.dto.sitingAnalysis.SitingAnalysisBookmarkDTO;
import com.garralin.ns.onemap.service.analysis.SitingAnalysisService;
import com.garralin.ns.onemap.service.analysis.siting.FactorItemService;
import com.garralin.ns.onemap.service.analysis.siting.SitingAnalysisBookmarkService;
import com.garralin.ns.onemap.service.analysis.siting.SitingAnalysisRecordService;
import com.garralin.ns.onemap.service.analysis.siting.YpyjLayerItemService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/siting_analysis")
@Data
public class SitingAnalysisController {
    @Resource
    private FactorItemService factorItemService;
    @Resource
    private SitingAnalysisRecordService sitingAnalysisRecordService;
    @Resource
    private SitingAnalysisService sitingAnalysisService;
    @Resource
    private SitingAnalysisBookmarkService sitingAnalysisBookmarkService;
    /**
     * Cache shared by analysis, which writes each result under its analysisId, and
     * getAnalysisSpots, which reads it back to page the result rows.
     */
    @Resource
    private RedisTemplate<String, SitingAnalysisResult> stringSitingAnalysisResultRedisTemplate;
    @Resource
    private ITokenService tokenService;
    @Resource
    private YpyjLayerItemService ypyjLayerItemService;
    private List<YpyjLayerItem> ypyjLayerItems;

    /**
     * Resolved from the project.workDir property at startup.
     */
    @Value("${project.workDir}")
    private String storeDir;

    /**
     * Returns every factor item grouped into a map from tag to the items carrying that tag.
     */
    @GetMapping(value = "/getFactorItems", produces = "application/json;charset=UTF-8")
    public BaseResponse getFactorItems() {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            List<FactorItem> list = factorItemService.findAll();
            // Builds the groups in one pass, keeping the service's order within each tag; for
            // items tagged A, A, B the data is {A:[first, second], B:[third]}. Items with a null
            // tag are grouped under the null key.
            Map<String,List<FactorItem>> map = new HashMap<>();
            for(FactorItem item: list){
                String tag = item.getTag();
                if(map.containsKey(tag)){
                    map.get(tag).add(item);
                }else{
                    List<FactorItem> tagItems = new ArrayList<>();
                    tagItems.add(item);
                    map.put(tag,tagItems);
                }
            }
            response.setData(map);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Saves the bound item through the service and returns the instance the service hands back,
     * not the request-bound one.
     */
    @PostMapping(value = "/saveFactorItem", produces = "application/json;charset=UTF-8")
    public BaseResponse saveFactorItem(FactorItem item) {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            item = factorItemService.save(item);
            response.setData(item);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Deletes factor items whose ids arrive as one comma-separated string; a blank string deletes
     * nothing and still reports success with no data.
     */
    @PostMapping(value = "/deleteFactorItems", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteFactorItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            if(StringUtils.isNotBlank(ids)){
                // Deletes one id at a time, so an exception stops the loop after the earlier ids
                // were already passed to delete. Trailing commas are dropped by split, but an
                // inner empty segment, as in "a,,b", is passed on as an empty id.
                for(String id:ids.split(",")){
                    factorItemService.delete(id);
                }
            }
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Lists all ypyj layer items in the order the service returns them, without grouping.
     */
    @GetMapping(value = "/getYpyjLayerItems", produces = "application/json;charset=UTF-8")
    public BaseResponse getYpyjLayerItems() {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            List<YpyjLayerItem> list = ypyjLayerItemService.findAll();
            response.setData(list);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Same save pattern as saveFactorItem: the service's returned instance becomes the response
     * data.
     */
    @PostMapping(value = "/saveYpyjLayerItem", produces = "application/json;charset=UTF-8")
    public BaseResponse saveYpyjLayerItem(YpyjLayerItem item) {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            item = ypyjLayerItemService.save(item);
            response.setData(item);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Same comma-separated deletion rules as deleteFactorItems, applied to ypyj layer items.
     */
    @PostMapping(value = "/deleteYpyjLayerItems", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteYpyjLayerItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            if(StringUtils.isNotBlank(ids)){
                for(String id:ids.split(",")){
                    ypyjLayerItemService.delete(id);
                }
            }
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Validates the project parameters, turns the factors JSON into analysis items, and runs the
     * analysis on the selected ypyj layers. The full result is cached for getAnalysisSpots, and a
     * slimmed copy is returned to the caller.
     */
    @PostMapping(value = "/analysis", produces = "application/json;charset=UTF-8")
    public BaseResponse analysis(@RequestParam("projectName") String projectName,
                                 @RequestParam("projectUnit") String projectUnit,
                                 @RequestParam("xzqdm") String xzqdm,
                                 @RequestParam("ydlx") String ydlx,
                                 @RequestParam(value = "minArea",required = false) Double minArea,
                                 @RequestParam(value = "maxArea",required = false) Double maxArea,
                                 @RequestParam(value = "ypyjIds",required = false) String ypyjIds,
                                 @RequestParam(value = "factors",required = false) String factors) {
        if(org.apache.commons.lang.StringUtils.isBlank(projectName)){
            return BaseResponse.buildFailuaResponse("projectName无效");
        }
        if(org.apache.commons.lang.StringUtils.isBlank(projectUnit)){
            return BaseResponse.buildFailuaResponse("projectUnit无效");
        }
        // The administrative code must be exactly six characters; a five- or seven-character value
        // is rejected before any service call.
        if(org.apache.commons.lang.StringUtils.isBlank(xzqdm) || xzqdm.length() != 6){
            return BaseResponse.buildFailuaResponse("xzqdm无效");
        }
        if(org.apache.commons.lang.StringUtils.isBlank(ydlx)){
            return BaseResponse.buildFailuaResponse("ydlx无效");
        }
        List<SitingAnalysisItem> itemList = new ArrayList<>();
        try {
            // factors is expected to be a JSON array of SitingAnalysisItemDto; any exception while
            // parsing or converting it yields the single message "factors无效" rather than the
            // exception text.
            List<SitingAnalysisItemDto> list = JSON.parseArray(factors,SitingAnalysisItemDto.class);
            for(SitingAnalysisItemDto itemDto:list){
                itemList.add(itemDto.parseToSitingAnalysisItem());
            }
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse("factors无效");
        }
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // Splitting into a set drops duplicate ids, and every "-1" entry is then discarded;
            // for "3,-1,3,5" the set is {3,5}, while "-1" alone leaves it empty and the request
            // fails.
            String[] ypyjArr = ypyjIds.split(",");
            HashSet<String> ypyjIdSet = new HashSet<>();
            Collections.addAll(ypyjIdSet, ypyjArr);
            ypyjIdSet.remove("-1");
            if(ypyjIdSet.size() == 0){
                return BaseResponse.buildFailuaResponse("ypyjIds无效");
            }
            // Joins the remaining ids for the record; because a HashSet is used, the order need
            // not match the request.
            String validYpyjIds = String.join(",", ypyjIdSet);
            String analysisId = UUID.randomUUID().toString();
            SitingAnalysisRecord record = SitingAnalysisRecord.builder()
                    .id(analysisId)
                    .analysisFeatureclassId("10")
                    .analysisItemList(itemList)
                    .maxArea(maxArea)
                    .minArea(minArea)
                    .projectName(projectName)
                    .projectUnit(projectUnit)
                    .usedLayerIds(validYpyjIds)
                    .xzqdm(xzqdm)
                    .ydlx(ydlx)
                    .build();
            SitingAnalysisResult result = sitingAnalysisService.analysis(record);
            if(result != null){
                // The result is written to Redis with a 30-minute expiry before resultInfos is
                // cleared. The template serializes the value during set, so the cached copy keeps
                // the full list even though the returned object loses it.
                stringSitingAnalysisResultRedisTemplate.opsForValue().set(result.getAnalysisId(),result,30,TimeUnit.MINUTES);
                // Clearing the list keeps the analysis response small; callers fetch the rows page
                // by page through getAnalysisSpots.
                result.setResultInfos(null);
            }
            response.setData(result);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Pages through the resultInfos of a cached analysis result, using a 1-based page number and
     * the response shape that EasyUIResponse provides.
     */
    @GetMapping(value = "/getAnalysisSpots", produces = "application/json;charset=UTF-8")
    public BaseResponse getAnalysisSpots(@RequestParam("analysisId") String analysisId,
                                 @RequestParam("page") Integer page,
                                 @RequestParam("rows") Integer rows) {
        // Rejects zero or negative paging values with a user-input error code before touching
        // Redis.
        if(page <=0 || rows <=0){
            return BaseResponse.buildFailuaResponse("无效的参数",ResponseErrorCode.UserInputError.getCode());
        }
        EasyUIResponse response = new EasyUIResponse();
        try{
            // A missing entry, whether never created or already expired after 30 minutes, is
            // turned into an exception and reported as a failure response.
            SitingAnalysisResult result = stringSitingAnalysisResultRedisTemplate.opsForValue().get(analysisId);
            if(result == null || result.getResultInfos() == null){
                throw new IllegalArgumentException("analysisId无效");
            }
            response.setTotal((long)result.getResultInfos().size());
            // Skips (page-1)*rows entries, computed as a long so large values do not overflow int.
            // With page=3 and rows=10 it skips 20 and returns entries 21 to 30; a page past the
            // end yields an empty list while total stays the full count.
            response.setRows(result.getResultInfos().stream().skip((long)(page - 1) * rows).limit(rows).collect(Collectors.toList()));
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Exports the geometry given as WKT to a shapefile in a fresh temporary directory, zips that
     * directory, and streams the zip as an attachment. All temporary files are removed in the
     * finally block, whatever the outcome.
     */
    @GetMapping(value = "/downloadShp", produces = "application/json;charset=UTF-8")
    public void downloadShp(HttpServletResponse response,
                            @RequestParam("wkt") String wkt,
                            @RequestParam("bsm") String bsm,
                            @RequestParam("ydlx") String ydlx,
                            @RequestParam("area") Double area) {
        Path relativePath = null;
        Path fullZipPath = null;
        try{
            // bsm is not checked here, so a blank bsm still proceeds and the download name becomes
            // just "shape.zip".
            if(org.apache.commons.lang.StringUtils.isBlank(wkt)
                    || org.apache.commons.lang.StringUtils.isBlank(ydlx)
                    || area == null){
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,"无效的参数。");
                return;
            }
            String uuid = UUID.randomUUID().toString();
            // A random UUID directory under java.io.tmpdir/download keeps concurrent downloads
            // from overwriting each other's shapefile parts.
            Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"),"download",uuid));
            relativePath = Paths.get(System.getProperty("java.io.tmpdir"),"download",uuid,"shape.shp");
            // exportShpFile reports success as a boolean, and a false result is answered with a
            // 500 error without creating a zip.
            if (sitingAnalysisService.exportShpFile(bsm,ydlx,area,wkt,relativePath.toString())) {
                fullZipPath = Paths.get(System.getProperty("java.io.tmpdir"),"download",uuid + ".zip");
                ZipUtils zipUtils = new ZipUtils();
                // Zips the whole UUID directory, so every file the export wrote beside shape.shp
                // is included. The archive is placed next to that directory, not inside it.
                zipUtils.doZip(relativePath.getParent().toString(), fullZipPath.toString());
                ServletOutputStream outputStream = response.getOutputStream();
                try (FileInputStream fis = new FileInputStream(fullZipPath.toString())) {
                response.setContentType("application/octet-stream");
                response.setCharacterEncoding("utf-8");

                // The attachment name is bsm followed by "shape.zip", URL-encoded so non-ASCII
                // characters survive the header; bsm "A01" gives "A01shape.zip".
                String outputName = bsm + "shape.zip";
                response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(outputName, "UTF-8"));
                int len;
                // Copies the zip to the response in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                while ((len = fis.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                }
            }else{
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"处理失败。");
            }
        }catch (Exception ex){
            log.error("",ex);
            // Once streaming has started the response is committed and its status can no longer
            // change, so the error is only logged. Before that point a 500 is sent instead.
            if(!response.isCommitted()){
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"处理失败。");
                }catch (IOException e){
                    log.error("",e);
                }
            }
        }finally {
            try {
                // Deletes only the direct files of the UUID directory and then the directory
                // itself. If a file could not be deleted, deleteIfExists throws and the error is
                // logged under the same message.
                if(relativePath != null){
                    //删除文件
                    File[] files = relativePath.getParent().toFile().listFiles();
                    if(files != null && files.length > 0)
                    for(File file:files){
                        file.delete();
                    }
                    Files.deleteIfExists(relativePath.getParent());
                }
                if(fullZipPath != null){
                    //删除文件
                    Files.deleteIfExists(fullZipPath);
                }
            }catch (IOException ex){
                log.error("删除临时文件出错",ex);
            }
        }
    }

    /**
     * Runs an analysis on the stored record found by id "1" and returns the full result without
     * caching it or clearing resultInfos.
     */
    @PostMapping(value = "/analysistest", produces = "application/json;charset=UTF-8")
    public BaseResponse analysisTest() {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            SitingAnalysisRecord record = sitingAnalysisRecordService.findRichOne("1");
            SitingAnalysisResult result = sitingAnalysisService.analysis(record);
            response.setData(result);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Deletes a bookmark only when it belongs to the user resolved from the request token.
     */
    @DeleteMapping("/mark")
    public BaseResponse deleteMark(HttpServletRequest request, @RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            if(StrUtil.isBlank(userId)){
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            SitingFactorBookmark bookmark = sitingAnalysisBookmarkService.findOne(id);
            // A missing bookmark and one owned by another user both get the same "删除失败" response
            // with a data-error code, so the caller cannot tell which case occurred.
            if(bookmark == null || !userId.equals(bookmark.getUserId())){
                return BaseResponse.buildFailuaResponse("删除失败",ResponseErrorCode.DataError.getCode());
            }
            sitingAnalysisBookmarkService.delete(id);
            response.setData(true);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse("删除失败",ResponseErrorCode.DataError.getCode());
        }
        return response;
    }

    /**
     * Reports whether the token's user already has a bookmark with exactly this name.
     */
    @GetMapping("/mark/exist.json")
    public BaseResponse markExist(HttpServletRequest request, @RequestParam("name") String name){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            if(StrUtil.isBlank(userId)){
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            Boolean result = sitingAnalysisBookmarkService.existsByUserIdAndName(userId, name);
            response.setData(result);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Lists the token user's bookmarks filtered by an optional keyword. The client's 1-based page
     * is converted to the service's 0-based index, so page=1 asks for index 0.
     */
    @GetMapping("/mark.json")
    public BaseResponse getMarkList(HttpServletRequest request,
                                    @RequestParam(value = "keyWord",required = false) String keyWord,
                                    @RequestParam("page") Integer page,
                                    @RequestParam("rows") Integer rows){
        EasyUIResponse response = new EasyUIResponse();
        try{
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            if(StrUtil.isBlank(userId)){
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            Page<SitingAnalysisBookmarkDTO> result = sitingAnalysisBookmarkService.queryByUserIdAndKeyword(keyWord,userId,page - 1,rows);
            response.setTotal(result.getTotalElements());
            response.setRows(result.getContent());
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Returns a single bookmark, converted by the service into its DTO form, if it belongs to the
     * token's user.
     */
    @GetMapping("/markinfo.json")
    public BaseResponse getMarkInfoById(HttpServletRequest request, String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request,null);
            SitingFactorBookmark bookmark = sitingAnalysisBookmarkService.findOne(id);
            // Unlike the other bookmark endpoints, this one does no blank-userId check; a bookmark
            // that is absent or owned by someone else is answered with "无效的id".
            if(bookmark == null || !sysUser.getId().equals(bookmark.getUserId())){
                return BaseResponse.buildFailuaResponse("无效的id");
            }
            response.setData(sitingAnalysisBookmarkService.parseFromSitingFactorBookmark(bookmark));
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Saves a bookmark keyed by user and name: an existing bookmark with the same name is
     * overwritten rather than duplicated, and factors is stored as the raw string without parsing.
     */
    @PostMapping("/mark")
    public BaseResponse mark(HttpServletRequest request,
                             @RequestParam("name") String name,
                             @RequestParam("ydlx") String ydlx,
                             @RequestParam("factors") String factors){
        if(org.apache.commons.lang.StringUtils.isBlank(ydlx)){
            return BaseResponse.buildFailuaResponse("ydlx无效");
        }
        if(org.apache.commons.lang.StringUtils.isBlank(name)){
            return BaseResponse.buildFailuaResponse("name无效");
        }
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            if(StrUtil.isBlank(userId)){
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            SitingFactorBookmark bookmark = new SitingFactorBookmark();
            bookmark.setUserId(userId);
            bookmark.setName(name);
            bookmark.setYdlx(ydlx);
            bookmark.setFactorInfo(factors);
            bookmark.setCreateTime(new Date());
            // Reusing the found id makes save update the existing row; createTime is still reset
            // to now, so an overwritten bookmark shows its latest save time.
            SitingFactorBookmark one = sitingAnalysisBookmarkService.findOneByUserIdAndName(bookmark.getUserId(), bookmark.getName());
            if(one != null){
                bookmark.setId(one.getId());
            }
            // A null return from save is treated as failure, and the bookmark built in this method
            // is returned on success.
            if(sitingAnalysisBookmarkService.save(bookmark) == null){
                return BaseResponse.buildFailuaResponse("保存失败");
            }
            response.setData(bookmark);
        }catch (Exception ex){
            log.error("",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
