package com.garralin.ns.smart.ydsphlpd.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.ydsphlpd.dto.TbYdsphTaskFilterDTO;
import com.garralin.ns.smart.ydsphlpd.dto.YdsphlpdTaskDetailDTO;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 用地审批核发及占补平衡预审帮办导则分析任务
 **/
public interface TbYdsphlpdTaskService extends IService<TbYdsphlpdTask> {


    /**
    * @description :
     用地审批核发及占补平衡预审帮办导则分析任务
     * @param txtFile 用户上传的项目范围txt数据
     * @param shp
    * @return : com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask
    */
    TbYdsphlpdTask createTask( MultipartFile txtFile,MultipartFile shp) throws Exception;

    /**
     * @description : 用地审批核发及占补平衡预审帮办导则分析任务列表展示
     * @param : filter
     * @return : com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask>
     */
    IPage<TbYdsphlpdTask> pageTask(TbYdsphTaskFilterDTO filter) throws Exception;

    /**
    * @description :
    用地审批核发及占补平衡预审帮办导则分析任务详情
    * @param : taskId
    * @return : com.garralin.ns.smart.ydsphlpd.dto.YdsphlpdTaskDetailDTO
    */
    YdsphlpdTaskDetailDTO taskDetail(String taskId) throws Exception;

    /**
     * @description : 开始分析任务
     * @param : ids
     * @return : void
     */
    void startTask(List<String> ids)throws Exception;

    /**
     * @description :删除任务
     * @param : ids
     * @return : void
     */
    void deleteTask(List<String> ids) throws Exception;

    /**
     * @description : 将任务的txt数据转换为shp并写入响应
     */
    void txt2Shp(HttpServletResponse response, List<String> ids)throws Exception;
}
