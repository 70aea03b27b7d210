/*
 * Stores chat sessions. A blank id means insert with a creation time, and any other id gets a
 * partial update. Deleting a session first deletes its history rows, matched by pid.
 */
package com.garralin.ns.ai.chat.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.ai.chat.entity.AiChat;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.mapper.AiChatHistoryMapper;
import com.garralin.ns.ai.chat.mapper.AiChatMapper;
import com.garralin.ns.ai.chat.service.AiChatService;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * ai对话会话 服务实现类
 * </p>
 *
 */
@Service
public class AiChatServiceImpl extends ServiceImpl<AiChatMapper, AiChat> implements AiChatService {

    @Autowired
    private AiChatHistoryMapper aiChatHistoryMapper;

    /**
     * On update, only a non-blank name and a non-null collect value are written. For example, an
     * entity with an id and only collect set changes just the collect column.
     */
    @Override
    public boolean saveOrUpdate(AiChat entity) {
        //insert
        if (StrUtil.isBlank(entity.getId())) {
            entity.setCreateTime(new Date());
            return super.save(entity);
        }
        //update
        LambdaUpdateWrapper<AiChat> wrapper = Wrappers.<AiChat>lambdaUpdate()
            .eq(AiChat::getId, entity.getId());

        if (StrUtil.isNotBlank(entity.getName())) {
            wrapper.set(AiChat::getName, entity.getName());
        }
        if (entity.getCollect() != null) {
            wrapper.set(AiChat::getCollect, entity.getCollect());
        }
        return super.update(wrapper);
    }

    @Override
    public boolean removeById(Serializable id) {
        // History rows go first, so none are left pointing at a deleted session.
        aiChatHistoryMapper.delete(Wrappers.lambdaQuery(AiChatHistory.class)
            .eq(AiChatHistory::getPid, id));
        return super.removeById(id);
    }

    @Override
    public boolean removeBatchByIds(Collection<?> list) {
        // Each id goes through removeById so its history is removed too; the result is true
        // whatever the individual deletes return.
        list.forEach(f -> this.removeById(f.toString()));
        return true;
    }
}
