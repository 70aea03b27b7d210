/*
 * Builds the RocketMQ producer bean from the values in RocketMqConfig, but only when the
 * rocketmq.enabled property is true. It attaches an ACL hook if both keys are set, copies the name
 * server, message size, timeout and retry settings, and starts the producer once at bean creation.
 * When the flag is false, it returns an unstarted producer with default settings.
 */
package com.garralin.ns.sys.config.RocketMQ;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.acl.common.AclClientRPCHook;
import org.apache.rocketmq.acl.common.SessionCredentials;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.remoting.RPCHook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProducerConfiguration {

	private final static String SUCCESS = "success";
	private final Logger logger = LoggerFactory.getLogger(ProducerConfiguration.class);

	@Autowired
	private RocketMqConfig rocketMqConfig;
	@Value("${rocketmq.enabled}")
	private boolean enabled;
	/**
	 * 创建默认消息生产者
	 */
	@Bean
	public DefaultMQProducer defaultProducer() throws MQClientException {
		if (enabled){
			System.out.println("defaultProducer 正在创建---------------------------------------");
			DefaultMQProducer producer = new DefaultMQProducer(rocketMqConfig.getProducerGroup(), getAclRPCHook());
			// This system property tells the RocketMQ client not to load its own logging
			// configuration.
			System.setProperty("rocketmq.client.log.loadconfig", "false");
			producer.setNamesrvAddr(rocketMqConfig.getNameserverAddr());
			   /*
        如果非空-false是在同一“VIP通道”发送的消息，否则为true
        在同一个vip通道上发送消息,服务器的端口将减少2，VIP与普通是备用的.
        对于VIP，正在使用的端口比正常端口少2,这是换一种方式禁用VIP通道 */
			producer.setVipChannelEnabled(false);
			/*
        这是最大允许发送消息的内容.经过压缩，实际限制是'允许的最大消息主体大小-允许的最大消息标志大小
        例如:如果messagemaxsize 1024 1024，设置4096次将抛出RemotingCommandException
        而且，MessageBatch的总大小应小于messageMaxSize 1024 * 1024 */
			producer.setMaxMessageSize(rocketMqConfig.getProducerMaxMessageSize());
			// The send timeout is taken from config and is in milliseconds.
			producer.setSendMsgTimeout(rocketMqConfig.getProducerSendMsgTimeOut());
			// The configured retry count is applied only to asynchronous sends, so synchronous
			// sends keep the client's default retry count.
			producer.setRetryTimesWhenSendAsyncFailed(rocketMqConfig.getProducerRetryTimesWhenSendFailed());
			/*
        Producer对象在使用之前必须要调用start初始化，初始化一次即可
        注意：切记不可以在每次发送消息时，都调用start方法*/
			producer.start();
			System.out.println("rocketmq producer server 开启成功----------------------------------");
			return producer;
		}
		// This producer is never started, so any send through it would fail.
		return new DefaultMQProducer();
	}

	/**
	 * The hook is built only when both access key and secret key are non-blank; otherwise the
	 * producer runs with a null hook.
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
