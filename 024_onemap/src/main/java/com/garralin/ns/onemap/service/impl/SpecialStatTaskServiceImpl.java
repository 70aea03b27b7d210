/*
 * Manages statistics tasks whose figures come from an external analysis engine. setTaskInfo builds
 * the engine request from the task's model service name, its WKT shapes and its two year values,
 * posts it to the DJFX_STAT_URL from config, and copies the engine's progress and status back onto
 * the task. When the engine reports Succeed, it also stores the statResults array as a result row
 * and stamps the finish time. Creating a task runs this once before the insert. Each paged listing
 * runs it again for tasks still marked Running and writes the refreshed row. Deleting a task also
 * deletes its result rows.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.onemap.entity.SpecialStatModel;
import com.garralin.ns.onemap.entity.SpecialStatResult;
import com.garralin.ns.onemap.entity.SpecialStatTask;
import com.garralin.ns.onemap.mapper.SpecialStatModelMapper;
import com.garralin.ns.onemap.mapper.SpecialStatResultMapper;
import com.garralin.ns.onemap.mapper.SpecialStatTaskMapper;
import com.garralin.ns.onemap.service.SpecialStatTaskService;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.service.impl.AnalysisEngineServiceImpl;
import com.garralin.ns.sys.service.impl.RegionAnalysisEngineServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 专项统计任务
 */
@Service
public class SpecialStatTaskServiceImpl extends ServiceImpl<SpecialStatTaskMapper, SpecialStatTask> implements SpecialStatTaskService {

    @Autowired
    private SpecialStatTaskMapper specialStatTaskMapper;

    @Autowired
    private AnalysisEngineServiceImpl analysisEngineService;

    @Autowired
    private RegionAnalysisEngineServiceImpl regionAnalysisEngineService;

    @Autowired
    private ConstantConfig constantConfig;

    @Autowired
    private SpecialStatModelMapper specialStatModelMapper;

    @Autowired
    private SpecialStatResultMapper specialStatResultMapper;

    @Override
    public IPage<SpecialStatTask> searchSpecialStatTaskPage(BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // A missing page number or page size gives an empty default Page, and the mapper is never
        // queried.
        if (ObjectUtil.isEmpty(bizRequestParamDTO.getPage()) || ObjectUtil.isEmpty(bizRequestParamDTO.getRows())) {
            return new Page<>();
        }
        // The numeric page and rows values are narrowed with intValue and become the current page
        // and page size.
        Page<SpecialStatTask> taskPage = new Page<>(bizRequestParamDTO.getPage().intValue(), bizRequestParamDTO.getRows().intValue());
        IPage<SpecialStatTask> taskIPage = specialStatTaskMapper.searchSpecialStatTaskPage(taskPage, bizRequestParamDTO);
        for (SpecialStatTask statTask : taskIPage.getRecords()) {
            EnumTaskStatus taskStatus = EnumTaskStatus.getEnumByType(statTask.getTaskStatus());
            //模型名称
            SpecialStatModel specialStatModel = specialStatModelMapper.selectById(statTask.getModelId());
            statTask.setModelName(specialStatModel.getName());
            //查询引擎更新状态
            if (taskStatus == EnumTaskStatus.Running) {
                // Only Running tasks are re-sent to the engine. So each listing makes one engine
                // call per running task, and it may insert a result row if that task has now
                // succeeded.
                setTaskInfo(statTask);
                specialStatTaskMapper.updateById(statTask);
            }
        }
        return taskIPage;
    }

    @Override
    public void saveAndStartTask(SpecialStatTask task) throws Exception {
        // The id must be set before setTaskInfo, because a success result row copies task.getId()
        // as its taskId.
        task.setId(UUID.randomUUID().toString());
        task.setCreateTime(DateTime.now());
        this.setTaskInfo(task);
        // The insert happens after the engine call, so the new row already has the engine's first
        // status and progress. If the engine call throws, nothing is inserted.
        specialStatTaskMapper.insert(task);
    }

    @Override
    public void deleteTask(String taskId) {
        // The task row is removed first, then every result row keyed by the same task id.
        this.removeById(taskId);
        //删除对应的结果信息
        specialStatResultMapper.deleteByTaskId(taskId);
    }


    /**
     * Sends one statistics request for the task and writes the answer back onto the same object.
     * The caller decides whether to insert or update it.
     */
    private void setTaskInfo(SpecialStatTask task) throws Exception {
        //统计服务名称
        SpecialStatModel specialStatModel = specialStatModelMapper.selectById(task.getModelId());
        // Request shape: {"serviceName": ..., "Blocks": [{"WKID":"4490","WKT": ...}, ...],
        // "YearMonths": [year1, year2]}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serviceName", specialStatModel.getServiceName());
        //统计范围
        List<Map<String, Object>> blocks = getStatBlocks(task);
        jsonObject.put("Blocks", blocks);
        //获取年份
        List<String> yearMonths = getYearMonths(task);
        jsonObject.put("YearMonths", yearMonths);
        //送分析引擎统计
        JSONObject resultObject = analysisEngineService.getAnalysisEngineResultByType(null, jsonObject, constantConfig.getDJFX_STAT_URL());
        //任务状态
        EnumTaskStatus status = getTaskStatus(resultObject);
        // Progress and status are both read from the engine's "Results" object.
        task.setProgress(getTaskProgress(resultObject));
        task.setTaskStatus(status.description);
        // Only a Succeed status creates a result row and sets finishTime. Other statuses just
        // update progress and status.
        if (status == EnumTaskStatus.Succeed) {
            SpecialStatResult result = new SpecialStatResult();
            result.setResult(getStatResult(resultObject));
            result.setTaskId(task.getId());
            result.setId(UUID.randomUUID().toString());
            //保存统计结果
            specialStatResultMapper.insert(result);
            //完成时间
            task.setFinishTime(new Date());
        }
    }

    /**
     * 获取任务状态
     *
     * @param resultObject
     * @return
     * @throws Exception
     */
    private EnumTaskStatus getTaskStatus(JSONObject resultObject) throws Exception {
        // Every reader below expects a "Results" object in the engine reply. If it is absent,
        // getJSONObject returns null and the next call throws.
        JSONObject jsonObject = resultObject.getJSONObject("Results");
        String state = jsonObject.getString("status");
        return EnumTaskStatus.getEnumByType(state);
    }

    /**
     * 消息
     *
     * @param resultObject
     * @return
     */
    private String getMessage(JSONObject resultObject) {
        // The message key is capitalised, "Message", unlike the lowercase "status" and "progress"
        // keys.
        JSONObject jsonObject = resultObject.getJSONObject("Results");
        return jsonObject.getString("Message");
    }

    /**
     * 任务进度
     *
     * @param resultObject
     * @return
     * @throws Exception
     */
    private Integer getTaskProgress(JSONObject resultObject) throws Exception {
        JSONObject jsonObject = resultObject.getJSONObject("Results");
        // getInteger returns null when "progress" is absent, and the task then gets a null
        // progress.
        Integer progress = jsonObject.getInteger("progress");
        return progress;
    }

    /**
     * 统计结果
     *
     * @param resultObject
     * @return
     */
    private String getStatResult(JSONObject resultObject) {
        JSONObject jsonObject = resultObject.getJSONObject("Results");
        JSONArray statResult = jsonObject.getJSONArray("statResults");
        // The statResults array is turned back into JSON text so that it can be stored in a single
        // string column.
        return statResult.toString();
    }

    /**
     * 获取统计范围
     *
     * @param task
     * @return
     * @throws Exception
     */
    private List<Map<String, Object>> getStatBlocks(SpecialStatTask task) throws Exception {
        // One block per WKT string, each with the fixed WKID "4490". An empty wkt list gives an
        // empty Blocks array.
        List<Map<String, Object>> Blocks = new ArrayList<>();
        for (String wkt : task.getWkt()) {
            Map<String, Object> Block = new HashMap<>();
            Block.put("WKID", "4490");
            Block.put("WKT", wkt);
            Blocks.add(Block);
        }
        return Blocks;
    }

    /**
     * 获取统计依赖年份
     *
     * @param task
     * @return
     */
    private List<String> getYearMonths(SpecialStatTask task) {
        // There are always exactly two entries, year1 then year2, and null values are kept as they
        // are.
        List<String> yearMonths = new ArrayList<>();
        yearMonths.add(task.getYear1());
        yearMonths.add(task.getYear2());
        return yearMonths;
    }

}
