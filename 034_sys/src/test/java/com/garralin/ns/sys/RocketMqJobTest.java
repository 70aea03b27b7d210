/*
 * Runs the system-message flow end to end, with the application started and RocketMQ enabled. It
 * makes sure a name server answers on port 9876 and registers a mocked websocket session for user
 * 42. It then saves an unread SystemMessage row keyed by the message's unique id and sends the
 * message through the project's producer. It expects the body to reach the session, and the row to
 * reach state 1 with an end time.
 */
package com.garralin.ns.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sys.config.RocketMQ.RocketMqConfig;
import com.garralin.ns.sys.config.WebsocketConfig;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.service.impl.system.SystemMessageServiceImpl;
import com.garralin.stubs.rocketmq.RocketMqBroker;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageClientIDSetter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 系统消息：项目的生产者发送，消费者（RocketMqMessageWrapperImpl）收到后置为已处理并推送给在线用户
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "rocketmq.enabled=true")
class RocketMqJobTest {

    @Autowired
    private DefaultMQProducer defaultMQProducer;

    @Autowired
    private RocketMqConfig rocketMqConfig;

    @Autowired
    private SystemMessageServiceImpl systemMessageService;

    @BeforeAll
    static void broker() throws Exception {
        // A successful connection means something already listens on 9876, and it is reused.
        // try-with-resources closes the probe socket at once.
        try (Socket ignored = new Socket("localhost", 9876)) {
            return;
        } catch (Exception notRunning) {
            // Otherwise the test starts its own broker, with data under target/rocketmq-test, the
            // name server on 9876 and the broker on 10911.
            RocketMqBroker.start("target/rocketmq-test", 9876, 10911);
        }
    }

    @Test
    void producerSendsConsumerDeliversToOnlineUser() throws Exception {
        RemoteEndpoint.Basic remote = mock(RemoteEndpoint.Basic.class);
        Session session = mock(Session.class);
        when(session.isOpen()).thenReturn(true);
        when(session.getBasicRemote()).thenReturn(remote);
        // The mock session reports open and hands out the mock remote, so a push to user 42 ends
        // in remote.sendText, which verify watches.
        WebsocketConfig.online(42L, session);

        // nanoTime makes the body unique per run, so verify cannot match text from an earlier
        // message.
        String body = "system message " + System.nanoTime();
        Message message = new Message(rocketMqConfig.getProducerTopic(), body.getBytes(StandardCharsets.UTF_8));
        message.putUserProperty("userId", "42");
        // The unique id is set before sending and copied into the row, so the row and the
        // delivered message carry the same id.
        MessageClientIDSetter.setUniqID(message);
        SystemMessage systemMessage = new SystemMessage();
        systemMessage.setMessageId(MessageClientIDSetter.getUniqID(message));
        systemMessage.setTopic(message.getTopic());
        systemMessage.setUserId("42");
        // State 0 is unread, and the consumer is expected to change it to 1.
        systemMessage.setState(0);
        systemMessage.setCreateTime(new Date());
        // The row is saved before sending, so it already exists when the consumer receives the
        // message.
        systemMessageService.save(systemMessage);

        assertEquals(SendStatus.SEND_OK, defaultMQProducer.send(message).getSendStatus());
        // Waits up to 90 seconds for the push, which leaves time for the consumer to start.
        verify(remote, timeout(90000)).sendText(body);
        SystemMessage handled = systemMessageService.getById(systemMessage.getId());
        // the consumer's transaction commits after the push
        for (int i = 0; i < 50 && handled.getState() != 1; i++) {
            // After the push, the row is polled up to 50 times at 100 ms, about 5 seconds more,
            // until its state is 1.
            Thread.sleep(100);
            handled = systemMessageService.getById(systemMessage.getId());
        }
        assertEquals(1, handled.getState());
        assertNotNull(handled.getEndTime());
        // Removes user 42's session again after the checks pass.
        WebsocketConfig.offline(42L);
    }
}
