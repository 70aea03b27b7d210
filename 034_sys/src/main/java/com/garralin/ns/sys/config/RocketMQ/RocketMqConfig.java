/*
 * Holds the RocketMQ client settings injected from properties under the rocketMq prefix. Lombok
 * generates the getters that both configuration classes read. The on/off flag is read separately
 * from the lowercase key rocketmq.enabled.
 */
package com.garralin.ns.sys.config.RocketMQ;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class RocketMqConfig {

	/**
	 * The credentials are used only when both this key and the secret key are non-blank.
	 */
	@Value("${rocketMq.accessKey}")
	private String accessKey;

	@Value("${rocketMq.secretKey}")
	private String secretKey;

	@Value("${rocketMq.nameserverAddr}")
	private String nameserverAddr;

	@Value("${rocketMq.producer.groupName}")
	private String producerGroup;

	@Value("${rocketMq.producer.topic}")
	private String producerTopic;

	@Value("${rocketMq.producer.maxMessageSize}")
	private Integer producerMaxMessageSize;

	@Value("${rocketMq.producer.sendMsgTimeOut}")
	private Integer producerSendMsgTimeOut;

	@Value("${rocketMq.producer.retryTimesWhenSendFailed}")
	private Integer producerRetryTimesWhenSendFailed;

	@Value("${rocketMq.consumer.groupName}")
	private String consumerGroup;

	/**
	 * This setting is a ';'-separated list of "topic" or "topic~tagExpression" entries.
	 */
	@Value("${rocketMq.consumer.topics}")
	private String consumerTopics;

	/**
	 * The Integer settings are unboxed when they are passed to the client setters.
	 */
	@Value("${rocketMq.consumer.consumerThreadMin}")
	private Integer consumerThreadMin;

	@Value("${rocketMq.consumer.consumerThreadMax}")
	private Integer consumerThreadMax;

	@Value("${rocketMq.consumer.consumeMessageBatchMaxSize}")
	private Integer consumeMessageBatchMaxSize;
}
