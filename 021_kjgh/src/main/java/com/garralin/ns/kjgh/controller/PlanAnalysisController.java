/*
 * Exposes HTTP endpoints under /plan_analysis for compliance analysis of a geometry against
 * configured analysis items, for bookmarks of the results, and for upkeep of items and their
 * rules. A run starts at analysisByWkt, which gets a result from PlanAnalysisService and caches it
 * in Redis for 30 minutes under a fresh analysis id. getAnalysisSpots, mark and getFromRedis read
 * that cache by id, so they only work while the entry is alive. The PDF and Word exports try the
 * cache first and then fall back to the calling user's stored bookmark. Most handlers catch every
 * exception, log it and return a failure response, while the file downloads rethrow a generic
 * exception.
 */
package com.garralin.ns.kjgh.controller;

import cn.hutool.core.io.resource.ClassPathResource;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.kjgh.dto.plananalysis.PlanAnalysisBookmarkDTO;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisBookmark;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisType;
import com.garralin.ns.kjgh.service.db.GdbFeatureClassService;
import com.garralin.ns.kjgh.service.plan.PlanAnalysisBookmarkService;
import com.garralin.ns.kjgh.service.plan.PlanAnalysisLayerTypeService;
import com.garralin.ns.kjgh.service.plan.PlanAnalysisService;
import com.garralin.ns.kjgh.service.plan.PlanAnalysisTypeService;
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
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description 合规分析接口
 *
 */
@Slf4j
@RequiredArgsConstructor
@RestController
@RequestMapping("/plan_analysis")
@Api(tags = "合规分析接口")
public class PlanAnalysisController {

    final PlanAnalysisService planAnalysisService;
    final PlanAnalysisLayerTypeService layerTypeService;
    final PlanAnalysisBookmarkService bookmarkService;
    /**
     * Holds whole analysis results keyed by the analysis id produced in analysisByWkt; entries
     * expire 30 minutes after they are written.
     */
    final RedisTemplate<String, PlanAnalysisResult> redisTemplate;
    final RedisTemplate<String, String> stringRedisTemplate;
    final PlanAnalysisTypeService analysisTypeService;
    final GdbFeatureClassService gdbFeatureClassService;
    /**
     * Turns the request's token into a user id, which the bookmark endpoints use to scope lookups
     * to the caller.
     */
    final ITokenService iTokenService;

    @ApiOperation("1-获取所有级联分析项")
    @GetMapping(value = "/getAnalysisItems", produces = "application/json;charset=UTF-8")
    public BaseResponse getAnalysisItems() {
        // The list comes from findAllCascadingModels; any failure becomes a failure response
        // carrying the exception message instead of propagating.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<PlanAnalysisLayerType> list = layerTypeService.findAllCascadingModels();
            response.setData(list);
        } catch (Exception ex) {
            log.error("", ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("2-合规分析")
    @PostMapping(value = "/analysisByWkt", produces = "application/json;charset=UTF-8")
    public BaseResponse analysisByWkt(
            @RequestParam(value = "wkt", required = true) String wkt,
            @RequestParam(value = "area", required = true) Double area,
            @RequestParam(value = "name", required = true) String name,
            @RequestParam(value = "address", required = false, defaultValue = "") String address,
            @RequestParam(value = "landType", required = true) String landType,
            @RequestParam(value = "xmbh", required = true) String xmbh,
            @RequestParam(value = "analysisItemIds", required = true) String analysisItemIds) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // Splitting keeps empty strings between commas but drops trailing ones, so "a,,b"
            // gives three entries while an input of only commas such as ",," gives a zero-length
            // array and takes the early failure branch.
            String[] anlaysisItemIdArray = analysisItemIds.split(",");
            if (anlaysisItemIdArray.length == 0) {
                response.markFailure("无效的分析名");
                return response;
            }
            // A new random UUID per call means repeated analyses of the same geometry never share
            // a cache entry; the requested item ids are kept on the base info as well as passed to
            // the service.
            PlanAnalysisResult.BaseInfo baseInfo = PlanAnalysisResult.BaseInfo.builder()
                    .analysisId(UUID.randomUUID().toString())
                    .wkt(wkt)
                    .area(area)
                    .name(name)
                    .landType(landType)
                    .xmbh(xmbh)
                    .xmwz(address)
                    .layerIds(Arrays.stream(anlaysisItemIdArray).collect(Collectors.toList()))
                    .build();
            // The service may return null, in which case nothing is cached and the response
            // carries null data rather than a failure.
            PlanAnalysisResult result = planAnalysisService.analysis(baseInfo, anlaysisItemIdArray);

            if (result != null) {
                //存入redis缓存
                redisTemplate.opsForValue().set(baseInfo.getAnalysisId(), result, 30, TimeUnit.MINUTES);

                //删除气泡点，减少传输
                for (PlanAnalysisResult.ResultInfo resultInfo : result.getResult()) {
                    // This runs after the Redis write, and RedisTemplate serializes the value when
                    // set is called, so the cached copy keeps its spots for getAnalysisSpots while
                    // only the HTTP payload is trimmed; moving this loop above the cache write
                    // would lose the spots.
                    resultInfo.setSpots(null);
                }
                response.setData(result);
            } else {
                response.setData(null);
            }
        } catch (Exception ex) {
            log.error("", ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("3-获取分析结果")
    @GetMapping("/getAnalysisSpots")
    public BaseResponse getAnalysisSpots(@RequestParam("analysisId") String analysisId,
               @RequestParam("analysisItemId") final String analysisItemId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing entry, whether never created or expired after 30 minutes, becomes an
            // IllegalArgumentException that the catch turns into a failure response.
            PlanAnalysisResult planAnalysisResult = redisTemplate.opsForValue().get(analysisId);
            if (planAnalysisResult == null) throw new IllegalArgumentException("analysisId无效");
            // Item ids are compared ignoring case and only the first match is used; an id with no
            // match yields success with null data, unlike an unknown analysis id.
            Optional<PlanAnalysisResult.ResultInfo> resultInfoOptional = planAnalysisResult.getResult().stream()
                    .filter(r -> r.getId().equalsIgnoreCase(analysisItemId))
                    .findFirst();
            if (resultInfoOptional.isPresent()) {
                response.setData(resultInfoOptional.get().getSpots());
            } else {
                response.setData(null);
            }
        } catch (Exception ex) {
            log.error("", ex);
            response.markFailure(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("4-分析结果导出为PDF")
    @GetMapping("/exportPdf")
    public void exportPdf(HttpServletRequest request, HttpServletResponse response,
               @RequestParam(value = "analysisId", required = true) String analysisId) {
        try {
            // The analysis id is also the attachment name below, for example "abc" downloads as
            // abc.pdf.
            if (StringUtils.isBlank(analysisId)) throw new IllegalArgumentException("analysisId不能为空");
            PlanAnalysisResult planAnalysisResult = null;
            if (redisTemplate.hasKey(analysisId)) {
                planAnalysisResult = redisTemplate.opsForValue().get(analysisId);
            }
            // Fallback for expired or evicted cache entries: a bookmark saved by the same user for
            // this analysis id is parsed back into a result.
            if (planAnalysisResult == null) {
                String userId = iTokenService.queryUserIdByRequest(request);
                PlanAnalysisBookmark mark = bookmarkService.findOneByUserIdAndAnalysisId(userId, analysisId);
                if (mark == null) {
                    throw new IllegalStateException("下载内部错误,未从收藏中获取到分析结果");
                }
                planAnalysisResult = bookmarkService.parseFromPlanAnalysisBookmark(mark);
            }
            // Guards against the bookmark parser returning null even though a bookmark row was
            // found.
            if (planAnalysisResult == null) {
                throw new IllegalStateException("下载内部错误,未获取到分析结果");
            }
            byte[] result = planAnalysisService.buildPdf(planAnalysisResult);
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");
            String attName = analysisId + ".pdf";
            response.setHeader("Content-Disposition", "attachment; filename=" + attName);
            // The whole PDF is built in memory as a byte array before anything is written, so a
            // build failure happens before the response body starts.
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            // Every failure, including the specific messages thrown above, is logged and replaced
            // by one generic exception, so the client sees no detail and error handling is left to
            // the framework.
            log.error("", e);
            throw new IllegalStateException("下载内部错误");
        }
    }

    @GetMapping("/exportWord")
    @ApiOperation("5-分析结果导出为WORD")
    public void exportWord(HttpServletRequest request, HttpServletResponse response,
               @RequestParam(value = "analysisId", required = true) String analysisId) {
        try {
            // Same cache-then-bookmark lookup as exportPdf; a change to one lookup usually needs
            // the same change in the other.
            if (StringUtils.isBlank(analysisId)) throw new IllegalArgumentException("analysisId不能为空");
            PlanAnalysisResult planAnalysisResult = null;
            if (redisTemplate.hasKey(analysisId)) {
                planAnalysisResult = redisTemplate.opsForValue().get(analysisId);
            }
            if (planAnalysisResult == null) {
                String userId = iTokenService.queryUserIdByRequest(request);
                PlanAnalysisBookmark mark = bookmarkService.findOneByUserIdAndAnalysisId(userId, analysisId);
                if (mark == null) {
                    throw new IllegalStateException("下载内部错误,未从收藏中获取到分析结果");
                }
                planAnalysisResult = bookmarkService.parseFromPlanAnalysisBookmark(mark);
            }
            if (planAnalysisResult == null) {
                throw new IllegalStateException("下载内部错误,未获取到分析结果");
            }
            byte[] result = planAnalysisService.buildWord(planAnalysisResult);
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");
            // The file name comes from the analysed project's name, for example name "A" gives
            // "A-合规审查报告.docx".
            String attName = planAnalysisResult.getBaseInfo().getName() + "-合规审查报告.docx";
            // The name's UTF-8 bytes are re-read as ISO-8859-1 so each byte maps to one header
            // character and the raw UTF-8 bytes reach the client unchanged.
            response.setHeader("Content-Disposition", "attachment; filename="
                    + new String(attName.getBytes("utf-8"), "ISO-8859-1"));
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            log.error("", e);
            throw new IllegalStateException("下载内部错误");
        }
    }

    @DeleteMapping("/mark")
    @ApiOperation("6-取消收藏")
    public BaseResponse deleteMark(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            // A null user id means the token could not be resolved, and this is reported as a user
            // input error before any lookup.
            if (userId == null) {
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            PlanAnalysisBookmark bookmark = bookmarkService.findOne(id);
            // A bookmark that does not exist and one owned by another user get the same "删除失败"
            // reply, so callers cannot tell the two apart.
            if (bookmark == null || !userId.equals(bookmark.getUserId())) {
                return BaseResponse.buildFailuaResponse("删除失败", ResponseErrorCode.DataError.getCode());
            }
            bookmarkService.delete(id);
            response.setData(true);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse("删除失败", ResponseErrorCode.DataError.getCode());
        }
    }

    @GetMapping("/mark/exist.json")
    @ApiOperation("7-是否收藏")
    public BaseResponse markExist(HttpServletRequest request,
            @RequestParam(value = "xmbh", required = true) String xmbh) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            // The answer is scoped to the caller and the project number, matching how mark keys
            // bookmarks by user and xmbh.
            Boolean result = bookmarkService.existsByUserIdAndXmbh(userId, xmbh);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @GetMapping("/mark.json")
    @ApiOperation("8-通过关键字获取收藏信息")
    public BaseResponse getMarkList(HttpServletRequest request,
            @RequestParam(value = "keyWord", required = false) String keyWord,
            @RequestParam(value = "page", required = true) Integer page,
            @RequestParam(value = "rows", required = true) Integer rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            // The page parameter is passed on reduced by one, so page=1 reaches the service as 0;
            // keyWord may be null because it is optional.
            Page<PlanAnalysisBookmarkDTO> result = bookmarkService.queryByUserIdAndKeyword(keyWord,
                    userId, page - 1, rows);
            // Rows and total are set separately so an EasyUI grid can show the current page
            // alongside the overall count.
            response.setRows(result.getRecords());
            response.setTotal(result.getTotal());
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @GetMapping("/markinfo.json")
    @ApiOperation("9-通过ID获取收藏信息")
    public BaseResponse getMarkInfoById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            if (userId == null) {
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            }
            PlanAnalysisBookmark bookmark = bookmarkService.findOne(id);
            // Ownership is enforced the same way as in deleteMark: only the owner's bookmark is
            // returned, otherwise a "标记不存在" failure.
            if (bookmark == null || !userId.equals(bookmark.getUserId())) {
                return BaseResponse.buildFailuaResponse("标记不存在", ResponseErrorCode.DataError.getCode());
            }
            // The stored bookmark is turned back into a full analysis result, the same conversion
            // the exports use as their fallback.
            PlanAnalysisResult result = bookmarkService.parseFromPlanAnalysisBookmark(bookmark);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @PostMapping("/mark")
    @ApiOperation("9-收藏")
    public BaseResponse mark(HttpServletRequest request,
             @RequestParam(value = "analysisId", required = true) String analysisId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = iTokenService.queryUserIdByRequest(request);
            // Bookmarking needs the result to still be in Redis, so it must happen within 30
            // minutes of the analysis run.
            PlanAnalysisResult planAnalysisResult = redisTemplate.opsForValue().get(analysisId);
            if (planAnalysisResult == null) {
                throw new IllegalArgumentException("analysisId无效");
            }
            PlanAnalysisBookmark bookmark = bookmarkService.buildFromAnalysisResult(planAnalysisResult, userId);
            // Looking up an existing bookmark by user and project number and reusing its id makes
            // saveOrUpdate overwrite that row, which keeps at most one bookmark per user per xmbh
            // through this endpoint.
            PlanAnalysisBookmark one = bookmarkService.findOneByUserIdAndXmbh(bookmark.getUserId(), bookmark.getXmbh());
            if (one != null) {
                bookmark.setId(one.getId());
            }
            // A false return from saveOrUpdate is reported as a server error rather than thrown.
            if (bookmarkService.saveOrUpdate(bookmark)) {
                response.setData(bookmark);
                return response;
            } else {
                return BaseResponse.buildFailuaResponse("收藏失败", ResponseErrorCode.ServerError.getCode());
            }
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @PostMapping("/getFromRedis")
    public BaseResponse getFromRedis(@RequestParam(value = "analysisId", required = true) String analysisId) {
        try {
            // Returns the cached result with spots included, or null data if the id has expired;
            // no user check is made here.
            PlanAnalysisResult planAnalysisResult = redisTemplate.opsForValue().get(analysisId);
            BaseObjectResponse baseReponse = new BaseObjectResponse();
            baseReponse.setData(planAnalysisResult);
            return baseReponse;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("10-获取分析项详情")
    @GetMapping(value = "/getAnalysisItemById", produces = "application/json;charset=UTF-8")
    public BaseResponse getAnalysisItemById(String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The id is bound from the request parameter without @RequestParam and is passed to
            // findOne unchanged.
            PlanAnalysisLayerType one = layerTypeService.findOne(id);
            response.setData(one);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("11-编辑分析项")
    @PostMapping(value = "/editAnalysisItems", produces = "application/json;charset=UTF-8")
    public BaseResponse editAnalysisItems(@RequestBody PlanAnalysisLayerType layerType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Whether this inserts or updates is left to saveOrUpdate; the same object, as it
            // stands after the call, is echoed back.
            layerTypeService.saveOrUpdate(layerType);
            response.setData(layerType);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("11-删除分析项")
    @PostMapping(value = "/deleteAnalysisItems", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteAnalysisItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank or absent ids value deletes nothing and still returns success.
            if (StringUtils.isNotBlank(ids)) {
                // Ids are deleted one at a time in the given order; if one delete throws, the loop
                // stops, the error is returned, and ids before it have already been passed to
                // delete.
                for (String id : ids.split(",")) {
                    layerTypeService.delete(id);
                }
            }
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("12-获取分析项所有规则")
    @GetMapping(value = "/getRules", produces = "application/json;charset=UTF-8")
    public BaseResponse getRules(String layerId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the rules whose layer type matches layerId; the id is bound without
            // @RequestParam.
            List<PlanAnalysisType> list = analysisTypeService.findByLayerTypeId(layerId);
            response.setData(list);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("13-删除规则")
    @PostMapping(value = "/deleteRules", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteRules(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Mirrors deleteAnalysisItems: comma-separated ids, blank input is a no-op, and the
            // first failing delete ends the loop.
            if (StringUtils.isNotBlank(ids)) {
                for (String id : ids.split(",")) {
                    analysisTypeService.delete(id);
                }
            }
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("13-保存规则")
    @PostMapping(value = "/saveRules", produces = "application/json;charset=UTF-8")
    public BaseResponse saveRules(PlanAnalysisType rule) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            analysisTypeService.saveOrUpdate(rule);
            response.setData(rule);
            // The status is set to "OK" explicitly here, which the other handlers in this
            // controller do not do.
            response.setStatus("OK");
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("14-获取图层列表")
    @GetMapping(value = "/featureClassList", produces = "application/json;charset=UTF-8")
    public BaseResponse featureClassList() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike most handlers here, a failure is returned without being logged.
            response.setData(gdbFeatureClassService.featureClassList());
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @GetMapping("/downloadTemplate")
    @ApiOperation("15-获取合规审查规则模板")
    public void downloadTemplate(HttpServletRequest request, HttpServletResponse response,
                                 @RequestParam(value = "layerIds", required = true) String layerIds){
        try {
            // The download name is a fixed ASCII string, so the three encodings below give the
            // same header text; the branches only matter if the name is changed to contain
            // non-ASCII characters.
            String attName = "hgscMould.xlsx";
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");
            String agent = request.getHeader("USER-AGENT");
            // indexOf must be greater than zero, so a match at the very start of the header is not
            // counted; Firefox is checked first, so a user agent containing both words takes the
            // Firefox branch.
            if (agent != null && agent.toLowerCase().indexOf("firefox") > 0) {// firefox浏览器
                response.setHeader("Content-Disposition", "attachment; filename="
                        + new String(attName.getBytes("GB2312"), "ISO-8859-1"));
            } else if (agent != null && agent.toLowerCase().indexOf("safari") > 0) {// safari浏览器
                response.setHeader("Content-Disposition", "attachment; filename="
                        + new String(attName.getBytes("UTF-8"), "ISO-8859-1"));
            } else {
                response.setHeader("Content-Disposition", "attachment; filename="
                        + URLEncoder.encode(attName, "UTF-8"));
            }

            // The template is read from the classpath path built with File.separator, and the
            // service fills it for the comma-separated layerIds before the bytes are written out.
            ClassPathResource xlsxResource = new ClassPathResource("static" + File.separator + "data" + File.separator + "analys.xlsx");
            byte[] barray = layerTypeService.downloadTemplate(xlsxResource.getStream(), layerIds);
            OutputStream myout = response.getOutputStream();
            myout.write(barray);
            myout.flush();
            myout.close();
        } catch (Exception ex) {
            // The cause is neither logged nor chained, so only the "导出错误" message remains of any
            // failure here.
            throw new RuntimeException("导出错误");
        }
    }

    @ApiOperation("16-上传规则文件")
    @PostMapping(value = "/uploadRuleExcel", produces = "application/json;charset=UTF-8")
    public BaseResponse uploadRuleExcel(@RequestParam(name = "file", required = true) MultipartFile multipartFile,
                                        @RequestParam(name = "type", required = true) Integer type) {
        // A plain BaseResponse carries no data; success only means uploadRuleExcel returned
        // without throwing, and type is passed through unchanged.
        BaseResponse response = new BaseResponse();
        try {
            layerTypeService.uploadRuleExcel(multipartFile, type);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @PostMapping(value = "/sort", produces = "application/json;charset=UTF-8")
    @ApiOperation("17-分析项排序")
    public BaseResponse sort(String id, Integer sortType){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The change in order is done by exchangeSort in the layer type service; this handler
            // returns an empty success response when that call does not throw.
            layerTypeService.exchangeSort(id, sortType);
            return response;
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
