/*
 * Neo4j 3.5 launcher (not a stand-in): starts one real embedded Neo4j 3.5 (org.neo4j:neo4j) with its Bolt connector on localhost.
 * Start: java --add-opens java.base/java.nio=ALL-UNNAMED (and sun.nio.ch, java.lang, jdk.internal.misc) -cp <stubs classpath> com.garralin.stubs.neo4j.Neo4jNode [dataDir] [boltPort]   (default /tmp/ns-neo4j, 7687)
 */
package com.garralin.stubs.neo4j;

import java.io.File;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;

public final class Neo4jNode {

    private Neo4jNode() {
    }

    public static GraphDatabaseService start(String dataDir, int boltPort) {
        return new GraphDatabaseFactory().newEmbeddedDatabaseBuilder(new File(dataDir))
                .setConfig("dbms.connector.bolt.enabled", "true")
                .setConfig("dbms.connector.bolt.listen_address", "127.0.0.1:" + boltPort)
                .setConfig("dbms.connector.bolt.tls_level", "OPTIONAL")
                .newGraphDatabase();
    }

    public static void main(String[] args) throws InterruptedException {
        String dir = args.length > 0 ? args[0] : "/tmp/ns-neo4j";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 7687;
        GraphDatabaseService db = start(dir, port);
        Runtime.getRuntime().addShutdownHook(new Thread(db::shutdown));
        System.out.println("neo4j bolt listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
