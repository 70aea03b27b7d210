/*
 * Rewrites a catalog data node's render settings when its detail is fetched, routing map service
 * URLs through a proxy and adding administrative-region filters for the current user.
 * wrapCatalogNodeDetail checks the proxy switch, the current user and the node type, then copies
 * the render into an ExtendedDatasetRenderDTO. urlManage rewrites that copy's URL, map server host
 * and capability URLs, and the copy replaces the node's render. When proxying is allowed, region
 * filtering is enabled and the user has regions outside the configured exempt codes,
 * processXzqhFilter adds xzqFilter and serviceFilter JSON and may append xzqFilter to the URL. The
 * exempt-code set is built once in init from configuration, before isUserInNoFilterCodes reads it.
 */
package com.garralin.ns.onemap.service;

import cn.hutool.core.net.URLDecoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeWrapper;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.dto.district.DistrictLevelDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.sys.utils.ProxyUtil;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysRegion;
import com.garralin.sso.client.rpc.RpcSysUser;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AppCatalogNodeURLEncodeWrapper implements AppCatalogNodeWrapper {
    private static final Logger logger = LoggerFactory.getLogger(AppCatalogNodeURLEncodeWrapper.class);
    /**
     * Master switch read by wrapCatalogNodeDetail; with the default false, nodes are returned
     * untouched and no URL is rewritten.
     */
    @Value("${proxy.onemap.enable:false}")
    public Boolean proxyEnable;

    /**
     * Fallback used by isAllowProxy and urlManage only when a render has a blank extension; a
     * non-blank extension always decides for itself.
     */
    @Value("${proxy.onemap.default-proxy:false}")
    public Boolean defaultProxy;

    /**
     * Offset flag passed to ProxyUtil when defaultProxy applies; with an extension that allows
     * proxying, the extension's rectifyOffset is used instead, even when that key is absent and
     * reads as null.
     */
    @Value("${proxy.onemap.default-rectifyOffset:false}")
    public Boolean defaultRectifyOffset;

    /**
     * Turns on region filtering in wrapCatalogNodeDetail; it only takes effect for renders that
     * isAllowProxy accepts.
     */
    @Value("${right.xzqh-enable:false}")
    public Boolean xzqhFitlerEnable;

    /**
     * Comma-separated region codes whose users skip filtering; init parses this into
     * noFilterCodesSet.
     */
    @Value("${right.xzqh-no-filter-codes:}")
    public String xzqhNoFilterCodes;

    // 不过滤的行政区划编码集合
    private Set<String> noFilterCodesSet;

    @Autowired
    private SysParamsService sysParamsService;

    /**
     * 用户模块远程调用对象
     */
    @Autowired
    UserClient userClient;

    @Autowired
    private DistrictService districtService;

    /**
     * Runs once after injection, so the set exists before any request checks it; with a blank
     * property the set stays null and isUserInNoFilterCodes returns false.
     */
    @PostConstruct
    public void init() {
        // 初始化不过滤根据编码集合
        if (StringUtils.isNotBlank(xzqhNoFilterCodes)) {
            noFilterCodesSet = new HashSet<>();
            // Codes are trimmed so "110000, 120000" yields two clean entries.
            String[] codes = xzqhNoFilterCodes.split(",");
            for (String code : codes) {
                noFilterCodesSet.add(code.trim());
            }
        }
    }

    /**
     * List views pass through unchanged; only the detail call below does proxy and filter work.
     */
    @Override
    public AppCatalogNodeDTO wrapCatalogNode(AppCatalogNodeDTO appCatalogNode) {
        return appCatalogNode;
    }

    //处理编目代理、行政区划服务
    @Override
    public AppCatalogNodeDTO wrapCatalogNodeDetail(AppCatalogNodeDTO appCatalogNode) {
        // Each early return hands back the node unchanged: proxy disabled, no current user, not a
        // data node, or no render.
        logger.debug("wrapCatalogNodeDetail called, nodeId={}, proxyEnable={}, xzqhFitlerEnable={}",
                appCatalogNode != null ? appCatalogNode.getNodeId() : null, proxyEnable, xzqhFitlerEnable);
        // 没有启动代理服务
        if (!proxyEnable) {
            logger.debug("wrapCatalogNodeDetail skipped: proxyEnable=false");
            return appCatalogNode;
        }

        // The user is fetched before the type check because region filtering later needs the
        // user's region list.
        RpcSysUser rpcSysUser = userClient.getCurrentUserInfo();
        if (rpcSysUser == null) {
            logger.debug("wrapCatalogNodeDetail skipped: current user is null");
            return appCatalogNode;
        }

        logger.debug("wrapCatalogNodeDetail current user: userId={}, regions={}",
                rpcSysUser.getId(), rpcSysUser.getRegions());

        // A null node also fails this instanceof test, so a null input is returned as null.
        if (!(appCatalogNode instanceof AppCatalogDataNodeDTO)) {
            logger.debug("wrapCatalogNodeDetail skipped: node is not AppCatalogDataNodeDTO, type={}",
                    appCatalogNode != null ? appCatalogNode.getClass().getSimpleName() : "null");
            return appCatalogNode;
        }

        AppCatalogDataNodeDTO appCatalogDataNodeDTO = (AppCatalogDataNodeDTO) appCatalogNode;
        if (!appCatalogDataNodeDTO.getHasRender() || appCatalogDataNodeDTO.getRender() == null) {
            logger.debug("wrapCatalogNodeDetail skipped: hasRender={}, render={}",
                    appCatalogDataNodeDTO.getHasRender(), appCatalogDataNodeDTO.getRender());
            return appCatalogNode;
        }

        // Works on a copy so the extra xzqFilter/serviceFilter fields can be set. The node
        // receives this copy, with its rewritten URL, right after urlManage on every path.
        ExtendedDatasetRenderDTO extendedRender = new ExtendedDatasetRenderDTO();
        // Copies matching bean properties from the original render, leaving xzqFilter and
        // serviceFilter empty until processXzqhFilter fills them.
        BeanUtils.copyProperties(appCatalogDataNodeDTO.getRender(), extendedRender);

        logger.debug("wrapCatalogNodeDetail original url={}", extendedRender.getUrl());
        urlManage(extendedRender);
        appCatalogDataNodeDTO.setRender(extendedRender);

        // Evaluated on the rewritten copy, but uses the same extension and defaultProxy rules that
        // urlManage used to decide whether to proxy.
        Boolean allowProxy = isAllowProxy(extendedRender);

        // 单图层服务权限过滤配置
        if (allowProxy && xzqhFitlerEnable && rpcSysUser.getRegions() != null && !rpcSysUser.getRegions().isEmpty()) {
            // 检查用户是否在根据编码不过滤的列表中
            if (!isUserInNoFilterCodes(rpcSysUser.getRegions())) {
                logger.debug("wrapCatalogNodeDetail applying xzqh filter for user regions={}", rpcSysUser.getRegions());
                // processXzqhFilter mutates extendedRender in place, which is already the node's
                // render, so the filters show in the returned node.
                processXzqhFilter(appCatalogDataNodeDTO, extendedRender, rpcSysUser);
                appCatalogDataNodeDTO.setRender(extendedRender);
                logger.debug("wrapCatalogNodeDetail done, xzqFilter={}, serviceFilter={}",
                        extendedRender.getXzqFilter(), extendedRender.getServiceFilter());
            } else {
                logger.debug("wrapCatalogNodeDetail xzqh filter skipped: xzqhFitlerEnable={}, regions={}",
                        xzqhFitlerEnable, rpcSysUser.getRegions());
            }
        } else {
            logger.debug("wrapCatalogNodeDetail xzqh filter skipped: xzqhFitlerEnable={}, regions={}",
                    xzqhFitlerEnable, rpcSysUser.getRegions());
        }

        return appCatalogNode;
    }

    //判断是否允许代理
    private Boolean isAllowProxy(ExtendedDatasetRenderDTO extendedRender) {
        // Returns true only when the extension JSON has allowProxy set to true, or the extension
        // is blank and defaultProxy is on; a missing key, false, or unparseable JSON all give
        // false.
        if (extendedRender == null) {
            return false;
        }

        Boolean allowProxy = false;
        String extension = extendedRender.getExtension();
        if (StringUtils.isNotBlank(extension)) {
            try {
                JSONObject object = JSON.parseObject(extension);
                Boolean activeToken = object.getBoolean("allowProxy");
                if (activeToken != null && activeToken) {
                    allowProxy = true;
                } else {
                    allowProxy = false;
                }
            } catch (Exception e) {
                logger.error("Error parsing extension: {}", e.getMessage(), e);
                allowProxy = false;
            }
        } else if (defaultProxy) {
            allowProxy = true;
        }

        return allowProxy;
    }

    //行政区划权限处理
    private void processXzqhFilter(AppCatalogDataNodeDTO appCatalogDataNodeDTO, ExtendedDatasetRenderDTO extendedRender, RpcSysUser rpcSysUser) {
        // Three stages: read the layer's code field and level from functionConfig, build xzqFilter
        // from the user's regions, then for serviceType 1 build a control or mask serviceFilter.
        // If no serviceFilter results, xzqFilter may be appended to the URL.
        logger.debug("processXzqhFilter called, serviceType={}", extendedRender.getServiceType());
        // 解析functionConfig参数获取xzqhCodeField字段
        String xzqhCodeField = null;
        Integer xzqhLevel = null;
        String xzqhCodesStr = null;
        String filterType = null;

        // Only the "common" object is read; if parsing fails, xzqhCodeField and xzqhLevel stay
        // null and the control branch below is skipped.
        String functionConfig = appCatalogDataNodeDTO.getFunctionConfig();
        if (StringUtils.isNotBlank(functionConfig)) {
            try {
                JSONObject functionConfigObj = JSON.parseObject(functionConfig);
                if (functionConfigObj != null) {
                    JSONObject commonObj = functionConfigObj.getJSONObject("common");
                    if (commonObj != null) {
                        xzqhCodeField = commonObj.getString("xzqhCodeField");
                        xzqhLevel = commonObj.getInteger("xzqhLevel");
                        logger.debug("processXzqhFilter parsed functionConfig: xzqhCodeField={}, xzqhLevel={}",
                                xzqhCodeField, xzqhLevel);
                    }
                }
            } catch (Exception e) {
                logger.error("Error parsing functionConfig: {}", e.getMessage(), e);
            }
        }

        // 如果功能配置中配置了行政区划编码字段，这使用功能配置的
        JSONObject xzqFilterObj = new JSONObject();
        // Region codes are joined in list order, and minLevel keeps the smallest level seen.
        // Regions 110000 at level 2 and 120000 at level 2 give xzqdm "110000,120000" and minLevel
        // 2.
        List<RpcSysRegion> rpcSysRegions = rpcSysUser.getRegions();
        Integer minLevel = null;
        try {
            if (rpcSysRegions != null && !rpcSysRegions.isEmpty()) {
                StringBuilder xzqdmBuilder = new StringBuilder();
                for (RpcSysRegion region : rpcSysRegions) {
                    if (xzqdmBuilder.length() > 0) {
                        xzqdmBuilder.append(",");
                    }
                    xzqdmBuilder.append(region.getCode());

                    if (minLevel == null || region.getLevel() < minLevel) {
                        minLevel = region.getLevel();
                    }
                }
                xzqhCodesStr = xzqdmBuilder.toString();
                xzqFilterObj.put("xzqdm", xzqhCodesStr);

                // 设置行政区划编码字段
                if (StringUtils.isNotBlank(xzqhCodeField)) {
                    xzqFilterObj.put("xzqdmField", xzqhCodeField);
                }
                // xzqFilter always has type "cut"; xzqdmField is included only when functionConfig
                // names a code field.
                xzqFilterObj.put("type", "cut");
                extendedRender.setXzqFilter(xzqFilterObj.toJSONString());
                logger.debug("processXzqhFilter xzqFilter set: xzqdm={}, minLevel={}", xzqhCodesStr, minLevel);
            }
        } catch (Exception e) {
            logger.error("Error processing xzqFilter: {}", e.getMessage(), e);
        }

        //处理过滤服务地址
        String filterstr = null;
        // Service filters are built only for serviceType 1, and only when the user's code list is
        // non-empty.
        if (extendedRender.getServiceType() == 1 && StringUtils.isNotEmpty(xzqhCodesStr)) {
            if (StringUtils.isNotBlank(xzqhCodeField) && xzqhLevel != null) {
                //图层的行政等级小于用户的等级
                if (xzqhLevel > minLevel) {
                    //添加过滤条件 记录查询以上级别的编码开始查询 等级取值直接取用户等级级数
                    filterType = "control";
                    // Layer level above the user's minimum level: each user code is shortened by
                    // processXzqhCode and matched as a prefix. Field XZQ_DM with codes
                    // 110000,120000 gives xzqField "xzqdm" and filterStr
                    // "Q_XZQ_DM_S_LFK=11;QOR_XZQ_DM_S_LFK=12".
                    JSONObject controlObj = new JSONObject();
                    String _xzqdm = xzqhCodeField.replace("_", "").toLowerCase();
                    controlObj.put("xzqField", _xzqdm);
                    if (xzqhCodesStr.indexOf(",") > -1) {
                        String[] xzqhCodes = xzqhCodesStr.split(",");
                        if (xzqhCodes != null && xzqhCodes.length > 0) {
                            StringBuilder filterStrBuilder = new StringBuilder();
                            for (int i = 0; i < xzqhCodes.length; i++) {
                                if (i > 0) {
                                    filterStrBuilder.append(";QOR_");
                                } else {
                                    filterStrBuilder.append("Q_");
                                }
                                filterStrBuilder.append(xzqhCodeField).append("_S_LFK=").append(processXzqhCode(xzqhCodes[i]));
                            }
                            controlObj.put("filterStr", filterStrBuilder.toString());
                        }
                    } else {
                        // A single code gives one clause with no QOR_ joiner, e.g.
                        // "Q_XZQ_DM_S_LFK=11".
                        controlObj.put("filterStr", "Q_" + xzqhCodeField + "_S_LFK=" + processXzqhCode(xzqhCodesStr));
                    }

                    filterstr = controlObj.toJSONString();
                }
                //图层的行政等级等于用户的等级 直接添加过滤条件
                else if (xzqhLevel == minLevel) {
                    // Branch for a layer level that equals the user's minimum level. The full
                    // codes are matched with IN when there are several and EQ for one, e.g.
                    // "Q_XZQ_DM_S_IN=110000,120000".
                    filterType = "control";
                    JSONObject controlObj = new JSONObject();
                    String _xzqdm = xzqhCodeField.replace("_", "").toLowerCase();
                    controlObj.put("xzqField", _xzqdm);
                    if (xzqhCodesStr.indexOf(",") > -1) {
                        controlObj.put("filterStr", "Q_" + xzqhCodeField + "_S_IN=" + xzqhCodesStr);
                    } else {
                        controlObj.put("filterStr", "Q_" + xzqhCodeField + "_S_EQ=" + xzqhCodesStr);
                    }

                    filterstr = controlObj.toJSONString();
                }

            }

            // Fallback when no control filter was built: no code field, no level, or a layer level
            // below the user's. The filter instead masks with the district layer at the user's
            // level.
            if (StringUtils.isEmpty(filterstr)) {
                filterType = "mask";
                //查询用户等级对应的行政区划等级服务地址
                try {
                    // Uses the default district item, with null passed as its argument, and looks
                    // for the level whose index equals minLevel. No match, no render or no code
                    // field name leaves filterstr null.
                    DistrictItemDTO districtItemDTO = districtService.getDefaultDistrictItem(null);
                    if (districtItemDTO != null) {
                        //获取所有的级别
                        List<DistrictLevelDTO> districtLevelDTOS = districtService.getDistrictLevels(districtItemDTO.getDistrictId());
                        DistrictLevelDTO minLevelDistrictLevelDTO = null;
                        if (minLevel != null && districtLevelDTOS != null && !districtLevelDTOS.isEmpty()) {
                            for (DistrictLevelDTO districtLevel : districtLevelDTOS) {
                                if (districtLevel.getIndex().shortValue() == minLevel.intValue()) {
                                    minLevelDistrictLevelDTO = districtLevel;
                                    break;
                                }
                            }
                        }

                        // The mask filter uses the district layer's own code field, not the
                        // catalog layer's, and the full unshortened user codes.
                        if (minLevelDistrictLevelDTO != null && minLevelDistrictLevelDTO.getRender() != null && StringUtils.isNotBlank(minLevelDistrictLevelDTO.getCodeFldName())) {
                            //获取指定级别下的行政等级编码的服务
                            JSONObject maskObj = new JSONObject();
                            maskObj.put("maskLayer", minLevelDistrictLevelDTO.getRender().getServiceName());
                            maskObj.put("type", "cut");

                            if (xzqhCodesStr.indexOf(",") > -1) {
                                maskObj.put("filter", "Q_" + minLevelDistrictLevelDTO.getCodeFldName() + "_S_IN=" + xzqhCodesStr);
                            } else {
                                maskObj.put("filter", "Q_" + minLevelDistrictLevelDTO.getCodeFldName() + "_S_EQ=" + xzqhCodesStr);
                            }
                            filterstr = maskObj.toJSONString();
                        }
                    }
                } catch (Exception e) {
                    logger.error("Error processing mask filter: {}", e.getMessage(), e);
                }

            }

            // filterType may already be "mask" here with filterstr still null; in that case no
            // serviceFilter is written.
            if (filterstr != null) {
                JSONObject serviceFilterObj = new JSONObject();
                serviceFilterObj.put("type", filterType);
                serviceFilterObj.put("filterstr", filterstr);

                extendedRender.setServiceFilter(serviceFilterObj.toJSONString());
                logger.debug("processXzqhFilter serviceFilter set: type={}, filterstr={}", filterType, filterstr);
            } else {
                logger.debug("processXzqhFilter no serviceFilter applied");
            }
        }

        //对于 融合发布地图服务、瓦片地图服务、矢量瓦片地图服务 如果没有过滤条件 自动在url后面追加xzq参数
        int serviceType = extendedRender.getServiceType();
        // Runs for serviceType 1, 2 or 3 outside the block above. For types 2 and 3 filterstr is
        // always null, so xzqFilter is appended whenever it was set. The JSON is UTF-8 URL-encoded
        // and joined with "&" when the URL already has a query, otherwise with "?".
        if ((serviceType==1||serviceType==2||serviceType==3)&&
                StringUtils.isEmpty(filterstr) && StringUtils.isNotBlank(extendedRender.getXzqFilter())) {
            String currentUrl = extendedRender.getUrl();
            if (StringUtils.isNotBlank(currentUrl)) {
                try {
                    // 对xzqFilter进行UTF-8编码
                    String encodedXzqFilter = URLEncoder.encode(extendedRender.getXzqFilter(), StandardCharsets.UTF_8.name());

                    // 检查URL是否已经包含查询参数
                    String separator = currentUrl.contains("?") ? "&" : "?";

                    // 将xzqFilter作为参数添加到URL中
                    extendedRender.setUrl(currentUrl + separator + "xzqFilter=" + encodedXzqFilter);
                    // The append goes onto the already proxied URL that urlManage wrote, since
                    // urlManage ran before this method.
                    logger.debug("processXzqhFilter appended xzqFilter to url, serviceType={}", serviceType);
                } catch (Exception e) {
                    logger.error("Error encoding xzqFilter for URL: {}", e.getMessage(), e);
                }
            }
        }
    }

    // 将下划线格式的字符串转换为驼峰格式
    private String toCamelCase(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        boolean nextUpperCase = false;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if (c == '_') {
                nextUpperCase = true;
            } else if (nextUpperCase) {
                result.append(Character.toUpperCase(c));
                nextUpperCase = false;
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }

    //处理行政区编码对应处理
    private String processXzqhCode(String xzqhCode) {
        // Strips trailing zero groups level by level: 12 digits ending in 000 become 9, 9 ending
        // in 000 become 6, 6 ending in 00 become 4, and 4 ending in 00 become 2. "110000000000"
        // traces to "110000000", "110000", "1100", then "11". "110105000000" stops at "110105".
        // Codes of other lengths come back unchanged.
        if (StringUtils.isBlank(xzqhCode)) {
            return xzqhCode;
        }

        // 如果长度为12位并且后三位为"000"，则向前截取并递归处理
        if (xzqhCode.length() == 12 && xzqhCode.endsWith("000")) {
            return processXzqhCode(xzqhCode.substring(0, 9));
        }
        // 如果长度为9位并且后三位为"000"，则向前截取并递归处理
        else if (xzqhCode.length() == 9 && xzqhCode.endsWith("000")) {
            return processXzqhCode(xzqhCode.substring(0, 6));
        }
        // 如果长度为6位并且后2位为"00"，则向前截取并递归处理
        else if (xzqhCode.length() == 6 && xzqhCode.endsWith("00")) {
            return processXzqhCode(xzqhCode.substring(0, 4));
        }
        // 如果长度为4位并且后2位为"00"，则向前截取并递归处理
        else if (xzqhCode.length() == 4 && xzqhCode.endsWith("00")) {
            return processXzqhCode(xzqhCode.substring(0, 2));
        }
        // 如果长度为2位，则直接返回
        else if (xzqhCode.length() == 2) {
            return xzqhCode;
        }
        // 其他情况，直接返回原字符串
        else {
            return xzqhCode;
        }
    }

    //代理url处理
    public void urlManage(DatasetRenderDTO datasetRenderDTO) {

        // Leaves the render untouched when its URL already starts with the proxy prefix, when the
        // extension disallows proxying or fails to parse, or when there is no extension and
        // defaultProxy is off. Otherwise it replaces the URL with ProxyUtil's temporary URL and
        // rewrites the map server and capability URLs to match.
        String tempURL = "";
        logger.debug("urlManage called, originalUrl={}, defaultProxy={}, defaultRectifyOffset={}",
                datasetRenderDTO.getUrl(), defaultProxy, defaultRectifyOffset);
        if (datasetRenderDTO.getUrl().startsWith(ProxyUtil.getProxyURL())) {
            logger.debug("urlManage skipped: url already proxied");
            return;
        } else {
            try {
                String subdomain = null;
                // Default values for the defaultProxy path: no subdomain and the configured offset
                // flag.
                Boolean offset = defaultRectifyOffset;

                String extension = datasetRenderDTO.getExtension();
                if (StringUtils.isNotBlank(extension)) {
                    try {
                        JSONObject object = JSON.parseObject(extension);
                        Boolean activeToken = object.getBoolean("allowProxy");
                        if (activeToken != null && activeToken) {
                            subdomain = object.getString("subdomain");
                            // The extension's values replace the defaults, and a missing key
                            // passes null to ProxyUtil.
                            offset = object.getBoolean("rectifyOffset");
                            logger.debug("urlManage extension parsed: subdomain={}, rectifyOffset={}", subdomain, offset);
                            tempURL = ProxyUtil.queryTempProxyURL(datasetRenderDTO.getUrl(), subdomain, offset);
                        } else {
                            logger.debug("urlManage skipped: allowProxy={}", activeToken);
                            return;
                        }
                    } catch (Exception e) {
                        logger.error("Error parsing extension: {}", e.getMessage(), e);
                        return;
                    }
                } else if (defaultProxy) {
                    logger.debug("urlManage using defaultProxy, subdomain={}, offset={}", subdomain, offset);
                    tempURL = ProxyUtil.queryTempProxyURL(datasetRenderDTO.getUrl(), subdomain, offset);
                } else {
                    logger.debug("urlManage skipped: no extension and defaultProxy=false");
                    return;
                }
            } catch (Exception e) {
                logger.error("Error managing URL: {}", e.getMessage(), e);
                return;
            }
        }

        logger.debug("urlManage result: tempURL={}", tempURL);
        // The returned value is set even if it is empty; the later steps check for an empty
        // tempURL before using it.
        datasetRenderDTO.setUrl(tempURL);

        // 从临时URL中解析gk参数
        String gkValStri = "";

        if (StringUtils.isNotEmpty(tempURL)) {
            try {
                // The gk query parameter of the proxy URL is copied onto each capability URL
                // below. A malformed URL or a missing gk leaves gkValStri empty or null, and then
                // capabilities are not changed.
                Map<String, String> queryParams = parseQueryParams(tempURL);
                gkValStri = queryParams.get("gk");
            } catch (URISyntaxException e) {
                logger.error("Error parsing query params: {}", e.getMessage(), e);
            }

            // 根据临时地址的ip或域名进行替换地图服务的值
            if (StringUtils.isNotEmpty(datasetRenderDTO.getMapServer())) {
                // Only the host[:port] part of the map server is swapped for the proxy's; its
                // scheme and path stay.
                datasetRenderDTO.setMapServer(replaceIPorPort(datasetRenderDTO.getMapServer(), tempURL));
            }
        }

        // 处理服务能力参数
        Map<String, String> serviceCapabilities = datasetRenderDTO.getServiceCapabilities();
        // Entries are updated through entry.setValue, so the same map object is changed in place
        // and then set back on the render.
        if (serviceCapabilities != null && !serviceCapabilities.isEmpty() && StringUtils.isNotEmpty(gkValStri) && StringUtils.isNotEmpty(tempURL)) {
            // 遍历 serviceCapabilities
            for (Map.Entry<String, String> entry : serviceCapabilities.entrySet()) {

                // 获取 URL，为空则跳过
                String url = entry.getValue();
                if (StringUtils.isEmpty(url)) {
                    continue;
                }

                // 根据临时地址的ip或域名进行替换服务能力的值
                url = replaceIPorPort(url, tempURL);

                // 根据 URL 是否已有查询参数追加 gk 参数
                if (url.contains("?")) {
                    // gk is appended without encoding, after the host swap, with "&" or "?"
                    // depending on whether a query already exists.
                    url += "&gk=" + gkValStri;
                } else {
                    url += "?gk=" + gkValStri;
                }

                // 更新 serviceCapabilities 中的当前条目 URL
                entry.setValue(url);
            }

            // 更新原始数据传输对象中的 serviceCapabilities
            datasetRenderDTO.setServiceCapabilities(serviceCapabilities);
        }
    }

    //解析url中的请求参数
    private Map<String, String> parseQueryParams(String uriString) throws URISyntaxException {
        // Splits the URI's query on "&" and each pair at the first "=" only, so "gk=a=b" maps gk
        // to "a=b". A key with no "=" maps to null, and a repeated key keeps its last value.
        Map<String, String> queryParams = new HashMap<>();

        URI uri = new URI(uriString); // 可能抛出异常
        String queryString = uri.getQuery();

        if (queryString != null) {
            Stream.of(queryString.split("&"))
                    .map(kv -> kv.split("=", 2)) // 限制分组，防止值中包含 "=" 字符
                    .forEach(parts -> {
                        // Keys and values are decoded with hutool's URLDecoder as UTF-8 after
                        // URI.getQuery has produced the query text.
                        String key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
                        String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
                        queryParams.put(key, value); // 将解码后的参数添加到 Map 中
                    });
        }

        return queryParams;
    }

    //用指定的ip包或hostname替换原始的域名或者ip
    private String replaceIPorPort(String originUrlStr, String repalceFromUrlStr) {
        String _originUrlStr = originUrlStr.replace("https://","").replace("http://","");
        String _originIPorPort = _originUrlStr.split("/")[0];

        String _repalceFromUrlStr = repalceFromUrlStr.replace("https://","").replace("http://","");
        String _repalceFromUIPorPort = _repalceFromUrlStr.split("/")[0];

        // String.replace swaps every occurrence of the original host text in the whole URL. For
        // example, A:8080 becomes B:9000 while the original scheme and path are kept.
        return originUrlStr.replace(_originIPorPort, _repalceFromUIPorPort);
    }

    /**
     * 判断用户是否在根据编码不过滤的列表中
     *
     * @param regions 用户的行政区划列表
     * @return true-用户在不过滤列表中，false-用户不在不过滤列表中
     */
    private boolean isUserInNoFilterCodes(List<RpcSysRegion> regions) {
        // Returns true as soon as any region code is in the exempt set; null codes never match,
        // and a missing set or an empty region list gives false.
        if (noFilterCodesSet == null || noFilterCodesSet.isEmpty() || regions == null || regions.isEmpty()) {
            return false;
        }

        for (RpcSysRegion region : regions) {
            String code = region.getCode();
            if (code != null && noFilterCodesSet.contains(code)) {
                return true;
            }
        }

        return false;
    }
}
