/*
 * RocketMQ 4.9 launcher: starts a real name server and one broker (org.apache.rocketmq namesrv + broker) in this JVM.
 * Start: java -cp <stubs classpath> com.garralin.stubs.rocketmq.RocketMqBroker [storeDir] [namesrvPort] [brokerPort]
 *        (default /tmp/ns-rocketmq, 9876, 10911); topics are created on first send.
 */
package com.garralin.stubs.rocketmq;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

import java.io.File;

public final class RocketMqBroker {

    private RocketMqBroker() {
    }

    /** Starts the name server and the broker; the returned hook shuts both down. */
    public static Runnable start(String dir, int namesrvPort, int brokerPort) throws Exception {
        // As the stock start scripts do: without it the name server reads the broker's topics in the oldest format.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setRocketmqHome(dir);
        namesrvConfig.setKvConfigPath(new File(dir, "namesrv/kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(dir, "namesrv/namesrv.properties").getPath());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        if (!namesrv.initialize()) {
            throw new IllegalStateException("name server did not initialize");
        }
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setRocketmqHome(dir);
        brokerConfig.setBrokerName("ns-broker");
        // The broker tells the name server it is at this fixed loopback address, not the local
        // address RocketMQ looks up by default, so the routes the name server hands out lead only
        // to clients on this same host.
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr("127.0.0.1:" + namesrvPort);
        brokerConfig.setAutoCreateTopicEnable(true);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(brokerPort);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(new File(dir, "store").getPath());
        storeConfig.setStorePathCommitLog(new File(dir, "store/commitlog").getPath());
        // Each commit-log file is created and memory-mapped at 64 MiB, where MessageStoreConfig's
        // own default is 1 GiB, so the store on disk grows in much smaller files.
        storeConfig.setMappedFileSizeCommitLog(64 * 1024 * 1024);
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        if (!broker.initialize()) {
            namesrv.shutdown();
            throw new IllegalStateException("broker did not initialize");
        }
        broker.start();
        return () -> {
            broker.shutdown();
            namesrv.shutdown();
        };
    }

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "/tmp/ns-rocketmq";
        int namesrvPort = args.length > 1 ? Integer.parseInt(args[1]) : 9876;
        int brokerPort = args.length > 2 ? Integer.parseInt(args[2]) : 10911;
        Runtime.getRuntime().addShutdownHook(new Thread(start(dir, namesrvPort, brokerPort)));
        System.out.println("rocketmq name server on 127.0.0.1:" + namesrvPort + ", broker on " + brokerPort);
        Thread.currentThread().join();
    }
}
