package com.garralin.ns.onemap.feedback.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.feedback.entity.BizFeedback;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 意见反馈 Mapper
 */
@Repository
@Mapper
public interface BizFeedbackMapper extends BaseMapper<BizFeedback> {
}
