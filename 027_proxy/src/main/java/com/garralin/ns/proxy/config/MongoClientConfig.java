/*
 * Wraps one MongoDB collection as a byte-array cache keyed by string. At startup init derives the
 * database name from the URL path, opens a client and probes the collection with a count, and sets
 * available only if that succeeds. The get, has, save, remove and clear methods use the shared
 * collection field directly, so callers check available() first.
 */
package com.garralin.ns.proxy.config;

import cn.hutool.core.util.StrUtil;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Binary;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class MongoClientConfig {

    private final static Logger logger = LogManager.getLogger(MongoClientConfig.class);

    @Value("${mongo.url:}")
    private String url;

    @Value("${mongo.collection:}")
    private String mongoCollection;

    @Value("${mongo.enabled:true}")
    private Boolean enabled;

    public MongoCollection<Document> collection;

    private boolean available = false;

    @PostConstruct
    public void init() {
        // With mongo.enabled=false nothing is set up, so collection stays null and available stays
        // false.
        if (!enabled) return;
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(mongoCollection)) {
            MongoClient mongoClient = null;
            try {
                logger.info("已启用mongo缓存，正在初始化mongodb连接！");
                String db = getDb(url);
                ConnectionString connectionString = new ConnectionString(url);
                MongoClientSettings.Builder settingBuilder = MongoClientSettings.builder()
                        .applyConnectionString(connectionString);
                mongoClient = MongoClients.create(settingBuilder.build());
                MongoDatabase mongoDatabase = mongoClient.getDatabase(db);
                collection = mongoDatabase.getCollection(mongoCollection);
                // Creating the client and collection does not contact the server, so this count
                // forces a round trip; if it fails, the catch closes the client and available
                // stays false, though collection is already assigned.
                collection.countDocuments();
                available = true;
                logger.info("初始化mongodb连接完成！");
            } catch (Exception e) {
                logger.error("初始化mongodb异常：" + e.getMessage());
                if (mongoClient != null) {
                    mongoClient.close();
                }
            }
        }
    }

    public byte[] get(String key) {
        Document document = collection.find(new Document("key", key)).first();
        if (document == null) {
            return null;
        }
        // The payload is stored under data as BSON binary, which the driver returns as Binary on
        // read.
        return ((Binary) document.get("data")).getData();
    }

    public boolean has(String key) {
        return collection.find(new Document("key", key)).first() != null;
    }

    public void save(String key, byte[] data) {
        collection.insertOne(new Document("key", key).append("data", data));
    }

    public void remove(String key) {
        collection.deleteOne(new Document("key", key));
    }

    public void clearAll() {
        collection.drop();
    }

    public void clearByKey(String searchPattern) {
        boolean caseInsensitive = true;
        // The pattern is a case-insensitive regular expression matched anywhere in the key, so
        // "tile" also removes "TILE_1" and "a/tile"; add ^ to match only a prefix.
        Bson filter = Filters.regex("key", searchPattern, caseInsensitive ? "i" : "");
        collection.deleteMany(filter);
    }

    public boolean available(){
        return available;
    }

    private String getDb(String mongoUrl) {
        int index = mongoUrl.lastIndexOf("/");
        Assert.state(index > mongoUrl.indexOf("//") + 1, "连接参数有误 : 未指定数据库!");
        int index1 = mongoUrl.lastIndexOf("?");
        if (index1 > 0) {
            return StrUtil.sub(mongoUrl, index + 1, index1);
        }
        return mongoUrl.substring(index + 1);
    }
}
