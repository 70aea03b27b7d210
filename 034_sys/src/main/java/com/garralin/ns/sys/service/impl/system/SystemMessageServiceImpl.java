/*
 * Serves system messages through MyBatis-Plus's ServiceImpl over SystemMessageMapper. It pages one
 * user's messages newest first, returns recent week ranges from DateUtils, and pushes a body to a
 * user through WebsocketConfig. Both page methods build the same user filter ordered by createTime
 * descending. The second adds a state condition and returns the IPage itself, while the first
 * copies records and total into a map.
 */
package com.garralin.ns.sys.service.impl.system;

import cn.hutool.core.util.NumberUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.DateUtils;
import com.garralin.ns.sys.config.WebsocketConfig;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.mapper.SystemMessageMapper;
import com.garralin.ns.sys.service.system.ISystemMessageService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SystemMessageServiceImpl extends ServiceImpl<SystemMessageMapper, SystemMessage> implements ISystemMessageService {

    /**
     * A plain instance created here rather than a Spring bean, so nothing is injected into it.
     */
    private final WebsocketConfig websocketConfig = new WebsocketConfig();

    /**
     * The last five weeks, oldest first, each as {"begin": Monday, "end": Sunday} (yyyy-MM-dd).
     */
    @Override
    public List<Map<String, Object>> getWeekDate() {
        return DateUtils.getWeekDate(5);
    }

    /**
     * The user's messages, newest first, one page: {"rows": records, "total": count}.
     */
    @Override
    public Map<String, Object> searchSystemMessagePage(BizRequestParamDTO bizRequestParamDTO) {
        // getPage goes in as the MyBatis-Plus current page number and getRows as the page size.
        IPage<SystemMessage> page = page(new Page<>(bizRequestParamDTO.getPage(), bizRequestParamDTO.getRows()),
                new LambdaQueryWrapper<SystemMessage>().eq(SystemMessage::getUserId, bizRequestParamDTO.getUserId())
                        .orderByDesc(SystemMessage::getCreateTime));
        Map<String, Object> map = new HashMap<>();
        map.put("rows", page.getRecords());
        map.put("total", page.getTotal());
        return map;
    }

    /**
     * The user's messages in state type (0 unread, 1 read), newest first, one page.
     */
    @Override
    public IPage<SystemMessage> searchReadOrUnReadSystemMessagePage(BizRequestParamDTO bizRequestParamDTO) {
        return page(new Page<>(bizRequestParamDTO.getPage(), bizRequestParamDTO.getRows()),
                new LambdaQueryWrapper<SystemMessage>().eq(SystemMessage::getUserId, bizRequestParamDTO.getUserId())
                        .eq(SystemMessage::getState, bizRequestParamDTO.getType())
                        .orderByDesc(SystemMessage::getCreateTime));
    }

    /**
     * Forwards the message body to the user's websocket session.
     */
    @Override
    public boolean sendRocketMqMessage(String topic, String userId, String body) throws IOException {
        // userId is turned into a long with NumberUtil.parseLong, and the result is whatever send
        // reports.
        return websocketConfig.send(NumberUtil.parseLong(userId), body);
    }
}
