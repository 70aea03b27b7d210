/*
 * Manages saved history-backtracking plans (TbLSHS rows) and runs their analysis. The CRUD methods
 * keep plan names unique and keep an ascending order column, which sort shifts whenever a plan
 * moves. addOrUpdate and deleteById also register or remove a matching service in the analysis
 * engine, unless the plan points at an external geoserver URL. analysis picks one of three routes:
 * the external URL, the custom datasource, or an engine service looked up by id. It then matches
 * each result back to its configured table and attaches that table's render, graph and field
 * settings.
 */
package com.garralin.ns.onemap.lshs.service.imp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLHSDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IGLHSService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.encrypttool.event.GeoServerAfterLSHSQueryEvent;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeLSHSQueryEvent;
import com.garralin.ns.onemap.lshs.dto.LSHSGraphAndFields;
import com.garralin.ns.onemap.lshs.dto.LSHSResultDetail;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;
import com.garralin.ns.onemap.lshs.mapper.TbLSHSMapper;
import com.garralin.ns.onemap.lshs.service.TbLSHSService;
import com.garralin.ns.onemap.lshs.service.TbLSHSTableService;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.enums.SysPowerEnum;
import com.garralin.ns.sys.service.SysPowerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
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

@Service
public class TbLSHSServiceImpl extends ServiceImpl<TbLSHSMapper, TbLSHS> implements TbLSHSService {

    @Autowired
    private TbLSHSMapper tbLSHSMapper;
    @Autowired
    private TbLSHSTableService tbLSHSTableService;
    @Autowired
    private IGLHSService glhsService;
    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;
    @Autowired
    private IYZFXService iyzfxService;
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;
    @Autowired
    private SysPowerService sysPowerService;

    @Override
    public List<TbLSHS> search(String name) {
        List<TbLSHS> list = null;
        // A null, empty or whitespace-only name returns every plan. Otherwise MyBatis-Plus like
        // wraps the name in % on both sides, so any plan whose name contains it matches.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim()))
            list = list(Wrappers.lambdaQuery(TbLSHS.class).orderByAsc(TbLSHS::getOrder));
        else
            list = list(Wrappers.lambdaQuery(TbLSHS.class).like(TbLSHS::getName, name).orderByAsc(TbLSHS::getOrder));

        return list;
    }


    @Override
    public List<TbLSHS> selectByToken(List<String> roleids, String userids) {
        List<TbLSHS> list = null;
        // Each permission's mandateId is parsed as a plan id, so a non-numeric mandateId throws
        // NumberFormatException.
        List<SysPower> lshs = sysPowerService.selectByToken(SysPowerEnum.LSHS.value, roleids, userids);
        List<Long> lhsIds = lshs.stream().map(sysPower -> Long.parseLong(sysPower.getMandateId())).collect(Collectors.toList());

        // With no granted plans this returns null rather than an empty list, and callers must
        // handle that.
        if (lhsIds == null || lhsIds.size() == 0) return null;

        list = list(Wrappers.lambdaQuery(TbLSHS.class).in(TbLSHS::getId, lhsIds).orderByAsc(TbLSHS::getOrder));

        return list;
    }


    @Override
    public TbLSHS selectById(Serializable id) {
        return getById(id);
    }

    @Override
    public TbLSHS selectByName(String name) {
        // Names are kept unique by addOrUpdate; getOne throws if more than one row still matches.
        return getOne(Wrappers.lambdaQuery(TbLSHS.class).eq(TbLSHS::getName, name));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public TbLSHS addOrUpdate(TbLSHS tbLSHS) {
        // Fills defaults before the uniqueness check: status falls back to false and alias to the
        // name.
        if (StringUtils.isEmpty(tbLSHS.getName())) throw new RuntimeException("历史回溯方案名称不能为空");
        if(tbLSHS.getStatus() == null) tbLSHS.setStatus(false);
        if (StringUtils.isEmpty(tbLSHS.getAlias())) tbLSHS.setAlias(tbLSHS.getName());
        TbLSHS exist = selectByName(tbLSHS.getName());
        // 方案ID
        if (tbLSHS.getId() == null || tbLSHS.getId().equals(-1L)) {
            // A null id or -1 means create; any existing row with the same name blocks it.
            if (exist != null) throw new RuntimeException("同名方案已经存在，请修改方案名");

            // The new plan goes last. With max order 7 it gets 8, and on an empty table
            // selectMaxOrder gives null, so it gets 1.
            Integer order = tbLSHSMapper.selectMaxOrder();
            order = order == null ? 1 : order + 1;
            tbLSHS.setOrder(order);
            // Clears the -1 marker so that save generates a real id.
            tbLSHS.setId(null);
            save(tbLSHS);
        } else if (exist != null && !exist.getId().equals(tbLSHS.getId())) {
            throw new RuntimeException("同名方案已经存在，请修改方案名");
        } else {
            updateById(tbLSHS);
        }

        // Runs after save because the engine service name is built from the generated id; the
        // serviceId it sets is written by the updateById that follows.
        addOrUpdateGLHSService(tbLSHS);

        // 更新GLHS
        updateById(tbLSHS);
        return tbLSHS;
    }


    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteById(Serializable id) {
        TbLSHS lshs = getById(id);
        if (lshs == null) return false;
        // The plan row is removed first; its table configurations are removed next by plan.
        removeById(id);
        // 删除关联一张图方案的配置
        tbLSHSTableService.deleteByLSHS(lshs);
        // Engine cleanup applies only to plans without an external geoserver URL, and only in
        // non-custom mode, because custom plans share the fixed id "custom-datasource".
        if(!("geoserver".equalsIgnoreCase(lshs.getServiceType())
                && StringUtils.isNotEmpty(lshs.getUrl()))){
            if (!customAnalysis) glhsService.delete(lshs.getServiceId());
        }

        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) return false;

        // Ids are comma-separated. A blank or non-numeric part such as in "3,,4" makes
        // Long.valueOf throw, and the transaction then rolls back the deletions already made.
        String[] idArr = ids.split(",");
        Long id = null;
        for (int i = 0; i < idArr.length; i++) {
            id = Long.valueOf(idArr[i]);
            // Called on this instance, so each deletion runs inside this method's transaction
            // rather than a proxy-started one of its own.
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
        TbLSHS curTable = getById(id);
        if (curTable == null) return false;

        // The plan with the highest order; the list cannot be empty here because curTable exists.
        TbLSHS maxTable = list(Wrappers.lambdaQuery(TbLSHS.class).orderByDesc(TbLSHS::getOrder)).get(0);
        return sort(id, maxTable.getOrder());
    }


    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToPre(Long id) {
        TbLSHS cur = getById(id);
        if (cur == null) return false;

        // 第一条前移
        if (cur.getOrder().equals(1)) return true;

        return sort(id, cur.getOrder() - 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToSuffix(Long id) {
        TbLSHS cur = getById(id);
        if (cur == null) return false;
        // Unboxed to int; this is safe from null because cur exists, so the table has at least one
        // order.
        int maxOrder = tbLSHSMapper.selectMaxOrder();
        // 最后一条后移
        if (cur.getOrder().equals(maxOrder)) return true;

        return sort(id, cur.getOrder() + 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean sort(Long id, int order) {
        TbLSHS curLSHS = getById(id);
        if (curLSHS == null) return true;
        if (curLSHS.getOrder().equals(order)) return true;

        List<TbLSHS> needUpdateList = null;
        //前移
        if (curLSHS.getOrder() > order) {
            needUpdateList = list(Wrappers.lambdaQuery(TbLSHS.class).ge(TbLSHS::getOrder, order).lt(TbLSHS::getOrder, curLSHS.getOrder()).orderByAsc(TbLSHS::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                // Forward move: the rows at or after the target and before the current position
                // each shift up by one place.
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else { //后移
            needUpdateList = list(Wrappers.lambdaQuery(TbLSHS.class).gt(TbLSHS::getOrder, curLSHS.getOrder()).le(TbLSHS::getOrder, order).orderByAsc(TbLSHS::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                // Backward move: the rows after the current position and up to the target are
                // packed down, starting at the current order.
                needUpdateList.get(i).setOrder(curLSHS.getOrder() + i);
            }
        }
        curLSHS.setOrder(order);
        // The moved plan joins the shifted rows so that one batch update writes all new orders.
        needUpdateList.add(curLSHS);

        return updateBatchById(needUpdateList);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<LSHSResultDetail> analysis(Map<String, Object> param, String serviceName) {
        TbLSHS tbLSHS = selectByName(serviceName);
        if (tbLSHS == null) throw new RuntimeException("关联回溯方案【" + serviceName + "】不存在");

        // These are the tables configured for the plan; their count must equal the number of
        // results returned below.
        List<TbLSHSTable> listTables = tbLSHSTableService.selectByLSHS(tbLSHS.getId(), false,true);
        List<GLHSResult> results = null;

        // External geoserver route. The optional otherParams JSON supplies ApplicationGUID and
        // accessKey, and invalid JSON makes parseObject throw.
        if("geoserver".equalsIgnoreCase(tbLSHS.getServiceType())
                && StringUtils.isNotEmpty(tbLSHS.getUrl())){
            String applicationGuid = null;
            String accessKey = null;
            if(StringUtils.isNotEmpty(tbLSHS.getOtherParams())){
                JSONObject otherParams = JSONObject.parseObject(tbLSHS.getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            results = glhsService.analysis(tbLSHS.getUrl(),param, applicationGuid, accessKey);
        } else {
            if (customAnalysis) {
                // Builds one analysis item per table. Its dataUrl is "geoserver:" plus dsKey plus
                // the full name with dots turned into slashes, so dsKey "ds1" and name
                // "sde.parcel" give "geoserver:ds1/sde/parcel". nodeId is the item name, and
                // results are matched back on it below.
                JSONArray customAnalysisItems = new JSONArray();
                for (int i = 0; i < listTables.size(); i++) {
                    TbLSHSTable tbLSHSTable = listTables.get(i);
                    ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbLSHSTable.getResCatalogNodeDTO();
                    if (resCatalogDataNodeDTO == null) throw new RuntimeException("数据节点不存在");
                    // The node's dataset must be a FeatureClassDTO, or the cast throws
                    // ClassCastException.
                    FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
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
                    customAnalysisItem.put("analysisAlgorithm", null);
                    customAnalysisItem.put("analysisItemName", tbLSHSTable.getNodeId());
                    customAnalysisItems.add(customAnalysisItem);

                }

                // Writes the items into the caller's param map, so the same map goes to the event
                // listeners and the engine.
                param.put("customAnalysisItems", customAnalysisItems);
                //query
                applicationEventPublisher.publishEvent(new GeoServerBeforeLSHSQueryEvent(this, listTables, param));
                results = this.glhsService.analysis(param, "custom-datasource");
                applicationEventPublisher.publishEvent(new GeoServerAfterLSHSQueryEvent(this, param, listTables, results));


            } else {
                applicationEventPublisher.publishEvent(new GeoServerBeforeLSHSQueryEvent(this, listTables, param));
                // Engine route: the plan's serviceId selects the base info, and its name is the
                // service the engine analyses.
                TbAnalysisBaseInfo lshsBaseInfo = this.tbAnalysisBaseInfoService.findById(tbLSHS.getServiceId());
                results = this.glhsService.analysis(param, lshsBaseInfo.getName());
                applicationEventPublisher.publishEvent(new GeoServerAfterLSHSQueryEvent(this, param, listTables, results));
            }
        }
        // 分析结果数量需与分析项配置数量一致
        if (results.size() != listTables.size()) throw new RuntimeException("分析服务引擎的分析项与一张图分析项配置不一致，请联系管理员。");

        //获取每个表的渲染配置和可用字段列表
        List<Long> lstTableIds = listTables.stream().map(TbLSHSTable::getId).collect(Collectors.toList());
        // Holds the render graph and usable fields for each table, keyed by table id, for the loop
        // below.
        Map<Long, LSHSGraphAndFields> mapLSHSGraphAndFields = tbLSHSTableService.queryDisplayConfigs(lstTableIds);

        List<LSHSResultDetail> res = new ArrayList<>();
        LSHSGraphAndFields graphAndFields = null;

        // Caches remote YZFX details by serviceId, so tables that share a service cause one lookup
        // per call.
        Map<String,TbAnalysisYZFXDetail> yzfxDetailMap = new HashMap<>();
        for (int i = 0; i < listTables.size(); i++) {
            TbLSHSTable tbLSHSTable = listTables.get(i);
            graphAndFields = mapLSHSGraphAndFields.get(tbLSHSTable.getId());
            //查询分析结果
            Optional<GLHSResult> glhsResultOptinal = null;

            if("geoserver".equalsIgnoreCase(tbLSHS.getServiceType())
                    && StringUtils.isNotEmpty(tbLSHS.getUrl())){
                String accessKey = null;
                if(StringUtils.isNotEmpty(tbLSHS.getOtherParams())){
                    JSONObject otherParams = JSONObject.parseObject(tbLSHS.getOtherParams());
                    accessKey = otherParams.getString("accessKey");
                }
                TbAnalysisYZFXDetail yzfxDetail = null;
                if(yzfxDetailMap.containsKey(tbLSHSTable.getServiceId())){
                    yzfxDetail = yzfxDetailMap.get(tbLSHSTable.getServiceId());
                }else{
                    // The server root is everything before the first "/rest/glhs/"; if the URL
                    // lacks that segment, the whole URL is used.
                    String serverRootUrl = tbLSHS.getUrl().split("/rest/glhs/")[0];
                    yzfxDetail = iyzfxService.findById(serverRootUrl,tbLSHSTable.getServiceId(), accessKey);
                    if(!yzfxDetailMap.containsKey(tbLSHSTable.getServiceId())){
                        yzfxDetailMap.put(tbLSHSTable.getServiceId(), yzfxDetail);
                    }
                }

                // A result matches when its serviceType equals this service's name and its
                // currentYear equals the table's servicePhase, ignoring case. A table with an
                // empty servicePhase never matches.
                String yzfxServiceName = yzfxDetail.getName();
                // geoserver分析通过serviceType和年份匹配分析结果
                glhsResultOptinal = results.stream().filter(p -> yzfxServiceName.equals(p.getServiceType())
                && StringUtils.isNotEmpty(tbLSHSTable.getServicePhase()) && tbLSHSTable.getServicePhase().equalsIgnoreCase(p.getCurrentYear())).findFirst();

            }else if (customAnalysis) {
                // Custom mode matches on the nodeId used as the item name, and on nodePhase as the
                // year.
                String yzfxServiceName = tbLSHSTable.getNodeId();
                glhsResultOptinal = results.stream().filter(p -> yzfxServiceName.equals(p.getServiceType()) && StringUtils.isNotEmpty(tbLSHSTable.getNodePhase()) && tbLSHSTable.getNodePhase().equalsIgnoreCase(p.getCurrentYear())).findFirst();
            }
            else {
                TbAnalysisYZFXDetail yzfxDetail = iyzfxService.findById(tbLSHSTable.getServiceId());
                String yzfxServiceName = yzfxDetail.getName();
                // Only the service name is compared here, so tables that share a service all
                // receive the first matching result.
                glhsResultOptinal = results.stream().filter(p -> yzfxServiceName.equals(p.getServiceType())).findFirst();
            }

            // Unmatched tables are skipped after a console message, so the output can be shorter
            // than the table list even though the counts were checked above.
            if (glhsResultOptinal != null && glhsResultOptinal.isPresent()) {
                GLHSResult glhsResult = glhsResultOptinal.get();   //查询每个图层的分析结果
                // The result takes the table's order and node name before its properties are
                // copied into the detail.
                glhsResult.setOrder(tbLSHSTable.getOrder());
                glhsResult.setLayerAlias(tbLSHSTable.getNodeName());

                LSHSResultDetail lshsResultDetail = new LSHSResultDetail();
                // Copies the properties with matching names and types from the engine result into
                // the returned detail.
                BeanUtils.copyProperties(glhsResult, lshsResultDetail);

                //处理渲染
                lshsResultDetail.setRender(tbLSHSTable.getRender());

                //设置图表
                lshsResultDetail.setGraph(graphAndFields.getGraph());

                //设置字段
                lshsResultDetail.setFields(graphAndFields.getFields());

                res.add(lshsResultDetail);
            } else {
                System.out.println("未找到对应数据的分析结果");

            }
        }
        return res;
    }

    /**
     * 新增或修改关联回溯配置信息到分析服务
     */
    private void addOrUpdateGLHSService(TbLSHS tbLSHS) {
        // Plans backed by an external geoserver URL keep no engine service, so nothing is
        // registered for them.
        if(StringUtils.isNotEmpty(tbLSHS.getUrl())
                && "geoserver".equalsIgnoreCase(tbLSHS.getServiceType()))
            return;
        if(customAnalysis){
            // All custom-mode plans share this fixed id; deleteById never removes it.
            tbLSHS.setServiceId("custom-datasource");
        }else{
            // The engine name comes from the plan id, so it stays the same when the plan is
            // renamed; the alias follows the current name.
            String glhsName = "ONEMAP_glhs_" + tbLSHS.getId();
            String glhsAlias = "一张图_关联回溯_" + tbLSHS.getName();
            TbAnalysisGLHSDetail glhsDetail = null;
            // Without a serviceId a new engine service is created, and the call fails if one with
            // this name is already registered.
            if (StringUtils.isEmpty(tbLSHS.getServiceId())) {
                if (glhsService.checkIsExist(glhsName)) throw new RuntimeException("关联回溯服务已经存在");
                glhsDetail = new TbAnalysisGLHSDetail();
                glhsDetail.setYzfxList(new ArrayList<>());
            } else {
                // An existing serviceId must resolve in the engine; otherwise the whole save is
                // aborted.
                glhsDetail = glhsService.findById(tbLSHS.getServiceId());
                if (glhsDetail == null) throw new RuntimeException("分析服务引擎：获取关联分析服务失败");
            }

            glhsDetail.setName(glhsName);
            glhsDetail.setAlias(glhsAlias);
            glhsDetail.setGroup("一张图4.0");
            glhsDetail.setDesc(tbLSHS.getDesc());
            // Unboxes the status, which addOrUpdate has already defaulted to false when null.
            glhsDetail.setStatus(tbLSHS.getStatus() ? 1 : 0);
            glhsDetail = glhsService.save(glhsDetail);
            if (glhsDetail == null) {
                throw new RuntimeException("分析服务引擎：更新关联回溯服务失败");
            } else {
                // Keeps the id the engine assigned; addOrUpdate persists it with its final
                // updateById.
                tbLSHS.setServiceId(glhsDetail.getId());
            }
        }
    }
}
