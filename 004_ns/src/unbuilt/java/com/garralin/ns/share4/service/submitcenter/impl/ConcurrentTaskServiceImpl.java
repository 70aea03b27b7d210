/*
 * Manages submission-task records: it validates and saves new tasks, deletes batches of them by
 * comma-separated ids, pages through them via a custom mapper query, and checks uploaded archives
 * through the templates service. The add and delete methods run in a transaction that rolls back
 * on any Exception. addConcurrentTask runs judgeSameName before save, so a task that fails a field
 * check or the duplicate check is never written.
 */
package com.garralin.ns.share4.service.submitcenter.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.share4.dto.submitcenter.ConcurrentTaskFilterDTO;
import com.garralin.ns.share4.mapper.submitcenter.ConcurrentTaskMapper;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTaskService;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTemplatesService;
import com.garralin.ns.sys.dto.FileUploadResponse;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentTaskServiceImpl extends ServiceImpl<ConcurrentTaskMapper, ConcurrentTask> implements ConcurrentTaskService {

    /**
     * Supplies the archive upload and parsing that uploadFile reuses.
     */
    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception {

        // Throws before anything is written when a required field is missing or a same-name task
        // already exists.
        judgeSameName(concurrentTask);
        save(concurrentTask);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteConcurrentTask(String ids) throws Exception {
        // A blank string is rejected here, so split never runs on empty input.
        if (StrUtil.isBlank(ids)){
            throw new Exception("汇交任务id为空，请确认！");
        }
        // For example "a,b,c" gives three ids; String.split drops trailing empty pieces, so "a,b,"
        // gives two.
        List<String> idList = Arrays.asList(ids.split(","));
        this.removeByIds(idList);
    }

    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception {

        FileUploadResponse fileUploadResponse=concurrentTemplatesService.uploadFile(multipartFile);
        // The templates service catches its own parsing errors and still returns a response, so an
        // empty tree list is the only sign here that the archive could not be read or held
        // nothing.
        if (ObjectUtil.isEmpty(fileUploadResponse.getTreeList())){
            throw new Exception("汇交数据不存在");
        }
        return fileUploadResponse;
    }

    @Override
    public IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTaskFilterDTO concurrentTask) throws Exception {
        // Both paging values must be present because they build the Page below.
        if(ObjectUtil.isEmpty(concurrentTask.getRows()) || ObjectUtil.isEmpty(concurrentTask.getPage())){
            throw new Exception("分页参数为空，请联系管理员！");
        }
        // Page takes the current page number and then the page size, so page=2 and rows=10 asks
        // for records 11 to 20.
        Page<ConcurrentTask> concurrentTaskPage = new Page(concurrentTask.getPage(), concurrentTask.getRows());
        // Filtering is left to the mapper query, which receives the whole filter DTO.
        return this.baseMapper.queryConcurrentTaskPage(concurrentTaskPage, concurrentTask);

    }

    /**
     * 判断新增汇交任务是否存在同名同表
     * @param concurrentTask
     */
    public void judgeSameName(ConcurrentTask concurrentTask) throws Exception{
        if (StrUtil.isBlank(concurrentTask.getName())){
            throw new Exception("汇交任务名称为空，请确认！");
        }

        if (ObjectUtil.isEmpty(concurrentTask.getConcurrentType())){
            throw new Exception("汇交任务类型为空，请确认！");
        }

        // Type 1 requires a template id; other types may have none.
        if((concurrentTask.getConcurrentType() == 1) && StrUtil.isBlank(concurrentTask.getTemplatesId())){
            throw new Exception("汇交任务模板为空，请确认！");
        }
        if(StrUtil.isBlank(concurrentTask.getDataReceiver()) || StrUtil.isBlank(concurrentTask.getDataReceiverId())){
            throw new Exception("数据接收人为空，请确认！");
        }
        if(StrUtil.isBlank(concurrentTask.getTelephone())){
            throw new Exception("数据接收人电话为空，请确认！");
        }
        if (ObjectUtil.isEmpty(concurrentTask.getConcurrentMode())){
            throw new Exception("汇交任务模式为空，请确认！");
        }
        QueryWrapper<ConcurrentTask> concurrentTaskQueryWrapper = new QueryWrapper<>();

        // A duplicate is the same name and the same type, narrowed further by template id when the
        // type is 1.
        concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getName, concurrentTask.getName())
                .eq(ConcurrentTask::getConcurrentType, concurrentTask.getConcurrentType());
        if (StrUtil.isNotBlank(concurrentTask.getTemplatesId()) && (concurrentTask.getConcurrentType() == 1)){
            concurrentTaskQueryWrapper.lambda().eq(ConcurrentTask::getTemplatesId, concurrentTask.getTemplatesId());
        }

        // When an id is present the record is being edited, so it is left out of the match and is
        // not counted as its own duplicate.
        if(StrUtil.isNotBlank(concurrentTask.getId())) {
            concurrentTaskQueryWrapper.lambda().ne(ConcurrentTask::getId, concurrentTask.getId());
        }
        long countRule = this.count(concurrentTaskQueryWrapper);
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交任务，请确认！");
        }
    }
}
