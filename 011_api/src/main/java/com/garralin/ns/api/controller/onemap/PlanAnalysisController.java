/*
 * Serves HTTP endpoints under /plan_analysis that run a compliance analysis over a WKT shape,
 * manage the analysis item layers, their rules and feature classes, and keep per-user bookmarks of
 * results. analysisByWkt stores each full result in Redis under a new UUID for 30 minutes.
 * getAnalysisSpots, exportPdf and mark read that entry back by analysisId, so they work only while
 * it is still cached. The bookmark endpoints get the caller's user id by looking up the
 * access_token header value in a second Redis template. Most JSON endpoints catch every exception
 * and return a failure BaseResponse, while the two download endpoints rethrow instead.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.ResponseErrorCode;
import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisBookmark;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisType;
import com.garralin.ns.onemap.dto.plananalysis.PlanAnalysisBookmarkDTO;
import com.garralin.ns.onemap.service.analysis.PlanAnalysisService;
import com.garralin.ns.onemap.service.analysis.plan.PlanAnalysisBookmarkService;
import com.garralin.ns.onemap.service.analysis.plan.PlanAnalysisLayerTypeService;
import com.garralin.ns.onemap.service.analysis.plan.PlanAnalysisTypeService;
import com.garralin.ns.onemap.service.datacenter.GdbFeatureClassService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/plan_analysis")
@Api(tags = "合规审查分析")
public class PlanAnalysisController {
    private static final Logger log = LoggerFactory.getLogger(PlanAnalysisController.class);

    @Resource
    private PlanAnalysisService planAnalysisService;

    @Resource
    private PlanAnalysisLayerTypeService planAnalysisLayerTypeService;

    @Resource
    private PlanAnalysisBookmarkService planAnalysisBookmarkService;

    /**
     * Holds each full analysis result under its analysisId. It is written only by analysisByWkt
     * with a 30-minute expiry, and read by getAnalysisSpots, exportPdf and mark.
     */
    @Resource
    private RedisTemplate<String, PlanAnalysisResult> stringPlanAnalysisResultRedisTemplate;

    /**
     * Maps an access_token header value to a user id. Every bookmark endpoint reads it, and this
     * controller never writes to it.
     */
    @Resource
    private RedisTemplate<String, String> stringStringRedisTemplate;

    @Resource
    private PlanAnalysisTypeService planAnalysisTypeService;

    @Resource
    private GdbFeatureClassService gdbFeatureClassService;

    /**
     * Returns the cascading layer types exactly as the service gives them. Any exception is logged
     * and returned as a failure response.
     */
    @ApiOperation(value = "获取所有级联分析项")
    @GetMapping(value = "/getAnalysisItems", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse getAnalysisItems() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<PlanAnalysisLayerType> list = this.planAnalysisLayerTypeService.findAllCascadingModels();
            response.setData(list);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Runs an analysis for the given shape and project fields. analysisItemIds is a
     * comma-separated list of layer ids, used both as the BaseInfo layer list and as the item
     * array for the service.
     */
    @ApiOperation(value = "按照Wkt范围分析")
    @PostMapping(value = "/analysisByWkt", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse analysisByWkt(@RequestParam(value = "wkt", required = true) String wkt,
                                      @RequestParam(value = "area", required = true) Double area,
                                      @RequestParam(value = "name", required = true) String name,
                                      @RequestParam(value = "xmwz", required = false, defaultValue = "") String xmwz,
                                      @RequestParam(value = "landType", required = true) String landType,
                                      @RequestParam(value = "xmbh", required = true) String xmbh,
                                      @RequestParam(value = "analysisItemIds", required = true) String analysisItemIds) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // String.split drops trailing empty strings, so "a,b," gives ["a","b"]. Only an input
            // made of commas, such as ",,", gives an empty array and reaches the check below. An
            // empty string still gives one element, [""].
            String[] anlaysisItemIdArray = analysisItemIds.split(",");
            if (anlaysisItemIdArray.length == 0) {
                return BaseResponse.buildFailuaResponse("无效的分析名");
            }

            List<String> layerIds = new ArrayList<>();
            for (String anlaysisItemId : anlaysisItemIdArray) {
                layerIds.add(anlaysisItemId);
            }
            // The random UUID becomes both the analysisId in the result and the Redis key. Clients
            // must send it back to getAnalysisSpots, exportPdf and mark.
            PlanAnalysisResult.BaseInfo baseInfo = PlanAnalysisResult.BaseInfo.builder()
                    .analysisId(UUID.randomUUID().toString())
                    .wkt(wkt)
                    .area(area)
                    .name(name)
                    .landType(landType)
                    .xmbh(xmbh)
                    .xmwz(xmwz)
                    .layerIds(layerIds)
                    .build();
            // When the service returns null, nothing is cached and the response carries null data.
            PlanAnalysisResult result = this.planAnalysisService.asyncAnalysis(baseInfo, anlaysisItemIdArray);
            if (result != null) {
                // The full result (with spots) is cached; the response omits the spots
                stringPlanAnalysisResultRedisTemplate.opsForValue().set(baseInfo.getAnalysisId(), result, 30, TimeUnit.MINUTES);
                // The spots are cleared only after the set call, and RedisTemplate serializes the
                // value during that call. The cached copy therefore keeps its spots, while the
                // objects returned here lose them.
                for (PlanAnalysisResult.ResultInfo resultInfo : result.getResult()) {
                    resultInfo.setSpots(null);
                }
                response.setData(result);
            } else {
                response.setData(null);
            }
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Fetches the spots for one analysis item from the cached result. A missing or expired
     * analysisId throws IllegalArgumentException, which the catch turns into a failure response.
     */
    @ApiOperation(value = "查询分析地块")
    @GetMapping(value = "/getAnalysisSpots")
    public BaseResponse getAnalysisSpots(@RequestParam(value = "analysisId") String analysisId,
                                         @RequestParam(value = "analysisItemId") String analysisItemId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            PlanAnalysisResult planAnalysisResult = stringPlanAnalysisResultRedisTemplate.opsForValue().get(analysisId);
            if (planAnalysisResult == null) {
                throw new IllegalArgumentException("analysisId无效");
            }
            List<PlanAnalysisResult.ResultInfo> resultInfos = planAnalysisResult.getResult();

            PlanAnalysisResult.ResultInfo findResult = null;
            // The scan is linear and case-insensitive on the item id, and the first match wins.
            // For example, analysisItemId "ABC" matches an item whose id is "abc".
            for (PlanAnalysisResult.ResultInfo resultInfo : resultInfos) {
                if (resultInfo.getId().equalsIgnoreCase(analysisItemId)) {
                    findResult = resultInfo;
                    break;
                }
            }
            response.setData(findResult.getSpots());
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Streams a PDF built from the cached result as an attachment named after the analysisId. A
     * request for "x1" downloads "x1.pdf".
     */
    @ApiOperation(value = "导出pdf")
    @GetMapping(value = "/exportPdf")
    public void exportPdf(HttpServletResponse response, @RequestParam(value = "analysisId", required = true) String analysisId) {
        try {

            if (StringUtils.isBlank(analysisId)) {
                throw new IllegalArgumentException("analysisId不能为空");
            }

            if (!stringPlanAnalysisResultRedisTemplate.hasKey(analysisId)) {
                throw new IllegalArgumentException("analysisId无效");
            }

            // The hasKey check above and this get are separate Redis calls. The entry can expire
            // between them, so the null check is still needed.
            PlanAnalysisResult planAnalysisResult = stringPlanAnalysisResultRedisTemplate.opsForValue().get(analysisId);
            if (planAnalysisResult == null) {
                throw new IllegalArgumentException("id无效");
            }
            byte[] result = this.planAnalysisService.buildPdf(planAnalysisResult);
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");
            String attName = analysisId + ".pdf";;
            response.setHeader("Content-Disposition", "attachment; filename="+attName);
            // The whole PDF is already in memory as a byte array. It is written in one call, and
            // then the stream is flushed and closed.
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            log.error("", e);
            throw new IllegalStateException("下载内部错误");
        }
    }

    /**
     * Deletes a bookmark only for its owner. A missing or expired token yields the UserInputError
     * code. An unknown id, another user's bookmark and any exception all yield the same message
     * with the DataError code.
     */
    @ApiOperation(value = "标记")
    @DeleteMapping(value = "/mark")
    public BaseResponse deleteMark(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = currentUserId(request);
            if (userId == null)
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            PlanAnalysisBookmark bookmark = planAnalysisBookmarkService.findOne(id);
            if (bookmark == null || !userId.equals(bookmark.getUserId()))
                return BaseResponse.buildFailuaResponse("删除失败",  ResponseErrorCode.DataError.getCode());
            planAnalysisBookmarkService.delete(id);
            response.setData(true);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse("删除失败",  ResponseErrorCode.DataError.getCode());
        }
        return response;
    }

    /**
     * Resolves the caller's user id from the access_token header through Redis. It returns null
     * when the header is absent or the token has no entry. deleteMark and getMarkInfoById call it,
     * and the other bookmark endpoints repeat the same lookup inline.
     */
    private String currentUserId(HttpServletRequest request) {
        String token = request.getHeader("access_token");
        if (token == null)
            return null;
        Object obj = stringStringRedisTemplate.opsForValue().get(token);
        return obj == null ? null : obj.toString();
    }

    /**
     * Reports whether the token's user already has a bookmark for the given project number xmbh.
     * The Boolean comes from the service as it is.
     */
    @ApiOperation(value = "是否存在")
    @GetMapping(value = "/mark/exist.json")
    public BaseResponse markExist(HttpServletRequest request,
                              @RequestParam(value = "xmbh", required = true) String xmbh) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Object obj = stringStringRedisTemplate.opsForValue().get(request.getHeader("access_token"));
            if (obj == null)
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            String userId = obj.toString();
            Boolean result = planAnalysisBookmarkService.existsByUserIdAndXmbh(userId, xmbh);
            response.setData(result);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Pages through the caller's bookmarks, filtered by an optional keyword. The result is
     * returned in EasyUIResponse form, with the page content in rows and the overall count in
     * total.
     */
    @ApiOperation(value = "标记")
    @GetMapping(value = "/mark.json")
    public BaseResponse getMarkList(HttpServletRequest request,
                                    @RequestParam(value = "keyWord", required = false) String keyWord,
                                    @RequestParam(value = "page", required = true) Integer page,
                                    @RequestParam(value = "rows", required = true) Integer rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            Object obj = stringStringRedisTemplate.opsForValue().get(request.getHeader("access_token"));
            if (obj == null)
               return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            String userId = obj.toString();
            // The client's page number is passed on reduced by one, so page=1 reaches the service
            // as 0. A null page or rows fails on unboxing and falls into the catch.
            Page<PlanAnalysisBookmarkDTO> result = planAnalysisBookmarkService.queryByUserIdAndKeyword(keyWord, userId, page - 1, rows);
            response.setRows(result.getContent());
            response.setTotal(result.getTotalElements());
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Returns a stored bookmark as a PlanAnalysisResult, with the same ownership check as
     * deleteMark. The id is bound from the query parameter by name and is not required. Unlike
     * mark, this method does not read the analysis cache; it passes the stored bookmark to the
     * service to rebuild the result.
     */
    @ApiOperation(value = "标记信息")
    @GetMapping(value = "/markinfo.json")
    public BaseResponse getMarkInfoById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String userId = currentUserId(request);
            if (userId == null)
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());
            PlanAnalysisBookmark bookmark = planAnalysisBookmarkService.findOne(id);
            if (bookmark == null || !userId.equals(bookmark.getUserId()))
                return BaseResponse.buildFailuaResponse("标记不存在", ResponseErrorCode.DataError.getCode());
            PlanAnalysisResult result = this.planAnalysisBookmarkService.parseFromPlanAnalysisBookmark(bookmark);
            response.setData(result);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Saves the cached analysis as a bookmark for the token's user. An unknown or expired
     * analysisId throws and becomes a failure response.
     */
    @ApiOperation(value = "标记")
    @PostMapping(value = "/mark")
    public BaseResponse mark(HttpServletRequest request,
                             @RequestParam(value = "analysisId", required = true) String analysisId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Object obj = stringStringRedisTemplate.opsForValue().get(request.getHeader("access_token"));
            if (obj == null)
                return BaseResponse.buildFailuaResponse("未校验或token已过期。", ResponseErrorCode.UserInputError.getCode());

            String userId = obj.toString();

            PlanAnalysisResult planAnalysisResult = stringPlanAnalysisResultRedisTemplate.opsForValue().get(analysisId);
            if (planAnalysisResult == null) {
                throw new IllegalArgumentException("analysisId无效");
            }

            PlanAnalysisBookmark bookmark = planAnalysisBookmarkService.buildFromAnalysisResult(planAnalysisResult, userId);
            // Each user keeps at most one bookmark per xmbh, as far as this path goes. If one
            // exists, its id is copied onto the new bookmark, so the save below overwrites it. For
            // example, bookmarking two analyses of project P leaves one bookmark holding the
            // second analysis.
            PlanAnalysisBookmark one = planAnalysisBookmarkService.findOneByUserIdAndXmbh(bookmark.getUserId(), bookmark.getXmbh());
            if (one != null) {
                bookmark.setId(one.getId());
            }

            // A null return from save is treated as a failed save and reported with the
            // ServerError code.
            if (planAnalysisBookmarkService.save(bookmark) != null) {
                response.setData(bookmark);
            } else {
                return BaseResponse.buildFailuaResponse("收藏失败", ResponseErrorCode.ServerError.getCode());
            }
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Looks up one layer type by id, which comes from an unannotated query parameter. Whatever the
     * service returns, null included, becomes the data.
     */
    @GetMapping(value = "/getAnalysisItemById", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse getAnalysisItemById(String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            PlanAnalysisLayerType one = this.planAnalysisLayerTypeService.findOne(id);
            response.setData(one);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Saves a layer type sent as a JSON request body and returns the saved object. Failures are
     * both logged and printed to standard error.
     */
    @PostMapping(value = "/editAnalysisItems", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse editAnalysisItems(@RequestBody PlanAnalysisLayerType planAnalysisLayerType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            PlanAnalysisLayerType saveObj = this.planAnalysisLayerTypeService.save(planAnalysisLayerType);
            response.setData(saveObj);
        } catch (Exception ex) {
            log.error("", ex);
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Deletes layer types by a comma-separated id list, one at a time. A blank list deletes
     * nothing and still returns success with empty data. An exception stops the loop, so ids after
     * the failing one are not processed.
     */
    @PostMapping(value = "/deleteAnalysisItems", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse deleteAnalysisItems(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isNotBlank(ids)) {
                for (String id : ids.split(",")) {
                    planAnalysisLayerTypeService.delete(id);
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Lists the rules (PlanAnalysisType) attached to one layer type id.
     */
    @GetMapping(value = "/getRules", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse getRules(String layerId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<PlanAnalysisType> list = this.planAnalysisTypeService.findByLayerTypeId(layerId);
            response.setData(list);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Deletes rules by a comma-separated id list, in the same way as deleteAnalysisItems,
     * including the blank-list and stop-on-failure behaviour.
     */
    @PostMapping(value = "/deleteRules", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse deleteRules(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isNotBlank(ids)) {
                for (String id : ids.split(",")) {
                    planAnalysisTypeService.delete(id);
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Saves one rule. The rule is bound from form or query fields rather than a JSON body, and the
     * status is set to "OK" explicitly.
     */
    @PostMapping(value = "/saveRules", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse saveRules(PlanAnalysisType rule) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            PlanAnalysisType save = planAnalysisTypeService.save(rule);
            response.setData(save);
            response.setStatus("OK");
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Returns the feature class list from the service. Unlike most endpoints here, a failure is
     * returned without logging.
     */
    @GetMapping(value = "/featureClassList", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse featureClassList() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            response.setData(gdbFeatureClassService.featureClassList());
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Takes a GdbFeatureClass as a JSON string in a form parameter, parses it with fastjson, saves
     * it, and returns the saved object.
     */
    @PostMapping(value = "/saveGdbFeatureClass", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse saveGdbFeatureClass(@RequestParam("gdbFeatureClassString") String gdbFeatureClassString) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            GdbFeatureClass gdbFeatureClass = JSON.parseObject(gdbFeatureClassString, GdbFeatureClass.class);
            gdbFeatureClass = gdbFeatureClassService.save(gdbFeatureClass);
            response.setData(gdbFeatureClass);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    /**
     * Sends the classpath Excel template, filled in for the given layer ids, as an attachment. The
     * Content-Disposition encoding is chosen from the user agent.
     */
    @GetMapping(value = "/downloadTemplate")
    public void downloadTemplate(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "layerIds", required = true) String layerIds) {
        try {
            String attName = "hgscMould.xlsx";

            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");

            String agent = request.getHeader("USER-AGENT");
            // The checks run in order, so a user agent containing both "firefox" and "safari"
            // takes the first branch. indexOf > 0 needs the token after the first character.
            if (agent != null && agent.toLowerCase().indexOf("firefox") > 0) {
                // The name is re-read as ISO-8859-1 bytes so non-ASCII names survive the header.
                // "hgscMould.xlsx" is plain ASCII, and URLEncoder leaves its letters and dot
                // unchanged, so all three branches send the same filename.
                response.setHeader("Content-Disposition", "attachment; filename=" + new String(attName.getBytes("GB2312"), StandardCharsets.ISO_8859_1));
            } else if (agent != null && agent.toLowerCase().indexOf("safari") > 0) {
                response.setHeader("Content-Disposition", "attachment; filename=" + new String(attName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            } else {
                response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(attName, "UTF-8"));
            }

            // 模板随程序发布（classpath data/analys.xlsx），复制为临时文件后填写
            File templateFile = File.createTempFile("analys", ".xlsx");
            byte[] barray;
            try {
                // The finally block deletes the temporary copy whether or not filling succeeds.
                // This is fine because the service has already returned the filled workbook as
                // bytes.
                FileUtils.copyURLToFile(getClass().getResource("/data/analys.xlsx"), templateFile);
                barray = planAnalysisLayerTypeService.downloadTemplate(templateFile.getPath(), layerIds);
            } finally {
                templateFile.delete();
            }
            OutputStream myout = response.getOutputStream();
            myout.write(barray);
            myout.flush();
            myout.close();
        } catch (Exception ex) {
            // Any failure, including header encoding or a missing template resource, is rethrown
            // as a RuntimeException with a fixed message.
            throw new RuntimeException("导出错误");
        }
    }

    /**
     * Passes an uploaded rule workbook and its type code to the service. On success it returns a
     * plain BaseResponse with no data, and failures are returned without logging.
     */
    @PostMapping(value = "/uploadRuleExcel", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse uploadRuleExcel(@RequestParam(name = "file", required = true) MultipartFile multipartFile,
                                        @RequestParam(name = "type", required = true) Integer type) {
        BaseResponse response = new BaseResponse();
        try {
            planAnalysisLayerTypeService.uploadRuleExcel(multipartFile, type);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Asks the service to exchange the sort position of the given layer type according to
     * sortType, and returns an empty success response.
     */
    @PostMapping(value = "/sort", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public BaseResponse sort(String id, Integer sortType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            planAnalysisLayerTypeService.exchangeSort(id, sortType);
        } catch (Exception ex) {
            log.error("", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
