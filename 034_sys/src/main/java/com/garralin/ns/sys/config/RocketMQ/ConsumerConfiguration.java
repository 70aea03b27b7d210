/*
 * Builds the RocketMQ push consumer bean from the values in RocketMqConfig, but only when the
 * rocketmq.enabled property is true. It copies the group, name server, thread and batch settings
 * onto the consumer and attaches an ACL hook if both keys are set. It registers the injected
 * RocketMqMessageWrapperImpl as the listener, subscribes to each topic in the topics string, and
 * starts the consumer. When the flag is false, it returns a plain consumer that is neither
 * configured nor started, so the bean still exists.
 */
package com.garralin.ns.sys.config.RocketMQ;

import com.garralin.ns.sys.service.impl.RocketMqMessageWrapperImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.rocketmq.acl.common.AclClientRPCHook;
import org.apache.rocketmq.acl.common.SessionCredentials;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.rebalance.AllocateMessageQueueAveragely;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.apache.rocketmq.remoting.RPCHook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConsumerConfiguration {

	private final Logger logger = LoggerFactory.getLogger(ConsumerConfiguration.class);

	@Autowired
	private RocketMqConfig rocketMqConfig;

	@Autowired
	private RocketMqMessageWrapperImpl rocketMqMessageWrapperImpl;
	@Value("${rocketmq.enabled}")
	private boolean enabled;

	/**
	 * 创建默认消费集群
	 */
	@Bean
	public DefaultMQPushConsumer defaultConsumer() throws MQClientException {
		if (enabled){
			System.out.println("defaultConsumer 正在创建---------------------------------------");
			// The hook argument is null when either key is blank. AllocateMessageQueueAveragely
			// splits a topic's queues evenly among the running consumers of the same group.
			DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(rocketMqConfig.getConsumerGroup(), getAclRPCHook(), new AllocateMessageQueueAveragely());
			consumer.setNamesrvAddr(rocketMqConfig.getNameserverAddr());
			consumer.setConsumeThreadMin(rocketMqConfig.getConsumerThreadMin());
			consumer.setConsumeThreadMax(rocketMqConfig.getConsumerThreadMax());
			consumer.setConsumeMessageBatchMaxSize(rocketMqConfig.getConsumeMessageBatchMaxSize());
			/*
			 * 设置Consumer第一次启动是从队列头部开始消费还是队列尾部开始消费
			 * 如果非第一次启动，那么按照上次消费的位置继续消费
			 */
			consumer.registerMessageListener(rocketMqMessageWrapperImpl);
			consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
			// In CLUSTERING mode, each message goes to only one consumer of the group instead of
			// being broadcast to all of them.
			consumer.setMessageModel(MessageModel.CLUSTERING);
			try {
				// Entries are separated by ';' and each one is "topic~tagExpression" or just
				// "topic". For example, "orders~TagA||TagB;audit" subscribes orders with
				// TagA||TagB and audit with "*". An entry that splits into more than two parts
				// matches neither branch and is not subscribed.
				String[] topicArr = rocketMqConfig.getConsumerTopics().split(";");
				for (String tag : topicArr) {
					String[] tagArr = tag.split("~");
					if (tagArr.length == 2) {
						consumer.subscribe(tagArr[0], tagArr[1]);
					} else if (tagArr.length == 1) {
						consumer.subscribe(tagArr[0], "*");
					}
				}
				// Start only after the listener and all subscriptions are set. A failed subscribe
				// or start is logged with its cause and rethrown.
				consumer.start();
				System.out.println(String.format("consumer 创建成功 groupName=%s, topics=%s, namesrvAddr=%s",
						rocketMqConfig.getConsumerGroup(),
						rocketMqConfig.getConsumerTopics(),
						rocketMqConfig.getNameserverAddr()));
			} catch (MQClientException e) {
				logger.error("consumer 创建失败!", e);
				throw e;
			}
			return consumer;
		}
		// This consumer is returned unstarted, with no listener or subscriptions.
		return new DefaultMQPushConsumer();
	}

	/**
	 * The hook is built only when both access key and secret key are non-blank; otherwise null is
	 * passed to the client constructor.
	 */
	private RPCHook getAclRPCHook() {
		if (!StringUtils.isBlank(rocketMqConfig.getAccessKey())
				&& !StringUtils.isBlank(rocketMqConfig.getSecretKey())) {
			return new AclClientRPCHook(new SessionCredentials(
					rocketMqConfig.getAccessKey(), rocketMqConfig.getSecretKey()));
		}
		return null;
	}

}
