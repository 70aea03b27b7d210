package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;
import com.garralin.ns.zyfx.domain.ConcurrentTask;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service for ConcurrentTask records, built on MyBatis-Plus IService. Adding a task also creates
 * check rows for its units and returns them. Deleting returns a List of strings. The page query
 * reads its filter from the task object itself.
 */
public interface ConcurrentTaskService extends IService<ConcurrentTask> {

    /**
     * 新增重保任务以及新增任务对应的检查单位
     * @param concurrentTask
     * @return
     * @throws Exception
     */
    List<ConcurrentCheck> addConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    /**
     * 删除任务
     * @param concurrentTask
     * @return
     * @throws Exception
     */
    List<String> deleteConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    /**
     * 上传任务附件并返回上传结果
     * @param file
     * @return
     * @throws Exception
     */
    FileServerResponse uploadFile(MultipartFile file) throws Exception;

    /**
     * 根据条件分页查询重保任务
     * @param concurrentTask
     * @return
     */
    IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTask concurrentTask) throws Exception;

}
