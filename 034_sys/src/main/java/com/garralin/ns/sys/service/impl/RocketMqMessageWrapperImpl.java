/*
 * Consumes RocketMQ messages. When the user named in a message is online according to
 * WebsocketConfig, it marks the stored SystemMessage as handled and forwards the body through
 * SystemMessageServiceImpl.sendRocketMqMessage. The status update and the forwarding run in one
 * transaction. An exception marks that transaction rollback-only and returns RECONSUME_LATER;
 * otherwise CONSUME_SUCCESS is returned, including when the user is offline.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.NumberUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.sys.config.WebsocketConfig;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.service.impl.system.SystemMessageServiceImpl;

import java.util.Date;
import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Component
public class RocketMqMessageWrapperImpl implements MessageListenerConcurrently {
    @Autowired
    private SystemMessageServiceImpl systemMessageService;
    /**
     * This WebsocketConfig is created directly by the listener, and every online check goes
     * through this one instance.
     */
    private WebsocketConfig websocketConfig = new WebsocketConfig();

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgList, ConsumeConcurrentlyContext consumeConcurrentlyContext) {
        if (CollectionUtil.isEmpty(msgList)) {
            //接受消息为空，直接返回成功
            System.out.println("MQ接收消息为空，直接返回成功");
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        }

        // Only the first message in the list is processed.
        MessageExt messageExt = msgList.get(0);
        System.out.println("MQ接收到的消息为：" + messageExt.toString());
        try {
            String userId=messageExt.getProperty("userId");
            // userId comes from the message's "userId" property. An offline user gets no update
            // and no forwarding, yet the message is still reported as consumed.
            boolean isOnline=websocketConfig.isOnline(NumberUtil.parseLong(userId));
            if (isOnline){

                QueryWrapper<SystemMessage> systemMessageQueryWrapper=new QueryWrapper<>();
                // The stored record is matched by the broker-assigned message id from getMsgId.
                systemMessageQueryWrapper.lambda().eq(SystemMessage::getMessageId, messageExt.getMsgId());
                SystemMessage systemMessage=systemMessageService.getOne(systemMessageQueryWrapper );
                // State 1 marks the stored message as handled, so a redelivered message is not
                // sent twice. A missing record throws and the message is consumed again later.
                if (systemMessage.getState()!=1){
                    systemMessage.setState(1);
                    systemMessage.setEndTime(new Date());
                    systemMessageService.saveOrUpdate(systemMessage);
                    String topic = messageExt.getTopic();
                    // 获取消息的tag
                    String tags = messageExt.getTags();
                    // 获取消息体内容
                    String body = new String(messageExt.getBody(), "utf-8");

                    systemMessageService.sendRocketMqMessage(topic,userId,body);
                    System.out.println(String.format("MQ消息topic=%s, tags=%s, 消息内容=%s", topic, tags, body));
                }

            }
        } catch (Exception e) {
            // A failure rolls back the changes saved before it and asks the broker to deliver
            // the message again later.
            System.out.println(String.format("获取MQ消息内容异常%s", e.getMessage()));
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ConsumeConcurrentlyStatus.RECONSUME_LATER;
        }
        // 返回消费成功监听状态
        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
    }


}
