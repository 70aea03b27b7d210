package com.garralin.ns.sys.service.impl.system;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.config.WebsocketConfig;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.mapper.SystemMessageMapper;
import com.garralin.ns.sys.service.system.ISystemMessageService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SystemMessageServiceImpl extends ServiceImpl<SystemMessageMapper, SystemMessage> implements ISystemMessageService {

    private final WebsocketConfig websocketConfig = new WebsocketConfig();

    /**
     * The seven days ending today, oldest first, each as {"date": "yyyy-MM-dd"}.
     */
    @Override
    public List<Map<String, Object>> getWeekDate() {
        List<Map<String, Object>> dates = new ArrayList<>();
        Date today = new Date();
        for (int i = 6; i >= 0; i--) {
            Map<String, Object> day = new HashMap<>();
            day.put("date", DateUtil.formatDate(DateUtil.offsetDay(today, -i)));
            dates.add(day);
        }
        return dates;
    }

    /**
     * Forwards the message body to the user's websocket session.
     */
    @Override
    public boolean sendRocketMqMessage(String topic, String userId, String body) throws IOException {
        return websocketConfig.send(NumberUtil.parseLong(userId), body);
    }
}
