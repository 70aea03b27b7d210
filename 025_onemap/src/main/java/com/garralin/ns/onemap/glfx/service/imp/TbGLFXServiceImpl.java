/*
 * Manages analysis schemes stored as TbGLFX rows: searching, permission-filtered listing, create
 * or update with a unique name, deletion together with their table configurations, reordering, and
 * running an analysis. Create and update write the row first so it has an id, then sync the
 * scheme's analysis service through addOrUpdateGLHSService, then write again to store the service
 * id. Every reordering method funnels into sort, which shifts the neighbours inside the moved
 * range. The analysis method looks a scheme up by name, runs one of three engine modes, requires
 * one result per configured table, and pairs each table with its result by service name.
 */
package com.garralin.ns.onemap.glfx.service.imp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterGLCXQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeDataQueryEvent;
import com.garralin.ns.onemap.glfx.dto.GLFXGraphAndFields;
import com.garralin.ns.onemap.glfx.dto.GLFXResultDetail;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTable;
import com.garralin.ns.onemap.glfx.mapper.TbGLFXMapper;
import com.garralin.ns.onemap.glfx.service.TbGLFXService;
import com.garralin.ns.onemap.glfx.service.TbGLFXTableService;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.enums.SysPowerEnum;
import com.garralin.ns.sys.service.SysPowerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class TbGLFXServiceImpl extends ServiceImpl<TbGLFXMapper, TbGLFX> implements TbGLFXService {
    @Autowired
    private TbGLFXMapper tbGLFXMapper;
    @Autowired
    private TbGLFXTableService tbGLFXTableService;
    @Autowired
    private IGLFXService glfxService;
    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;
    @Autowired
    private IYZFXService iyzfxService;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Defaults to true when the property is absent; it chooses between the shared
     * custom-datasource engine and a per-scheme analysis service in addOrUpdate, delete and
     * analysis.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;

    @Autowired
    private SysPowerService sysPowerService;

    @Override
    public List<TbGLFX> search(String name) {
        List<TbGLFX> list = null;
        // A null, empty or whitespace-only name returns every scheme; otherwise a LIKE substring
        // match is used, and both are sorted by order ascending.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim())) {
            list = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class).orderByAsc(TbGLFX::getOrder));
        } else {
            list = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class).like(TbGLFX::getName, name).orderByAsc(TbGLFX::getOrder));
        }
        return list;
    }

    @Override
    public List<TbGLFX> selectByToken(List<String> roleids, String userids) {
        List<TbGLFX> list = null;
        // Permission rows of the GLFX power type carry the scheme id as a string in mandateId; a
        // non-numeric value makes parseLong throw NumberFormatException.
        List<SysPower> lshs = sysPowerService.selectByToken(SysPowerEnum.GLFX.value, roleids, userids);
        List<Long> lhsIds = lshs.stream().map(s -> Long.parseLong(s.getMandateId())).collect(Collectors.toList());
        // With no permitted schemes this returns null rather than an empty list, so callers must
        // check for null.
        if (lhsIds == null || lhsIds.size() == 0) {
            return null;
        }
        list = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class).in(TbGLFX::getId, lhsIds).orderByAsc(TbGLFX::getOrder));
        return list;
    }

    @Override
    public TbGLFX selectById(Serializable id) {
        return getById(id);
    }

    @Override
    public TbGLFX selectByName(String name) {
        // getOne expects at most one row per name, which addOrUpdate supports by rejecting
        // duplicate names.
        return getOne(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class).eq(TbGLFX::getName, name));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public TbGLFX addOrUpdate(TbGLFX tbGLFX) {
        // A missing name is rejected with a fixed message; a null status defaults to false and an
        // empty alias falls back to the name.
        if (StringUtils.isEmpty(tbGLFX.getName()))
            throw new RuntimeException("\u5173\u8054\u5206\u6790\u65b9\u6848\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        if (tbGLFX.getStatus() == null)
            tbGLFX.setStatus(false);

        if (StringUtils.isEmpty(tbGLFX.getAlias()))
            tbGLFX.setAlias(tbGLFX.getName());

        // Looked up before branching so both the insert path and the update path can reject a name
        // held by another scheme.
        TbGLFX exist = selectByName(tbGLFX.getName());
        // An id of null or -1 marks a new scheme.
        if (tbGLFX.getId() == null || tbGLFX.getId().equals(-1L)) {
            // new scheme: appended after the current last order
            if (exist != null)
                throw new RuntimeException("\u540c\u540d\u65b9\u6848\u5df2\u7ecf\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u65b9\u6848\u540d");

            // New schemes go to the end: the highest order plus one, or 1 when the table is empty,
            // so a maximum of 4 gives 5.
            Integer order = tbGLFXMapper.selectMaxOrder();
            order = order == null ? 1 : order + 1;
            tbGLFX.setOrder(order);
            // Clearing a -1 id lets save assign a generated id, which addOrUpdateGLHSService needs
            // to build the service name.
            tbGLFX.setId(null);
            save(tbGLFX);
        } else {
            // An update may keep its own name but may not take a name owned by a different id.
            if (exist != null && !exist.getId().equals(tbGLFX.getId()))
                throw new RuntimeException("\u540c\u540d\u65b9\u6848\u5df2\u7ecf\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u65b9\u6848\u540d");

            updateById(tbGLFX);
        }

        // sync the analysis service and store its id on the scheme
        addOrUpdateGLHSService(tbGLFX);

        // The second write stores the serviceId set during the sync; if the sync throws, the
        // transaction rolls back both writes.
        updateById(tbGLFX);
        return tbGLFX;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteById(Serializable id) {
        // An unknown id returns false without changing anything.
        TbGLFX glfx = getById(id);
        if (glfx == null)
            return false;

        removeById(id);
        // The scheme's table configurations are removed together with the row.
        tbGLFXTableService.deleteByGLFX(glfx);

        // only locally created analysis services are removed
        if (!"geoserver".equalsIgnoreCase(glfx.getServiceType()) || !StringUtils.isNotEmpty(glfx.getUrl())) {
            if (!customAnalysis)
                glfxService.delete(glfx.getServiceId());
        }
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids))
            return false;

        // ids is a comma-separated list; a blank or non-numeric element throws
        // NumberFormatException and rolls back every delete in the batch.
        String[] idArr = ids.split(",");
        Long id;
        for (int i = 0; i < idArr.length; i++) {
            id = Long.valueOf(idArr[i]);
            deleteById(id);
        }
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToFirst(Long id) {
        return sort(id, 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToLast(Long id) {
        TbGLFX curTable = getById(id);
        if (curTable == null)
            return false;

        // Finds the highest order by fetching all rows sorted descending; get(0) cannot fail
        // because curTable exists.
        TbGLFX maxTable = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class).orderByDesc(TbGLFX::getOrder)).get(0);

        return sort(id, maxTable.getOrder());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToPre(Long id) {
        TbGLFX cur = getById(id);
        if (cur == null)
            return false;

        // A scheme that is already first counts as success.
        if (cur.getOrder().equals(1))
            return true;

        return sort(id, cur.getOrder() - 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToSuffix(Long id) {
        TbGLFX cur = getById(id);
        if (cur == null)
            return false;

        // A scheme that is already last counts as success.
        int maxOrder = tbGLFXMapper.selectMaxOrder();
        if (cur.getOrder().equals(maxOrder))
            return true;

        return sort(id, cur.getOrder() + 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean sort(Long id, int order) {
        // A missing scheme or an unchanged order is a no-op reported as success.
        TbGLFX curGLFX = getById(id);
        if (curGLFX == null)
            return true;

        if (curGLFX.getOrder().equals(order))
            return true;

        List<TbGLFX> needUpdateList = null;

        // For example, moving order 5 to 2 turns the rows at 2, 3 and 4 into 3, 4 and 5.
        if (curGLFX.getOrder() > order) {
            // moving forward: schemes in [order, current) shift back by one
            needUpdateList = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class)
                    .ge(TbGLFX::getOrder, order).lt(TbGLFX::getOrder, curGLFX.getOrder()).orderByAsc(TbGLFX::getOrder));

            for (int i = 0; i < needUpdateList.size(); i++) {
                // Numbering by list position also closes any gaps inside the range.
                needUpdateList.get(i).setOrder(order + i + 1);
            }

        } else {
            // moving backward: schemes in (current, order] shift forward by one
            needUpdateList = list(Wrappers.<TbGLFX>lambdaQuery(TbGLFX.class)
                    .gt(TbGLFX::getOrder, curGLFX.getOrder()).le(TbGLFX::getOrder, order).orderByAsc(TbGLFX::getOrder));

            // For example, moving order 2 to 5 turns the rows at 3, 4 and 5 into 2, 3 and 4, and
            // the moved scheme then takes 5.
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curGLFX.getOrder() + i);
            }
        }

        curGLFX.setOrder(order);
        // The moved scheme is written in the same batch as the shifted ones.
        needUpdateList.add(curGLFX);
        return updateBatchById(needUpdateList);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<GLFXResultDetail> analysis(Map<String, Object> param, String serviceName) {
        // An unknown scheme name aborts with a fixed message.
        TbGLFX tbGLFX = selectByName(serviceName);
        if (tbGLFX == null)
            throw new RuntimeException("\u5173\u8054\u5206\u6790\u65b9\u6848\u3010" + serviceName + "\u3011\u4e0d\u5b58\u5728");

        // Each of these tables must yield exactly one result, which is checked after the engine
        // call.
        List<TbGLFXTable> listTables = tbGLFXTableService.selectByGLFX(tbGLFX.getId(), false, true);
        List<GLFXResult> results = null;

        if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
            // remote geoserver scheme: call its analysis url directly
            String applicationGuid = null;
            String accessKey = null;
            // Credentials come from the optional JSON in otherParams; without it, both stay null.
            if (StringUtils.isNotEmpty(tbGLFX.getOtherParams())) {
                JSONObject otherParams = JSONObject.parseObject(tbGLFX.getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            results = glfxService.analysis(tbGLFX.getUrl(), param, applicationGuid, accessKey);
        } else {
            if (customAnalysis) {
                // custom analysis: one analysis item per configured data node
                JSONArray customAnalysisItems = new JSONArray();
                for (int i = 0; i < listTables.size(); i++) {
                    TbGLFXTable tbGLFXTable = listTables.get(i);

                    ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbGLFXTable.getResCatalogNodeDTO();
                    if (resCatalogDataNodeDTO == null)
                        throw new RuntimeException("\u6570\u636e\u8282\u70b9\u4e0d\u5b58\u5728");
                    FeatureClassDTO featureDatasetDTO
                            = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
                    // For example, dsKey ds1 with fullName a.b gives geoserver:ds1/a/b.
                    String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey()
                            + "/" + featureDatasetDTO.getFullName().replace(".", "/");

                    JSONObject customAnalysisItem = new JSONObject();
                    JSONArray analysisDatas = new JSONArray();
                    JSONObject analysisData = new JSONObject();
                    analysisData.put("dataType", "default");
                    analysisData.put("fields", null);
                    analysisData.put("whereClause", null);
                    analysisData.put("dataUrl", dataUrl);
                    analysisDatas.add(analysisData);
                    customAnalysisItem.put("analysisDatas", analysisDatas);
                    customAnalysisItem.put("analysisAlgorithm", null);
                    // The item name is the node id, which the matching loop below treats as the
                    // expected result serviceType in custom mode.
                    customAnalysisItem.put("analysisItemName", tbGLFXTable.getNodeId());
                    customAnalysisItems.add(customAnalysisItem);
                }
                param.put("customAnalysisItems", customAnalysisItems);
                // Listeners receive the param map, which now holds customAnalysisItems, before the
                // query and the results list after it.
                applicationEventPublisher.publishEvent(new GeoServerBeforeDataQueryEvent(this, param));

                results = glfxService.analysis(param, "custom-datasource");

                applicationEventPublisher.publishEvent(new GeoServerAfterGLCXQueryEvent(this, results));
            } else {
                applicationEventPublisher.publishEvent(new GeoServerBeforeDataQueryEvent(this, param));

                // The scheme's stored serviceId leads to the engine service name; Assert throws
                // IllegalArgumentException when no such service exists.
                TbAnalysisBaseInfo glfxBaseInfo = tbAnalysisBaseInfoService.findById(tbGLFX.getServiceId());
                Assert.isTrue(glfxBaseInfo != null, "\u6ca1\u6709\u5bf9\u5e94\u65b9\u6848\u7684\u5206\u6790\u670d\u52a1\uff01");
                results = glfxService.analysis(param, glfxBaseInfo.getName());

                applicationEventPublisher.publishEvent(new GeoServerAfterGLCXQueryEvent(this, results));
            }
        }
        // A count mismatch aborts with a fixed message before any matching is done.
        if (results.size() != listTables.size()) {
            throw new RuntimeException("\u5206\u6790\u670d\u52a1\u5f15\u64ce\u7684\u5206\u6790\u9879\u4e0e\u4e00\u5f20\u56fe\u5206\u6790\u9879\u914d\u7f6e\u4e0d\u4e00\u81f4\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002");
        }

        // match each configured table to its result and attach the display config
        List<Long> lstTableIds = listTables.stream().map(TbGLFXTable::getId).collect(Collectors.toList());
        // Display configurations are fetched once for all tables and keyed by table id.
        Map<Long, GLFXGraphAndFields> mapGLFXGraphAndFields = tbGLFXTableService.queryDisplayConfigs(lstTableIds);
        List<GLFXResultDetail> res = new ArrayList<>();
        GLFXGraphAndFields graphAndFields = null;
        for (int i = 0; i < listTables.size(); i++) {
            TbGLFXTable tbGLFXTable = listTables.get(i);
            graphAndFields = mapGLFXGraphAndFields.get(tbGLFXTable.getId());

            // The name that identifies this table's result follows the same three-way mode choice
            // as the query above.
            String yzfxServiceName = null;
            if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
                String applicationGuid = null;
                String accessKey = null;
                if (StringUtils.isNotEmpty(tbGLFX.getOtherParams())) {
                    JSONObject otherParams = JSONObject.parseObject(tbGLFX.getOtherParams());
                    applicationGuid = otherParams.getString("ApplicationGUID");
                    accessKey = otherParams.getString("accessKey");
                }
                // The text before the first /rest/glfx/ is taken as the server root, so
                // root/rest/glfx/x gives root.
                String serverRootUrl = tbGLFX.getUrl().split("/rest/glfx/")[0];
                TbAnalysisYZFXDetail yzfxDetail = iyzfxService.findById(serverRootUrl, tbGLFXTable.getServiceId(), accessKey);
                yzfxServiceName = yzfxDetail.getName();
            } else if (customAnalysis) {
                yzfxServiceName = tbGLFXTable.getNodeId();
            } else {
                TbAnalysisBaseInfo yzfxBaseInfo = tbAnalysisBaseInfoService.findById(tbGLFXTable.getServiceId());
                yzfxServiceName = yzfxBaseInfo.getName();
            }

            String finalYzfxServiceName = yzfxServiceName;
            // Takes the first result whose serviceType equals the name; the output follows table
            // order, not the engine's result order.
            Optional<GLFXResult> glhsResultOptinal = results.stream().filter(p ->
                    finalYzfxServiceName.equals(p.getServiceType())).findFirst();

            if (glhsResultOptinal != null && glhsResultOptinal.isPresent()) {
                GLFXResult glhsResult = glhsResultOptinal.get();
                // The table's order and node name override the result's values before they are
                // copied into the detail.
                glhsResult.setOrder(tbGLFXTable.getOrder());

                glhsResult.setLayerAlias(tbGLFXTable.getNodeName());

                GLFXResultDetail glfxResultDetail = new GLFXResultDetail();
                // copyProperties copies same-named properties, and then render, graph and fields
                // are added from configuration.
                BeanUtils.copyProperties(glhsResult, glfxResultDetail);

                glfxResultDetail.setRender(tbGLFXTable.getRender());
                glfxResultDetail.setGraph(graphAndFields.getGraph());
                glfxResultDetail.setFields(graphAndFields.getFields());
                res.add(glfxResultDetail);
            } else {
                // A table without a matching result is skipped with a console message, so the
                // returned list can be shorter than the table list.
                System.out.println("\u672a\u627e\u5230\u5bf9\u5e94\u6570\u636e\u7684\u5206\u6790\u7ed3\u679c");
            }
        }

        return res;
    }

    /**
     * Creates or updates the analysis service of a non-remote scheme and stores its id on the scheme.
     *
     * @param tbGLFX
     */
    private void addOrUpdateGLHSService(TbGLFX tbGLFX) {
        // Remote geoserver schemes keep whatever serviceId they had, and no local service is
        // touched.
        if (StringUtils.isNotEmpty(tbGLFX.getUrl()) && "geoserver".equalsIgnoreCase(tbGLFX.getServiceType())) {
            return;
        }

        if (customAnalysis) {
            // In custom mode every scheme gets the same fixed custom-datasource id.
            tbGLFX.setServiceId("custom-datasource");
        } else {
            // The name is derived from the scheme id, so the scheme must already be saved.
            String glhsName = "ONEMAP_glfx_" + tbGLFX.getId();
            String glhsAlias = "\u4e00\u5f20\u56fe_\u5173\u8054\u5206\u6790_" + tbGLFX.getName();

            TbAnalysisGLFXDetail glfxDetail = null;
            // No serviceId means create: the name must be free on the engine, and the new detail
            // starts with an empty yzfx list.
            if (StringUtils.isEmpty(tbGLFX.getServiceId())) {
                if (glfxService.checkIsExist(glhsName))
                    throw new RuntimeException("\u5173\u8054\u5206\u6790\u670d\u52a1\u5df2\u7ecf\u5b58\u5728");

                glfxDetail = new TbAnalysisGLFXDetail();
                glfxDetail.setYzfxList(new ArrayList<>());
            } else {
                // An existing serviceId loads the current detail, so save updates it and keeps its
                // other properties.
                glfxDetail = glfxService.findById(tbGLFX.getServiceId());
                if (glfxDetail == null)
                    throw new RuntimeException("\u5206\u6790\u670d\u52a1\u5f15\u64ce\uff1a\u83b7\u53d6\u5173\u8054\u5206\u6790\u670d\u52a1\u5931\u8d25");
            }

            glfxDetail.setName(glhsName);
            glfxDetail.setAlias(glhsAlias);
            glfxDetail.setGroup("\u4e00\u5f20\u56fe4.0");
            glfxDetail.setDesc(tbGLFX.getDesc());
            // The Boolean status maps to 1 or 0; it is non-null here because addOrUpdate defaults
            // it.
            glfxDetail.setStatus(tbGLFX.getStatus() ? 1 : 0);
            glfxDetail = glfxService.save(glfxDetail);
            if (glfxDetail == null)
                throw new RuntimeException("\u5206\u6790\u670d\u52a1\u5f15\u64ce\uff1a\u66f4\u65b0\u5173\u8054\u5206\u6790\u670d\u52a1\u5931\u8d25");

            // The id returned by the engine is stored on the scheme, and the caller persists it.
            tbGLFX.setServiceId(glfxDetail.getId());
        }

    }
}
