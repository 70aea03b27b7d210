package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryTask;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Paging here takes raw page and size values rather than a MyBatis-Plus page object.
 */
public interface CodequeryTaskMapper extends BaseMapper<CodequeryTask> {

    /**
     * 分页查询
     * @param userId 用户id
     * @param page 页码
     * @param size 每页条数
     * @param tag 任务类型
     * @param keyword 关键字
     * @return List<CodequeryTask>
     */
    List<CodequeryTask> queryPage(@Param("userId")String userId, @Param("page")Integer page, @Param("size")Integer size, @Param("tag")String tag, @Param("keyword")String keyword);

    /**
     * 分页总数
     * @param userId 用户id
     * @param tag 任务类型
     * @param keyword 关键字
     * @return Integer
     */
    Integer queryPageCount(@Param("userId")String userId, @Param("tag")String tag, @Param("keyword")String keyword);

    /**
     * 通过id 查询任务信息
     * @param id 任务id
     * @return CodequeryTask
     */
    CodequeryTask queryInfoById(@Param("id")String id);

    /**
     * Returns only the status; the boxed Integer means callers must handle null.
     */
    Integer queryStatusById(@Param("id")String id);
}
