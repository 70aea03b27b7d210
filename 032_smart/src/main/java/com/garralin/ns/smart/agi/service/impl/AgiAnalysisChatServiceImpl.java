/*
 * Manages chat records: it creates them, updates their name or collect flag, and deletes them
 * along with their history rows. Only chats of type "znfx" get a matching conversation created and
 * deleted in AnythingLLM. A lookup in the "ai-chat-type" dictionary maps each type to a workspace
 * value, which is stored on the chat and reused later for the remote delete.
 */
package com.garralin.ns.smart.agi.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.ns.smart.agi.entity.AgiAnalysisChat;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;
import com.garralin.ns.smart.agi.mapper.AgiAnalysisChatMapper;
import com.garralin.ns.smart.agi.mapper.AgiAnalysisHistoryMapper;
import com.garralin.ns.smart.agi.service.AgiAnalysisChatService;
import com.garralin.ns.smart.agi.util.AnythingLLMUtil;
import com.garralin.ns.sys.service.impl.DictService;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 对话表(AgiAnalysisChat)表服务实现类
 *
 */
@Service
public class AgiAnalysisChatServiceImpl extends ServiceImpl<AgiAnalysisChatMapper, AgiAnalysisChat> implements AgiAnalysisChatService {

    @Autowired
    private AnythingLLMUtil anythingLLMUtil;

    @Autowired
    private AgiAnalysisHistoryMapper agiAnalysisHistoryMapper;

    @Autowired
    private DictService dictService;

    @Override
    public boolean saveOrUpdate(AgiAnalysisChat entity) {
        if(StringUtils.isBlank(entity.getId())){
            // The chat slug is the user id joined to a random UUID, so a user id "u1" gives "u1"
            // followed by 36 UUID characters, and a null user id gives the prefix "null".
            String uid= entity.getUserId()+ UUID.randomUUID();
            // This lookup runs before the remote call and the insert, so an unknown type throws
            // and nothing is created.
            String slug = getChatByType(entity.getType());
            //仅znfx类型在AnythingLLM中创建会话
            if("znfx".equals(entity.getType())) {
                anythingLLMUtil.creatChat(entity.getName(), slug, uid);
            }
            entity.setCreateTime(new Date());
            entity.setChatSlug(uid);
            entity.setWorkspace(slug);
            return super.save(entity);
        }else{
            // An update writes only name and collect, and only when name is non-blank and collect
            // is non-null; every other field on the entity is ignored.
            LambdaUpdateWrapper<AgiAnalysisChat> wrapper = Wrappers.lambdaUpdate(AgiAnalysisChat.class)
                    .eq(AgiAnalysisChat::getId, entity.getId());
            if(StringUtils.isNotBlank(entity.getName())){
                wrapper.set(AgiAnalysisChat::getName,entity.getName());
            }
            if(entity.getCollect()!=null){
                wrapper.set(AgiAnalysisChat::getCollect,entity.getCollect());
            }
            return super.update(wrapper);
        }
    }

    @Override
    public boolean removeById(Serializable id) {
        // The row is loaded first because its type, workspace and slug drive the remote delete. If
        // the row is missing, the remote step is skipped, but history rows and the chat id are
        // still deleted.
        AgiAnalysisChat chat = getById(id);
        //仅znfx类型需删除AnythingLLM中的会话
        if(chat != null && "znfx".equals(chat.getType())) {
            anythingLLMUtil.deleteChat(chat.getWorkspace(), chat.getChatSlug());
        }
        // History rows point to their chat through pid, and they are removed before the chat row
        // itself.
        agiAnalysisHistoryMapper.delete(Wrappers.lambdaQuery(AgiAnalysisHistory.class)
                .eq(AgiAnalysisHistory::getPid, id));
        return super.removeById(id);
    }

    @Override
    public boolean removeBatchByIds(Collection<?> list) {
        // Each id is converted to a string and sent through removeById, so every chat gets its own
        // remote and history cleanup. The method returns true whatever those calls return.
        list.forEach(f->{
            removeById(f.toString());
        });
        return true;
    }

    private String getChatByType(String type){
        // A null default means a missing dictionary entry comes back as null, which is then turned
        // into an exception.
        String value = dictService.getDictValue("ai-chat-type", type, null);
        if(value == null){
            throw new RuntimeException("类型【"+type+"】不存在，请检查字典配置！");
        }
        return value;

    }

    /**
     * Unlike getChatByType, this reads the dictionary entry's remark as JSON and returns its
     * "slug" field.
     */
    private String getSlugByType(String type){
        DmDictValueDTO value = dictService.getDictValue("ai-chat-type", type);
        if(value == null){
            throw new RuntimeException("类型【"+type+"】不存在，请检查字典配置！");
        }
        String remark = value.getRemark();
        JSONObject object = JSON.parseObject(remark);
        return object.getString("slug");
    }
}
