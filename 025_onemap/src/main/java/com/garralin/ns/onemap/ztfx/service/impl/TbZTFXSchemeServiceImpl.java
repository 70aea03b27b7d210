/*
 * Stores analysis schemes through MyBatis-Plus, links users to them, and runs single analyses
 * against an external analysis service. A scheme has a unique name, an ascending order used for
 * listing, and an isDefault flag. saveOrUpdateInfo and setDefault each clear the flag on the
 * previous holder before setting it on the new one. listByUser combines direct user links with
 * power grants. singleAnalysis validates a catalog item, resolves its version by year, calls one
 * of up to three service paths, requires StatusCode 200, and then adds display and render
 * settings. copyScheme inserts through saveOrUpdateInfo and then copies the catalog tree under the
 * new id.
 */
package com.garralin.ns.onemap.ztfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterYZFXQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeDataQueryEvent;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXRequestData;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXResult;
import com.garralin.ns.onemap.ztfx.dto.VersionTableMapping;
import com.garralin.ns.onemap.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.ns.onemap.ztfx.dto.ZTFXRequestData;
import com.garralin.ns.onemap.ztfx.dto.ZTFXResultDetail;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXScheme;
import com.garralin.ns.onemap.ztfx.entity.ZtfxSchemeUser;
import com.garralin.ns.onemap.ztfx.mapper.TbZTFXSchemeMapper;
import com.garralin.ns.onemap.ztfx.mapper.ZtfxSchemeUserMapper;
import com.garralin.ns.onemap.ztfx.service.TbZTFXCatalogService;
import com.garralin.ns.onemap.ztfx.service.TbZTFXSchemeService;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.enums.SysPowerEnum;
import com.garralin.ns.sys.exception.ServiceException;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.SysPowerService;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysUser;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class TbZTFXSchemeServiceImpl extends ServiceImpl<TbZTFXSchemeMapper, TbZTFXScheme> implements TbZTFXSchemeService {

    private final String ztfx_service_name = "onemap4-ztfx";
    private final String ztfx_service_alias = "一张图4.0-专题分析（请勿手动删除和停止）";
    @Value("${cloud.query.defaultUserid:''}")
    private String defaultUserid;
    @Resource
    private ITokenService tokenService;
    @Autowired
    private DataSourceService dataSourceService;
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;
    @Autowired
    private TbZTFXSchemeMapper ztfxSchemeMapper;
    @Autowired
    private TbZTFXCatalogService ztfxCatalogService;
    @Autowired
    private IGLFXService glfxService;
    @Autowired
    private IYZFXService yzfxService;
    @Resource
    ZtfxSchemeUserMapper ztfxSchemeUserMapper;
    /**
     * Defaults to true when the property is absent. singleAnalysis checks it only after the
     * URL-based branch has been ruled out, so it decides between the custom-datasource call and
     * the serviceId path.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;
    @Autowired
    UserClient userClient;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;
    @Autowired
    private SysPowerService sysPowerService;

    /**
     * Runs in a fixed order: validate the name, fill defaults, check name uniqueness, demote the
     * old default, then write. The returned id is read after the write, so an insert returns
     * whatever id save left on the entity.
     */
    @Override
    public String saveOrUpdateInfo(TbZTFXScheme ztfxScheme) {
        // isBlank rejects null, empty and whitespace-only names. The alias check below uses
        // isEmpty, so a whitespace alias is kept as given.
        if (StringUtils.isBlank(ztfxScheme.getName())) {
            throw new RuntimeException("名称不能为空");
        }
        if (StringUtils.isEmpty(ztfxScheme.getAlias())) {
            ztfxScheme.setAlias(ztfxScheme.getName());
        }
        // Normalising null to 0 is required because the equals(1) test below is called on this
        // value.
        if (ztfxScheme.getIsDefault() == null) {
            ztfxScheme.setIsDefault(0);
        }
        // Names are unique. On insert any row with the same name is rejected. On update only a row
        // with a different id is rejected, so keeping the own name passes. The check comes before
        // the old default is cleared, so a rejected save changes nothing.
        TbZTFXScheme exist = getOne(Wrappers.lambdaQuery(TbZTFXScheme.class).eq(TbZTFXScheme::getName, ztfxScheme.getName()));
        if (exist != null && !exist.getId().equals(ztfxScheme.getId())) {
            throw new RuntimeException("同名方案已经存在");
        }
        // Only one row is expected to hold isDefault 1, and that row is cleared here. If the
        // scheme being saved already is the default, its row is cleared and then set again by the
        // write below.
        if (ztfxScheme.getIsDefault().equals(1)) {
            TbZTFXScheme originDefault = getOne(Wrappers.lambdaQuery(TbZTFXScheme.class).eq(TbZTFXScheme::getIsDefault, 1));
            if (originDefault != null) {
                originDefault.setIsDefault(0);
                updateById(originDefault);
            }
        }
        // On insert the order is the current maximum plus one, for example 5 gives 6. An empty
        // table gives a null maximum and starts at 1. An update keeps whatever order the caller
        // sent.
        if (StringUtils.isEmpty(ztfxScheme.getId())) {
            Integer order = ztfxSchemeMapper.selectMaxOrder();
            order = order == null ? 1 : order + 1;
            ztfxScheme.setOrder(order);
            save(ztfxScheme);
        } else {
            updateById(ztfxScheme);
        }
        return ztfxScheme.getId();
    }

    /**
     * Results are always sorted by order. A null or empty group returns every scheme.
     */
    @Override
    public List<TbZTFXScheme> queryList(String group) {
        LambdaQueryWrapper<TbZTFXScheme> wrapper = Wrappers.lambdaQuery(TbZTFXScheme.class)
                .orderByAsc(TbZTFXScheme::getOrder);
        if (StringUtils.isNotEmpty(group))
            wrapper.eq(TbZTFXScheme::getGroup, group);
        return list(wrapper);
    }

    /**
     * Needs a logged-in user. Returns the schemes the user is linked to in the scheme-user table,
     * plus any scheme ids granted to the user or the user's roles under the YZFX power type,
     * sorted by order.
     */
    @Override
    public List<TbZTFXScheme> listByUser() throws Exception {
        SysUserDTO sysUser = tokenService.queryCurrentSysUserWithNull();
        Assert.isTrue(sysUser != null, "无法获取用户登录信息！");
        // 获取当前用户及其角色被授予的专题分析权限
        List<SysPower> lshs = sysPowerService.selectByToken(SysPowerEnum.YZFX.value, sysUser.getRoles().stream().map(SimpleRole::getId).map(String::valueOf).collect(Collectors.toList()), sysUser.getId());
        List<String> lhsIds = lshs.stream().map(sysPower -> sysPower.getMandateId()).collect(Collectors.toList());
        MPJLambdaWrapper<TbZTFXScheme> queryWrapper = new MPJLambdaWrapper<>();
        String finalUserId = sysUser.getId();
        // The join matches both plan id and user id, so only this user's link row can join.
        // Granted schemes without a link still come back through the OR below, with empty join
        // columns.
        queryWrapper.leftJoin(ZtfxSchemeUser.class, on ->
                on.eq(TbZTFXScheme::getId, ZtfxSchemeUser::getPlanId).eq(ZtfxSchemeUser::getUserId, finalUserId)
        );
        queryWrapper.eq(ZtfxSchemeUser::getUserId, finalUserId);
        // With no grants the OR is not added, so only directly linked schemes are returned.
        // Example: a user linked to A whose role is granted B gets A and B.
        if (lhsIds != null && lhsIds.size() > 0) {
            queryWrapper
                    .or().in(TbZTFXScheme::getId, lhsIds);// 或为已授权的方案
        }
        queryWrapper.orderByAsc(TbZTFXScheme::getOrder);

        return list(queryWrapper);
    }

    /**
     * Returns the single row flagged as default, or null when none is.
     */
    @Override
    public TbZTFXScheme queryDefault() {
        return getOne(Wrappers.lambdaQuery(TbZTFXScheme.class).eq(TbZTFXScheme::getIsDefault, 1));
    }

    /**
     * The old default is cleared first, then the target row is loaded and flagged, so id must name
     * an existing scheme. Setting the current default again clears it and restores it.
     */
    @Override
    public boolean setDefault(String id) {
        TbZTFXScheme originDefault = getOne(Wrappers.lambdaQuery(TbZTFXScheme.class).eq(TbZTFXScheme::getIsDefault, 1));
        if (originDefault != null) {
            originDefault.setIsDefault(0);
            updateById(originDefault);
        }
        TbZTFXScheme tbZTFXScheme = getById(id);
        tbZTFXScheme.setIsDefault(1);
        return updateById(tbZTFXScheme);
    }

    /**
     * Catalog entries of the scheme are removed before the scheme row. The result is that of
     * removeById alone.
     */
    @Override
    public boolean deleteById(String id) {
        ztfxCatalogService.deleteBySchemeId(id);
        return removeById(id);
    }

    @Override
    public SingleZTFXResult singleAnalysis(SingleZTFXRequestData requestData) {
        // Besides validating, this attaches the loaded catalog to requestData. Every
        // getTbZTFXCatalog call below depends on that.
        checkSingleZTFXRequestData(requestData);

        // Sends fixed flags with each call: saverecord and SFFHTX true, unCovered false. The
        // requested year goes out as YearMonth.
        Map geoserverRequestParams = new HashMap();
        geoserverRequestParams.put("AnalysisID", requestData.getAnalysisId());
        geoserverRequestParams.put("Blocks", requestData.getBlocks());
        geoserverRequestParams.put("saverecord", true);
        geoserverRequestParams.put("SFFHTX", true);
        geoserverRequestParams.put("unCovered", false);
        geoserverRequestParams.put("YearMonth", requestData.getYear());

        JSONObject yzfxResponse = new JSONObject();
        // The version mapping matching the year supplies the data node for both the custom branch
        // and the render lookup at the end.
        VersionTableMapping curVersion = VersionTableMapping.findByYear(requestData.getTbZTFXCatalog().getVersionTableMappings(), requestData.getYear());
        //若 配置信息中，设置了ApplicationGUID，则单独提出作为参数
        if ("geoserver".equalsIgnoreCase(requestData.getTbZTFXCatalog().getServiceType()) && StringUtils.isNotEmpty(requestData.getTbZTFXCatalog().getUrl())) {
            String applicationGuid = null;
            String accessKey = null;
            // otherParams holds a JSON string. ApplicationGUID and accessKey stay null when it is
            // empty or lacks those keys.
            if (StringUtils.isNotEmpty(requestData.getTbZTFXCatalog().getOtherParams())) {
                JSONObject otherParams = JSONObject.parseObject(requestData.getTbZTFXCatalog().getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            requestData.getTbZTFXCatalog().getOtherParams();
            yzfxResponse = yzfxService.analysis(requestData.getTbZTFXCatalog().getUrl(), geoserverRequestParams, applicationGuid, accessKey);
        } else if (customAnalysis) {
            // The node must resolve to a data node whose dataset is a feature class, because both
            // casts below assume it.
            ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
            if (resCatalogDataNodeDTO == null) {
                throw new RuntimeException("数据节点不存在");
            }
            FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
            // Every dot in the full name becomes a slash. For example, dsKey "ds1" and full name
            // "a.b" give "geoserver:ds1/a/b".
            String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/" + featureDatasetDTO.getFullName().replace(".", "/");
            JSONObject customAnalysisItem = new JSONObject();
            JSONArray analysisDatas = new JSONArray();
            JSONObject analysisData = new JSONObject();
            analysisData.put("dataType", "default");
            analysisData.put("fields", null);
            analysisData.put("whereClause", null);
            analysisData.put("dataUrl", dataUrl);
            analysisDatas.add(analysisData);
            customAnalysisItem.put("analysisDatas", analysisDatas);
            String customServiceClass = requestData.getTbZTFXCatalog().getCustomServiceClass();
            // These two algorithm names are sent as an empty string. Any other value is passed
            // through as the analysis algorithm.
            if ("yzfx-common".equals(customServiceClass) || "com.cn.geoserver4.baseservice.yzfx.service.yzfx.YZFXCustomDatasourceService".equals(customServiceClass)) {
                customServiceClass = "";
            }
            customAnalysisItem.put("analysisAlgorithm", customServiceClass);
            customAnalysisItem.put("analysisItemName", null);
            geoserverRequestParams.put("customAnalysisItem", customAnalysisItem);

            // The event carries the same map instance that the next call sends, and the
            // after-event carries the same response object that is checked below.
            applicationEventPublisher.publishEvent(new GeoServerBeforeDataQueryEvent(this, geoserverRequestParams));

            yzfxResponse = yzfxService.analysis(geoserverRequestParams, "custom-datasource");

            applicationEventPublisher.publishEvent(new GeoServerAfterYZFXQueryEvent(this, yzfxResponse));
        } else if (StringUtils.isNotEmpty(requestData.getTbZTFXCatalog().getServiceId())) {
            applicationEventPublisher.publishEvent(new GeoServerBeforeDataQueryEvent(this, geoserverRequestParams));

            yzfxResponse = yzfxService.analysis(geoserverRequestParams, requestData.getTbZTFXCatalog().getServiceName());

            applicationEventPublisher.publishEvent(new GeoServerAfterYZFXQueryEvent(this, yzfxResponse));
        }

        // Objects.equals lets a missing StatusCode count as a failure instead of throwing. The
        // service's Message text becomes the exception message.
        if (!Objects.equals(yzfxResponse.getInteger("StatusCode"), 200)) {
            log.error(yzfxResponse.getString("Message"));
            throw new RuntimeException(yzfxResponse.getString("Message"));
        }
        //组合结果
        SingleZTFXResult ztfxResult = new SingleZTFXResult();
        ztfxResult.setCatalogId(requestData.getCatalogId());
        ztfxResult.setCatalogName(requestData.getTbZTFXCatalog().getName());
        ztfxResult.setYear(requestData.getYear());
        ztfxResult.setUniqueTaskId(yzfxResponse.getString("UniqueTaskID"));
        ztfxResult.setResults(yzfxResponse.getJSONArray("Results"));
        // Graph and fields come from the catalog's display settings. The render comes from the
        // same version node chosen by year above.
        ZTFXGraphAndFields ztfxGraphAndFields = ztfxCatalogService.queryDisplayConfig(requestData.getCatalogId());
        ztfxResult.setGraph(ztfxGraphAndFields.getGraph());
        ztfxResult.setFields(ztfxGraphAndFields.getFields());
        DatasetRenderDTO renderDTO = resCatalogService.getNodeRender(curVersion.getNodeId());
        ztfxResult.setRender(renderDTO);

        return ztfxResult;
    }

    /**
     * Checks every analysis item in turn and attaches its catalog, which must have type 2, version
     * mappings and at least one year. It stops at the first failing item, and items before it keep
     * their attached catalog.
     */
    private void checkZTFXRequestData(ZTFXRequestData requestData) {
        if (requestData == null) {
            throw new RuntimeException("请求参数不能为空!");
        }
        if (requestData.getBlocks() == null || requestData.getBlocks().size() == 0) {
            throw new RuntimeException("分析范围不能为空!");
        }
        if (requestData.getAnalysisItems() == null || requestData.getAnalysisItems().size() == 0) {
            throw new RuntimeException("分析项不能为空!");
        }
        TbZTFXCatalog tbZTFXCatalog = null;
        for (ZTFXRequestData.AnalysisItem analysisItem : requestData.getAnalysisItems()) {
            tbZTFXCatalog = ztfxCatalogService.queryDetail(analysisItem.getCatalogId(), false);
            if (tbZTFXCatalog == null || !tbZTFXCatalog.getType().equals(2)) {
                throw new RuntimeException("分析项设置错误：分析项不存在或者分析项类型不对!");
            }
            if (tbZTFXCatalog.getVersionTableMappings() == null || tbZTFXCatalog.getVersionTableMappings().size() == 0) {
                throw new RuntimeException("分析项【" + tbZTFXCatalog.getName() + "】的分析数据不能为空！");
            }
            if (analysisItem.getYears() == null || analysisItem.getYears().size() == 0) {
                throw new RuntimeException("分析项【" + tbZTFXCatalog.getName() + "】的待分析版本未设置！");
            }
            analysisItem.setTbZTFXCatalog(tbZTFXCatalog);
        }
    }

    /**
     * Same checks as the multi-item version for a single catalog id, except that the year is not
     * checked here. It attaches the catalog for later use.
     */
    private void checkSingleZTFXRequestData(SingleZTFXRequestData requestData) {
        if (requestData == null) {
            throw new RuntimeException("请求参数不能为空!");
        }
        if (requestData.getBlocks() == null || requestData.getBlocks().size() == 0) {
            throw new RuntimeException("分析范围不能为空!");
        }
        if (StringUtils.isEmpty(requestData.getCatalogId())) {
            throw new RuntimeException("分析ID不能为空!");
        }
        TbZTFXCatalog tbZTFXCatalog = ztfxCatalogService.queryDetail(requestData.getCatalogId(), false);
        if (tbZTFXCatalog == null || !tbZTFXCatalog.getType().equals(2)) {
            throw new RuntimeException("分析项设置错误：分析项不存在或者分析项类型不对!");
        }
        if (tbZTFXCatalog.getVersionTableMappings() == null || tbZTFXCatalog.getVersionTableMappings().size() == 0) {
            throw new RuntimeException("分析项【" + tbZTFXCatalog.getName() + "】的分析数据不能为空！");
        }
        requestData.setTbZTFXCatalog(tbZTFXCatalog);
    }

    /**
     * Adds one entry per item-year pair. For example, items with 3 and 1 years give 4 entries,
     * each naming its item's catalog service. The catalogs must already be attached by
     * checkZTFXRequestData.
     */
    private Map convertToGeoserverRequestMap(ZTFXRequestData requestData) {
        Map requestParams = new HashMap();
        requestParams.put("AnalysisID", requestData.getAnalysisId());
        requestParams.put("Blocks", requestData.getBlocks());

        //根据分析项&版本，获得服务名称
        List<Map> geoserverAnalysisItems = new ArrayList<>();
        Map geoserverAnalysisItem = null;
        for (ZTFXRequestData.AnalysisItem analysisItem : requestData.getAnalysisItems()) {
            for (String year : analysisItem.getYears()) {
                geoserverAnalysisItem = new HashMap();
                geoserverAnalysisItem.put("serviceName", analysisItem.getTbZTFXCatalog().getServiceName());
                geoserverAnalysisItem.put("year", year);
                geoserverAnalysisItems.add(geoserverAnalysisItem);
            }
        }
        requestParams.put("analysisItems", geoserverAnalysisItems);
        return requestParams;
    }

    /**
     * Builds one detail per analysis item, with one year result per requested year, and copies
     * graph and fields from the item's display settings.
     */
    private List<ZTFXResultDetail> convertResult(ZTFXRequestData requestData, List<GLFXResult> glfxResults) {
        List<ZTFXResultDetail> ztfxResultDetails = new ArrayList<>();
        ZTFXResultDetail ztfxResultDetail = null;
        ZTFXResultDetail.YearResult yearResult = null;
        ZTFXGraphAndFields ztfxGraphAndFields = null;
        for (ZTFXRequestData.AnalysisItem analysisItem : requestData.getAnalysisItems()) {
            ztfxGraphAndFields = ztfxCatalogService.queryDisplayConfig(analysisItem.getCatalogId());
            ztfxResultDetail = new ZTFXResultDetail();
            ztfxResultDetail.setCatalogId(analysisItem.getCatalogId());
            ztfxResultDetail.setCatalogName(analysisItem.getTbZTFXCatalog().getName());
            ztfxResultDetail.setGraph(ztfxGraphAndFields.getGraph());
            ztfxResultDetail.setFields(ztfxGraphAndFields.getFields());
            for (String year : analysisItem.getYears()) {
                yearResult = new ZTFXResultDetail.YearResult();
                yearResult.setYear(year);
                VersionTableMapping curVersion = VersionTableMapping.findByYear(analysisItem.getTbZTFXCatalog().getVersionTableMappings(), year);
                ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
                ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
                // A missing data node abandons the whole conversion and returns null rather than a
                // partial list.
                if (resCatalogNodeDTO == null) {
                    System.out.println("资源目录的数据集不存在：" + curVersion.getNodeId());
                    return null;
                }
                yearResult.setRender(resCatalogDataNodeDTO.getRender());

                // The first result whose service type equals the catalog's service name and whose
                // year matches is used. Without a match the year result keeps no results.
                Optional<GLFXResult> optionalGLFXResult = glfxResults.stream().filter(p -> p.getServiceType().equals(analysisItem.getTbZTFXCatalog().getServiceName()) && Objects.equals(p.getCurrentYear(), year)).findFirst();
                if (optionalGLFXResult != null && optionalGLFXResult.isPresent()) {
                    yearResult.setResults(optionalGLFXResult.get().getResults());
                }

                ztfxResultDetail.getResults().add(yearResult);
            }

            ztfxResultDetails.add(ztfxResultDetail);
        }

        return ztfxResultDetails;
    }

    /**
     * 添加方案用户
     *
     * @param token
     * @param planId
     * @param ids
     * @return
     */
    @Override
    public String addPlanUser(String token, String planId, String ids) {
        //1.根据用户id, 获取用户对象
        if (StrUtil.isBlank(planId)) {
            throw new ServiceException("方案id为必传参数");
        }
        if (StrUtil.isBlank(ids)) {
            throw new ServiceException("用户id为必传参数");
        }
        // All requested users are fetched in one call. Ids the user client does not return get no
        // row.
        String filterParam = "id_IN_" + ids;
        List<RpcSysUser> userList = userClient.getUserList(filterParam);
        StringBuilder errMsg = new StringBuilder();
        // Each returned user gets a new link row. Existing links are not looked up, so adding the
        // same user twice to a plan gives two rows.
        for (int i = 0; i < userList.size(); i++) {
            RpcSysUser userObj = userList.get(i);
            ZtfxSchemeUser ztfxSchemeUser = new ZtfxSchemeUser();
            ztfxSchemeUser.setUserId(userObj.getId());
            ztfxSchemeUser.setRname(userObj.getAname());
            ztfxSchemeUser.setUserName(userObj.getName());
            ztfxSchemeUser.setPhone(userObj.getTel());
            ztfxSchemeUser.setPlanId(planId);
            // Organisation names are joined with commas into one department field.
            ztfxSchemeUser.setDepartment(String.join(",", userObj.getOrgNames()));
            ztfxSchemeUserMapper.insert(ztfxSchemeUser);
        }
        return errMsg.toString();
    }

    /**
     * 从方案中删除授权用户
     *
     * @param ids
     */
    @Override
    public void deletePlanUser(String ids) {
        // The comma-separated values are primary keys of scheme-user link rows, not user ids,
        // since deleteBatchIds deletes by row id.
        ztfxSchemeUserMapper.deleteBatchIds(Arrays.asList(ids.split(",")));
    }

    /**
     * 获取方案授权用户列表
     *
     * @param planId
     * @param key
     * @param page
     * @param size
     * @return
     */
    @Override
    public IPage<ZtfxSchemeUser> queryPlanUserList(String planId, String key, int page, int size) {
        // Page numbers start at 1. Zero or negative page or size values are rejected before any
        // query runs.
        if (StrUtil.isBlank(planId)) {
            throw new ServiceException("方案id为必传参数");
        }
        if (page < 1) {
            throw new ServiceException("页码参数值异常");
        }
        if (size < 1) {
            throw new ServiceException("每页显示个数参数值异常");
        }
        // The update wrapper is used only for its conditions, as the filter for selectPage.
        LambdaUpdateWrapper<ZtfxSchemeUser> wrapper = Wrappers.lambdaUpdate(ZtfxSchemeUser.class);
        if (!StrUtil.isBlank(key)) {
            // The keyword conditions sit inside and(), so the query reads (user name OR real name
            // OR phone LIKE key) AND plan id. The OR cannot escape the plan filter. For example,
            // key "13" matches any phone containing 13.
            wrapper.and(w -> {
                w.like(ZtfxSchemeUser::getUserName, key).or()
                        .like(ZtfxSchemeUser::getRname, key).or()
                        .like(ZtfxSchemeUser::getPhone, key);
            });
        }
        wrapper.eq(ZtfxSchemeUser::getPlanId, planId);
        IPage<ZtfxSchemeUser> pages = new Page<>(page, size);
        return ztfxSchemeUserMapper.selectPage(pages, wrapper);
    }

    /**
     * The URL-based call with credentials from otherParams is used only when the catalog exists,
     * has service type "geoserver" and has a URL. An empty catalogId, a missing catalog or any
     * other type falls back to the task-id-only call.
     */
    @Override
    public JSONObject getCoverInfo(String uniqueTaskId, String catalogId) {
        if (StringUtils.isNotEmpty(catalogId)) {
            TbZTFXCatalog tbZTFXCatalog = ztfxCatalogService.queryDetail(catalogId, false);
            if (tbZTFXCatalog != null && "geoserver".equalsIgnoreCase(tbZTFXCatalog.getServiceType()) && StringUtils.isNotEmpty(tbZTFXCatalog.getUrl())) {
                String applicationGuid = null;
                String accessKey = null;
                if (StringUtils.isNotEmpty(tbZTFXCatalog.getOtherParams())) {
                    JSONObject otherParams = JSONObject.parseObject(tbZTFXCatalog.getOtherParams());
                    applicationGuid = otherParams.getString("ApplicationGUID");
                    accessKey = otherParams.getString("accessKey");
                }
                return yzfxService.getCoverInfo(tbZTFXCatalog.getUrl(), uniqueTaskId, applicationGuid, accessKey);
            }
        }
        return yzfxService.getCoverInfo(uniqueTaskId);
    }

    /**
     * The copy is named after the source with a suffix. If that name is taken, a counter is added,
     * for example "A-副本", then "A-副本(1)", then "A-副本(2)", until a free name is found.
     */
    @Override
    public String copyScheme(String id) {
        TbZTFXScheme ztfxScheme = this.getById(id);
        Assert.notNull(ztfxScheme, "方案不存在！");
        String name = ztfxScheme.getName() + "-副本";
        int index = 0;
        while (this.getBaseMapper().queryByName(name) != null) {
            index++;
            name = String.format("%s-副本(%d)", ztfxScheme.getName(), index);
        }
        // Clearing the id makes saveOrUpdateInfo insert, so the copy gets the next order and
        // passes the name check. The default flag is copied too, so copying the default scheme
        // moves the default to the copy.
        ztfxScheme.setId(null);
        ztfxScheme.setName(name);
        this.saveOrUpdateInfo(ztfxScheme);
        // The catalog tree is read from the source id and saved under the new scheme id that the
        // insert set above.
        List<TbZTFXCatalog> list = ztfxCatalogService.queryTree(id, null, null);
        this.ztfxCatalogService.copySaveCatalogTree(list, "-1", ztfxScheme.getId());
        return ztfxScheme.getId();
    }
}
