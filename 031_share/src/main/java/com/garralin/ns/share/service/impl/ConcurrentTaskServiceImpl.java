/*
 * Creates, deletes, pages and validates concurrent tasks, each with check rows kept in the
 * separate check service. Adding a task runs in this order: validate and check for a duplicate
 * name, save the task, then build check rows that point back to the saved task's id. Initiative
 * tasks get one row for the publisher. Passive tasks get one row per receiver parsed from JSON.
 * Deleting removes the tasks and their check rows together. File parsing is delegated to the
 * templates service, and any result without a tree is rejected.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.constant.EnumConcurrentTaskType;
import com.garralin.ns.share.entity.ConcurrentCheck;
import com.garralin.ns.share.entity.ConcurrentTask;
import com.garralin.ns.share.mapper.ConcurrentTaskMapper;
import com.garralin.ns.share.service.ConcurrentCheckService;
import com.garralin.ns.share.service.ConcurrentTaskService;
import com.garralin.ns.share.service.ConcurrentTemplatesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentTaskServiceImpl extends ServiceImpl<ConcurrentTaskMapper, ConcurrentTask> implements ConcurrentTaskService {

    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;

    /**
     * 新增汇交任务
     *
     * @param concurrentTask
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception {
        // Validation runs before anything is saved, so a rejected task writes nothing. Any later
        // exception rolls back the whole transaction, including this save.
        judgeSameName(concurrentTask);
        // The task's id must be set by this save, because every check row built below copies it as
        // its task id.
        this.save(concurrentTask);
        // If the type is neither Initiative nor Passive, this list stays empty and no check rows
        // are saved.
        List<ConcurrentCheck> concurrentCheckList = new ArrayList<>();
        if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Initiative.value) {
            // For an Initiative task the publisher is also the only receiver, so exactly one check
            // row is created.
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder().taskReceiver(concurrentTask.getTaskPublisher())
                    .taskReceiverId(concurrentTask.getTaskPublisherId())
                    .build();
            concurrentCheckList.add(concurrentCheck);
            // Only when both the data URL and the structure tree are given is the row pre-filled
            // as already submitted once, stamped with the task's create time.
            if (StrUtil.isNotBlank(concurrentTask.getConcurrentDataUrl())
                    && StrUtil.isNotBlank(concurrentTask.getConcurrentDataStructureTree())) {
                concurrentCheck.setConcurrentDataUrl(concurrentTask.getConcurrentDataUrl());
                concurrentCheck.setConcurrentDataStructureTree(concurrentTask.getConcurrentDataStructureTree());
                concurrentCheck.setConcurrentCount(1);
                concurrentCheck.setConcurrentTime(concurrentTask.getCreateTime());
            }
        } else if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Passive.value) {
            if (StrUtil.isBlank(concurrentTask.getTaskReceiverList())) {
                throw new Exception("任务接收人为空，请确认！");
            }
            try {
                // The receiver list must be a JSON array of check objects, for example
                // [{"taskReceiver":...,"taskReceiverId":...}]. A parse failure is reported as a
                // format error and rolls back the saved task.
                concurrentCheckList = JSON.parseArray(concurrentTask.getTaskReceiverList(), ConcurrentCheck.class);
            } catch (Exception e) {
                throw new Exception("任务接收人数据格式不争取，请确认！");
            }
        }
        // Every row gets the new task id. Initiative rows start at check status 0 and all other
        // rows at -1.
        concurrentCheckList.forEach(concurrentCheck -> {
            concurrentCheck.setTaskId(concurrentTask.getId());
            if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Initiative.value) {
                concurrentCheck.setCheckStatus(0);
            } else {
                concurrentCheck.setCheckStatus(-1);
            }
        });
        concurrentCheckService.saveBatch(concurrentCheckList);
    }

    /**
     * 删除汇交任务
     *
     * @param concurrentTask
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteConcurrentTask(ConcurrentTask concurrentTask) throws Exception {
        // The id field may hold several ids separated by commas. For example, "a,b" deletes both
        // tasks and the check rows of both.
        if (StrUtil.isBlank(concurrentTask.getId())) {
            throw new Exception("汇交任务id为空，请确认！");
        }
        List<String> idList = Arrays.asList(concurrentTask.getId().split(","));
        this.removeByIds(idList);
        QueryWrapper<ConcurrentCheck> concurrentCheckWrapper = new QueryWrapper<>();
        // Check rows are matched by task id, so each deleted task loses all its check rows.
        concurrentCheckWrapper.lambda().in(ConcurrentCheck::getTaskId, idList);
        concurrentCheckService.remove(concurrentCheckWrapper);
    }

    /**
     * 文件上传解析
     *
     * @param multipartFile
     * @return
     * @throws Exception
     */
    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception {
        // The templates service catches its own errors and returns a response without a tree. The
        // empty-tree check here turns such a failure, or an archive with no content, into an
        // error.
        FileUploadResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
        if (ObjectUtil.isEmpty(fileUploadResponse.getTreeList())) {
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    /**
     * 分页查询汇交任务列表
     *
     * @param concurrentTask
     * @return
     * @throws Exception
     */
    @Override
    public IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTask concurrentTask) throws Exception {
        // Both the page number and the page size are required before the mapper query is built.
        if (ObjectUtil.isEmpty(concurrentTask.getRows()) || ObjectUtil.isEmpty(concurrentTask.getPage())) {
            throw new Exception("分页参数为空，请联系管理员！");
        }
        Page<ConcurrentTask> concurrentTaskPage = new Page<>(concurrentTask.getPage(), concurrentTask.getRows());
        return baseMapper.queryConcurrentTaskPage(concurrentTaskPage, concurrentTask);
    }

    /**
     * 判断同名规则
     *
     * @param concurrentTask
     * @throws Exception
     */
    public void judgeSameName(ConcurrentTask concurrentTask) throws Exception {
        // The required fields are checked in a fixed order, and the first one missing decides the
        // message. Only Passive tasks also need a template id.
        if (StrUtil.isBlank(concurrentTask.getName())) {
            throw new Exception("汇交任务名称为空，请确认！");
        }
        if (ObjectUtil.isEmpty(concurrentTask.getConcurrentType())) {
            throw new Exception("汇交任务类型为空，请确认！");
        }
        if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Passive.value && StrUtil.isBlank(concurrentTask.getTemplatesId())) {
            throw new Exception("汇交任务模板为空，请确认！");
        }
        if (StrUtil.isBlank(concurrentTask.getDataReceiver()) || StrUtil.isBlank(concurrentTask.getDataReceiverId())) {
            throw new Exception("数据接收人为空，请确认！");
        }
        if (StrUtil.isBlank(concurrentTask.getTelephone())) {
            throw new Exception("数据接收人电话为空，请确认！");
        }
        if (ObjectUtil.isEmpty(concurrentTask.getConcurrentMode())) {
            throw new Exception("汇交任务模式为空，请确认！");
        }

        // A name must be unique within its task type. For Passive tasks with a template it must be
        // unique within that template as well.
        QueryWrapper<ConcurrentTask> concurrentTaskQueryWrapper = new QueryWrapper<>();
        concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getName, concurrentTask.getName())
                .eq(ConcurrentTask::getConcurrentType, concurrentTask.getConcurrentType());

        if (StrUtil.isNotBlank(concurrentTask.getTemplatesId()) && concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Passive.value) {
            concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getTemplatesId, concurrentTask.getTemplatesId());
        }
        // When an id is present, the task itself is left out, so saving an existing task under its
        // own name does not count as a duplicate.
        if (StrUtil.isNotBlank(concurrentTask.getId())) {
            concurrentTaskQueryWrapper.lambda().ne(ConcurrentTask::getId, concurrentTask.getId());
        }
        long countRule = this.count(concurrentTaskQueryWrapper);
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交任务，请确认！");
        }
    }
}
