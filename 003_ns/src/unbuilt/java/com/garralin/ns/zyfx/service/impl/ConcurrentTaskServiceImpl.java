/*
 * Creates, deletes and pages task records through MyBatis-Plus, and passes uploaded task data
 * through the templates service. Adding a task first runs judgeSameName, which rejects missing
 * required fields and any stored task with the same name and type (and the same template when the
 * type is 1). It then saves the row inside a transaction that rolls back on any Exception, and
 * builds the check records it returns to the caller. Upload returns the templates service's
 * response but refuses one whose tree list is empty.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.zyfx.constant.submitcenter.EnumConcurrentTaskType;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;
import com.garralin.ns.zyfx.domain.ConcurrentTask;
import com.garralin.ns.zyfx.mapper.ConcurrentTaskMapper;
import com.garralin.ns.zyfx.service.ConcurrentTaskService;
import com.garralin.ns.zyfx.service.ConcurrentTemplatesService;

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
    private ConcurrentTemplatesService concurrentTemplatesService;

    /**
     * @Description: 新增汇交任务
     * @Param: concurrentTask
     * @return: java.util.List<com.garralin.ns.zyfx.domain.ConcurrentCheck>
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<ConcurrentCheck> addConcurrentTask(ConcurrentTask concurrentTask) throws Exception {
        //重名判断
        judgeSameName(concurrentTask);
        //新增
        this.save(concurrentTask);
        //主动推送
        List<ConcurrentCheck> concurrentCheckList = new ArrayList<>();
        // The type decides how the returned check list is built; a type matching neither value
        // leaves the list empty, and the saved row stays.
        if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Initiative.value) {
            // One check record is built, and its receiver is the task's own publisher.
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder()
                    .taskReceiver(concurrentTask.getTaskPublisher())
                    .taskReceiverId(concurrentTask.getTaskPublisherId())
                    .build();
            concurrentCheckList.add(concurrentCheck);
            //主动推送 且 数据在申报前存在
            if (StrUtil.isNotBlank(concurrentTask.getConcurrentDataUrl()) && StrUtil.isNotBlank(concurrentTask.getConcurrentDataStructureTree())) {
                // Data is copied only when both the URL and the structure tree are non-blank; the
                // count then starts at 1 and the time is the task's createTime as it stands after
                // save.
                concurrentCheck.setConcurrentDataUrl(concurrentTask.getConcurrentDataUrl());
                concurrentCheck.setConcurrentDataStructureTree(concurrentTask.getConcurrentDataStructureTree());
                concurrentCheck.setConcurrentCount(1);
                concurrentCheck.setConcurrentTime(concurrentTask.getCreateTime());
            }
        } else if (concurrentTask.getConcurrentType() == EnumConcurrentTaskType.Passive.value) {

            //被动等待 需从前端获取待汇交对象
            if (StrUtil.isBlank(concurrentTask.getTaskReceiverList())) {
                // Because of rollbackFor = Exception.class, this throw also undoes the row saved
                // above.
                throw new Exception("任务接收人为空，请确认！");
            }
            try {
                // The receiver list is a JSON array string mapped onto ConcurrentCheck; any parse
                // error is replaced by a fixed message. The parsed records are only returned and
                // are not persisted here.
                concurrentCheckList = JSON.parseArray(concurrentTask.getTaskReceiverList(), ConcurrentCheck.class);
            } catch (Exception e) {
                throw new Exception("任务接收人数据格式不争取，请确认！");
            }
        }
        return concurrentCheckList;
    }

    /**
     * @Description: 删除汇交任务
     * @Param: concurrentTask
     * @return: java.util.List<java.lang.String>
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<String> deleteConcurrentTask(ConcurrentTask concurrentTask) throws Exception {
        //删除汇交任务
        if (StrUtil.isBlank(concurrentTask.getId())) {
            throw new Exception("汇交任务id为空，请确认！");
        }
        // Ids arrive comma-separated, e.g. "a,b" gives [a, b]; parts are not trimmed, so "a, b"
        // yields " b". The same id list is returned to the caller.
        List<String> idList = Arrays.asList(concurrentTask.getId().split(","));
        removeByIds(idList);
        return idList;
    }

    /**
     * @Description: 上传汇交数据
     * @Param: multipartFile
     * @return: com.garralin.ns.sys.dto.FileServerResponse
     */
    @Override
    public FileServerResponse uploadFile(MultipartFile multipartFile) throws Exception {
        // The template upload passes its failures on; an upload that holds no files gives an
        // empty tree list, which is refused here.
        FileServerResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
        if (ObjectUtil.isEmpty(fileUploadResponse.getTreeList())) {
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    /**
     * @Description: 任务分页列表
     * @Param: concurrentTask
     * @return: com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.zyfx.domain.ConcurrentTask>
     */
    @Override
    public IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTask concurrentTask) throws Exception {
        // Both page and rows must be present; they become the current page and page size of the
        // MyBatis-Plus Page.
        if (ObjectUtil.isEmpty(concurrentTask.getRows()) || ObjectUtil.isEmpty(concurrentTask.getPage())) {
            throw new Exception("分页参数为空，请联系管理员！");
        }
        Page<ConcurrentTask> concurrentTaskPage = new Page<>(concurrentTask.getPage(), concurrentTask.getRows());
        return baseMapper.queryConcurrentTaskPage(concurrentTaskPage, concurrentTask);
    }

    /**
     * @Description: 重名判断
     * @Param: concurrentTask
     * @return: void
     */
    public void judgeSameName(ConcurrentTask concurrentTask) throws Exception {
        // Required fields are checked before the duplicate query, so a blank name fails here and
        // never reaches the database.
        if (StrUtil.isBlank(concurrentTask.getName())) {
            throw new Exception("汇交任务名称为空，请确认！");
        }
        if (ObjectUtil.isEmpty(concurrentTask.getConcurrentType())) {
            throw new Exception("汇交任务类型为空，请确认！");
        }
        // A template id is required only for type 1.
        if (concurrentTask.getConcurrentType() == 1 && StrUtil.isBlank(concurrentTask.getTemplatesId())) {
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

        // 重名规则校验
        QueryWrapper<ConcurrentTask> concurrentTaskQueryWrapper = new QueryWrapper<>();
        // A duplicate is a row with an equal name and type, further narrowed by template id for
        // type 1 tasks.
        concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getName, concurrentTask.getName())
                .eq(ConcurrentTask::getConcurrentType, concurrentTask.getConcurrentType());
        if (StrUtil.isNotBlank(concurrentTask.getTemplatesId()) && concurrentTask.getConcurrentType() == 1) {
            concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getTemplatesId, concurrentTask.getTemplatesId());
        }
        // When an id is present, that row is excluded, so saving a task under its own name still
        // passes.
        if (StrUtil.isNotBlank(concurrentTask.getId())) {
            concurrentTaskQueryWrapper.lambda().ne(ConcurrentTask::getId, concurrentTask.getId());
        }

        long countRule = this.count(concurrentTaskQueryWrapper);

        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交任务，请确认！");
        }
    }

}
