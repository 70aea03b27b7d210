/*
 * Keeps analysis records in step with a remote analysis service, reached through the URL held in
 * the system parameter api/ginsight-url. A save first asks that service whether the SRV_-prefixed
 * server name exists. It then fills the record with server and model ids, diagram JSON and open
 * parameter metadata, starts a run to get a task id, and writes the row; the record's charts are
 * replaced alongside it. The f_store column holds each record's list position: new rows append at
 * count(), and delete and the move methods shift other rows to keep positions contiguous. Remote
 * lookups after the existence check swallow their errors and return the record as it was.
 */
package com.garralin.ns.onemap.analysis.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysis;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;
import com.garralin.ns.onemap.analysis.mapper.TbBizDataAnalysisMapper;
import com.garralin.ns.onemap.analysis.service.DataAnalysisChartService;
import com.garralin.ns.onemap.analysis.service.DataAnalysisService;
import com.garralin.ns.onemap.analysis.utile.HttpUtile;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DataAnalysisServiceImpl extends ServiceImpl<TbBizDataAnalysisMapper, TbBizDataAnalysis> implements DataAnalysisService {
    /**
     * Source of the ginsight-url parameter, which getGinsightUrl reads before each remote call.
     */
    @Resource
    private SysParamsService sysParamsService;
    /**
     * Used by saveAll and customDelete to replace or remove the chart rows of a record.
     */
    @Resource
    private DataAnalysisChartService dataAnalysisChartService;


    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Saves the record first; if customSave throws, as it does for an unknown server name, the
     * class-level transaction rolls back. Otherwise every chart stored under this fid is deleted
     * and each chart in the list is reinserted with the record's id, so the list fully replaces
     * the old set and an empty list leaves no charts. A failed chart save clears the flag, but the
     * loop keeps going and a false return does not roll back the earlier saves.
     */
    @Override
    public Boolean saveAll(TbBizDataAnalysis dataAnalysis, List<TbBizDataAnalysisChart> dataAnalysisCharts) {
        if (customSave(dataAnalysis)) {
            QueryWrapper<TbBizDataAnalysisChart> queryWrapper = new QueryWrapper<TbBizDataAnalysisChart>();
            queryWrapper.eq("f_data_analysis_id", dataAnalysis.getFid());
            dataAnalysisChartService.remove(queryWrapper);
            boolean flag = true;
            for (TbBizDataAnalysisChart dataAnalysisChat : dataAnalysisCharts) {
                dataAnalysisChat.setFdataAnalysisId(dataAnalysis.getFid());
                if (!dataAnalysisChartService.customSave(dataAnalysisChat)) {
                    flag = false;
                }
            }
            return flag;
        }
        return false;
    }

    @Override
    public boolean customSave(TbBizDataAnalysis entity) {
        // The existence check is the only step that aborts the save: a false answer, including one
        // caused by an IOException inside it, leads to the RuntimeException below.
        if (checksServerName(entity.getFserverName())) {
            // Order matters here: searchServerByName sets fserverModelId and fserverId, which
            // searchDiagramjson and getOpenparammetas read next. If it fails, those two query with
            // whatever ids the entity already carried. Index 0 takes the first search hit.
            entity = searchServerByName(entity, 0);
            entity = searchDiagramjson(entity);
            entity = getOpenparammetas(entity);
            LocalDateTime now = LocalDateTime.now();
            if (entity.getFcreateTime() == null) entity.setFcreateTime(now);
            // New rows go to the end of the f_store order; count() is taken before the insert, so
            // with 4 rows the new one gets 4. toIntExact throws if the count exceeds int.
            if (entity.getFstore() == null) {
                Integer count = Math.toIntExact(count());
                entity.setFstore(count);
            }
            // Each save posts a new run to the remote service and, on success, replaces
            // fserverTaskId. The transaction does not undo this remote call if saveOrUpdate or the
            // transaction fails afterwards.
            entity = runServer(entity);
            entity.setFupdateTime(now);
            // saveOrUpdate inserts when the id is empty or no row has it, and updates otherwise,
            // so one path serves both create and edit.
            return saveOrUpdate(entity);
        } else {
            throw new RuntimeException("服务名称不存在");
        }
    }

    @Override
    public boolean customDelete(TbBizDataAnalysis entity) {
        // The caller's entity must carry the current fid and fstore; a stale fstore shifts the
        // wrong rows.
        QueryWrapper<TbBizDataAnalysisChart> queryWrapperChart = new QueryWrapper<TbBizDataAnalysisChart>();
        queryWrapperChart.eq("f_data_analysis_id", entity.getFid());

        UpdateWrapper<TbBizDataAnalysis> updateWrapper = new UpdateWrapper<TbBizDataAnalysis>();
        // Rows at or after this position move up one, the deleted row included. With positions
        // 0..4 and a delete at 2, rows 2, 3, 4 become 1, 2, 3, and removing the record leaves
        // 0..3.
        updateWrapper.ge("f_store", entity.getFstore()).setSql("f_store = f_store -1");
        // The final delete runs only if the shift returns true; MyBatis-Plus
        // remove and update return true only when rows were affected.
        dataAnalysisChartService.remove(queryWrapperChart);
        if (update(updateWrapper)) {
            QueryWrapper<TbBizDataAnalysis> queryWrapper = new QueryWrapper<TbBizDataAnalysis>();
            queryWrapper.eq("f_id", entity.getFid());
            return remove(queryWrapper);
        }
        return false;
    }


    @Override
    public boolean checksServerName(String name) {
        // Sends a GET to /service/exists with the name prefixed SRV_ and URL-encoded as UTF-8, so
        // a null name is sent as SRV_null. Only a data field exactly equal to the string true
        // counts. An IOException yields false, while other exceptions, such as a response that
        // does not parse, propagate to the caller.
        try {
            String ginsightUrl = getGinsightUrl();
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("name", "SRV_" + name));
            String param = URLEncodedUtils.format(formparams, "UTF-8");
            String result = HttpUtile.httpGet(ginsightUrl + "/service/exists?" + param);
            JSONObject parse = JSONObject.parseObject(result);
            return "true".equals(parse.getString("data"));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public TbBizDataAnalysis searchServerByName(TbBizDataAnalysis dataAnalysis, Integer index) {
        // any failure, including I/O errors, leaves the entity unchanged
        try {
            try {
                String ginsightUrl = getGinsightUrl();
                String name = dataAnalysis.getFserverName();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("name", "SRV_" + name));
                String param = URLEncodedUtils.format(formparams, "UTF-8");
                String result = HttpUtile.httpGet(ginsightUrl + "/service/search?" + param);
                JSONObject resultJson = JSONObject.parseObject(result.toString());
                // getInteger returns an Integer, so a response without a code unboxes to a
                // NullPointerException, which the outer catch also absorbs.
                if (resultJson.getInteger("code") != 200) {
                    throw new RuntimeException(resultJson.getString("msg"));
                } else {
                    JSONArray array = resultJson.getJSONObject("data").getJSONArray("items");
                    // size <= index means the requested hit does not exist; for example, with two
                    // items index 1 takes the second hit and index 2 throws here.
                    if (array.size() <= index) {
                        throw new RuntimeException("未查询到对应[" + name + "]名称的第[" + index + "]项服务");
                    }
                    JSONObject item = array.getJSONObject(index);
                    dataAnalysis.setFserverId(item.getString("id"));
                    dataAnalysis.setFserverModelId(item.getString("modelId"));
                    return dataAnalysis;
                }
            } catch (IOException e) {
                // The IOException is wrapped only to reach the outer catch, which swallows every
                // Throwable; the other remote lookups below use the same pattern.
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            return dataAnalysis;
        }
    }

    @Override
    public TbBizDataAnalysis searchDiagramjson(TbBizDataAnalysis dataAnalysis) {
        try {
            try {
                String ginsightUrl = getGinsightUrl();
                String id = dataAnalysis.getFserverModelId();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("id", id));
                String param = URLEncodedUtils.format(formparams, "UTF-8");
                String result = HttpUtile.httpGet(ginsightUrl + "/workflow/get?" + param);
                JSONObject resultJson = JSONObject.parseObject(result.toString());
                if (resultJson.getInteger("code") != 200) {
                    throw new RuntimeException(resultJson.getString("msg"));
                } else {
                    dataAnalysis.setFdiagramjson(resultJson.getJSONObject("data").getString("diagramJson"));
                    return dataAnalysis;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            return dataAnalysis;
        }
    }

    @Override
    public TbBizDataAnalysis searchTaskById(TbBizDataAnalysis dataAnalysis) {
        try {
            try {
                String ginsightUrl = getGinsightUrl();
                String id = dataAnalysis.getFserverTaskId();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("id", id));
                String param = URLEncodedUtils.format(formparams, "UTF-8");
                String result = HttpUtile.httpGet(ginsightUrl + "/task/get?" + param);
                JSONObject resultJson = JSONObject.parseObject(result.toString());
                if (resultJson.getInteger("code") != 200) {
                    throw new RuntimeException(resultJson.getString("msg"));
                } else {
                    dataAnalysis.setFserverTaskState(resultJson.getJSONObject("data").getString("state"));
                    saveOrUpdate(dataAnalysis);
                    return dataAnalysis;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            return dataAnalysis;
        }

    }

    /**
     * Not declared on the service interface. customSave calls it after searchServerByName, so
     * fserverId is already set. It stores data.items from GET /service/openparammetas as a string;
     * a failure leaves fopenparammetas as it was.
     */
    public TbBizDataAnalysis getOpenparammetas(TbBizDataAnalysis dataAnalysis) {
        try {
            try {
                String ginsightUrl = getGinsightUrl();
                String id = dataAnalysis.getFserverId();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("id", id));
                String param = URLEncodedUtils.format(formparams, "UTF-8");
                String result = HttpUtile.httpGet(ginsightUrl + "/service/openparammetas?" + param);
                JSONObject resultJson = JSONObject.parseObject(result.toString());
                if (resultJson.getInteger("code") != 200) {
                    throw new RuntimeException(resultJson.getString("msg"));
                } else {
                    dataAnalysis.setFopenparammetas(resultJson.getJSONObject("data").getString("items"));
                    return dataAnalysis;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            return dataAnalysis;
        }
    }

    @Override
    public TbBizDataAnalysis runServer(TbBizDataAnalysis dataAnalysis) {
        try {
            try {
                String ginsightUrl = getGinsightUrl();
                String name = dataAnalysis.getFserverName();
                String result = HttpUtile.httppost(ginsightUrl + "/analysis/SRV_" + name, "{}");
                JSONObject resultJson = JSONObject.parseObject(result.toString());
                if (resultJson.getInteger("code") != 200) {
                    throw new RuntimeException(resultJson.getString("msg"));
                } else {
                    dataAnalysis.setFserverTaskId(resultJson.getJSONObject("data").getString("taskId"));
                    return dataAnalysis;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable e) {
            return dataAnalysis;
        }
    }

    @Override
    public Boolean setStroe(TbBizDataAnalysis dataAnalysis, String type) {
          // moves the entry within the f_store ordering: top, bottom, up or down
          if(type.equals("top")){
            UpdateWrapper<TbBizDataAnalysis> updateWrapper = new UpdateWrapper<TbBizDataAnalysis>();
            // top: every row before this one moves back one and this row takes 0. For example,
            // moving position 3 in 0..4 turns rows 0, 1, 2 into 1, 2, 3.
            updateWrapper.lt("f_store", dataAnalysis.getFstore()).setSql("f_store = f_store +1");
            update(updateWrapper);
            dataAnalysis.setFstore(0);
            return  saveOrUpdate(dataAnalysis);
        }else if(type.equals("bottom")){
            UpdateWrapper<TbBizDataAnalysis> updateWrapper = new UpdateWrapper<TbBizDataAnalysis>();
            // bottom: rows at or after this one move forward one, then this row takes count()-1.
            // Moving position 1 among five rows turns 1..4 into 0..3 and gives this row 4; the
            // shift also touches this row, but the save below overwrites it.
            updateWrapper.ge("f_store", dataAnalysis.getFstore()).setSql("f_store = f_store -1");
            update(updateWrapper);
            Integer count = Math.toIntExact(count());
              dataAnalysis.setFstore(count-1);
              return  saveOrUpdate(dataAnalysis);
        }else if(type.equals("up")){
            QueryWrapper<TbBizDataAnalysis> queryWrapper = new QueryWrapper<TbBizDataAnalysis>();
            // up swaps this row with the one a position earlier. getOne expects at most one match,
            // so duplicate positions make it throw; at position 0 no row matches and false is
            // returned with nothing changed.
            queryWrapper.eq("f_store", dataAnalysis.getFstore()-1);
            TbBizDataAnalysis lastDataAnalysis=this.getOne(queryWrapper);
            if (lastDataAnalysis == null) return false;
            lastDataAnalysis.setFstore(lastDataAnalysis.getFstore()+1);
            this.saveOrUpdate(lastDataAnalysis);
            dataAnalysis.setFstore(dataAnalysis.getFstore()-1);
            return  saveOrUpdate(dataAnalysis);
        }else if(type.equals("down")){
            QueryWrapper<TbBizDataAnalysis> queryWrapper = new QueryWrapper<TbBizDataAnalysis>();
            // down mirrors up with the next position; at the last position no row matches and
            // false is returned.
            queryWrapper.eq("f_store", dataAnalysis.getFstore()+1);
            TbBizDataAnalysis nextDataAnalysis=this.getOne(queryWrapper);
            if (nextDataAnalysis == null) return false;
            nextDataAnalysis.setFstore(nextDataAnalysis.getFstore()-1);
            this.saveOrUpdate(nextDataAnalysis);
            dataAnalysis.setFstore(dataAnalysis.getFstore()+1);
            return  saveOrUpdate(dataAnalysis);
        }
        // Any other type value leaves the order untouched.
        return false;
    }


    /**
     * Read again on every remote call, so a change to the api/ginsight-url parameter takes effect
     * on the next request.
     */
    public String getGinsightUrl() {
        SysParamDTO sysParamDTO = sysParamsService.getDetail("api", "ginsight-url");
        return sysParamDTO.getValue();
    }
}
