/*
 * Extends MyBatis-Plus IService for SystemMessage, which supplies save, getById and page. It adds
 * week ranges, paged listings of one user's messages, optionally by read state, and a push of a
 * body to a user.
 */
package com.garralin.ns.sys.service.system;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.entity.SystemMessage;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ISystemMessageService extends IService<SystemMessage> {

    List<Map<String, Object>> getWeekDate();

    Map<String, Object> searchSystemMessagePage(BizRequestParamDTO bizRequestParamDTO);

    IPage<SystemMessage> searchReadOrUnReadSystemMessagePage(BizRequestParamDTO bizRequestParamDTO);

    boolean sendRocketMqMessage(String topic, String userId, String body) throws IOException;
}
