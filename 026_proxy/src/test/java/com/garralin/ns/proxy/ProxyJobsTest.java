/*
 * Each test calls the running proxy through TestRestTemplate and checks either its reply or what
 * it leaves in the database, Redis or Elasticsearch. Tokens are inserted straight into
 * tb_proxy_authorize_token with a random gk, so the frequency counts and statistics of one test
 * never touch another's. The properties set Task_AccessSave_cron to fire every two seconds, well
 * inside the twenty-second window of waitFor. Proxy request paths mirror the upstream path in
 * LAYER, and the gk prefix decides how a request is handled.
 */
package com.garralin.ns.proxy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.proxy.entity.AccessStatistics;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.proxy.entity.TempStatistics;
import com.garralin.ns.proxy.mapper.AccessStatisticsMapper;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.mapper.TempStatisticsMapper;
import com.garralin.ns.proxy.service.AsyncService;
import com.garralin.ns.proxy.service.BlacklistService;
import com.garralin.ns.proxy.utils.Crontab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The proxy's jobs over HTTP against its real context, local PostgreSQL/Redis/Elasticsearch and the
 * upstream map-service stand-in (stubs StubServers, /upstream).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "scheduled.Task_AccessSave_cron=*/2 * * * * ?")
class ProxyJobsTest {

    /**
     * Path on the upstream server; requests to the proxy use the same path, and the url fields of
     * tokens put the upstream address in front of it.
     */
    private static final String LAYER = "/upstream/arcgis/rest/services/demo/MapServer";

    @Value("${upstream.url:http://127.0.0.1:18090}")
    private String upstream;
    @Value("${es.index}")
    private String esIndex;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private AuthorizeTokenMapper authorizeTokenMapper;
    @Autowired
    private TempStatisticsMapper tempStatisticsMapper;
    @Autowired
    private AccessStatisticsMapper accessStatisticsMapper;
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private RestHighLevelClient esClient;
    @Autowired
    private AsyncService asyncService;
    @Autowired
    private Crontab crontab;
    @Autowired
    private BlacklistService blacklistService;

    private String token() {
        return token(null);
    }

    /**
     * Inserts an active token row (status 0) and returns its gk, which is tk followed by the 32
     * hex digits of a fresh UUID. Its url points at tile 3/2/1 and its relativeUrl at LAYER.
     */
    private String token(String ipScope) {
        String gk = "tk" + UUID.randomUUID().toString().replace("-", "");
        AuthorizeToken token = new AuthorizeToken();
        token.setToken(gk);
        token.setAuthorizerId("u1");
        token.setAuthorizerName("user1");
        token.setAuthorizerType(1);
        token.setResourceId("r1");
        token.setResourceType(2);
        token.setParams("{\"sourceName\":\"demo\"}");
        token.setStatus(0);
        token.setUrl(upstream + LAYER + "/tile/3/2/1");
        token.setRelativeUrl(LAYER);
        token.setIpScope(ipScope);
        authorizeTokenMapper.insert(token);
        return gk;
    }

    /**
     * Reads the body as bytes so that PNG data arrives intact; tests that expect an error turn it
     * back into a String. A Referer is sent only when one is given.
     */
    private ResponseEntity<byte[]> get(String path, String referer) {
        HttpHeaders headers = new HttpHeaders();
        if (referer != null) {
            headers.set("Referer", referer);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
    }

    /**
     * Polls every 500 ms for at most 40 rounds, about 20 seconds, then checks once more and
     * returns that result instead of throwing. A condition that turns true on its third check
     * returns after two sleeps, about one second.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        return condition.getAsBoolean();
    }

    @Test
    void proxyForwardsVerifiedTokenToUpstream() {
        ResponseEntity<byte[]> tile = get(LAYER + "/tile/3/2/1?gk=" + token(), null);
        assertThat(tile.getHeaders().getContentType().toString()).isEqualTo("image/png");
        // The body must start with the PNG signature bytes 0x89 P N G.
        assertThat(tile.getBody()).startsWith(0x89, 'P', 'N', 'G');
    }

    @Test
    void tokenIpScopeAdmitsClientsInsideANetworkOrPrefix() {
        // One scope is a CIDR network and the other a leading address prefix; TestRestTemplate
        // calls from the loopback address, which lies inside both.
        for (String scope : new String[]{"127.0.0.0/8", "127.0"}) {
            ResponseEntity<byte[]> tile = get(LAYER + "/tile/3/2/1?gk=" + token(scope), null);
            assertThat(tile.getHeaders().getContentType().toString()).as(scope).isEqualTo("image/png");
        }
    }

    @Test
    void frequencyLimitCountsRepeatedRequests() {
        String gk = token();
        // The limit is set after the insert, on the row found by its gk, as JSON for two requests
        // per minute.
        authorizeTokenMapper.update(null, Wrappers.<AuthorizeToken>lambdaUpdate()
                .set(AuthorizeToken::getFrequency, "[{\"type\":\"MINUTES\",\"value\":2}]").eq(AuthorizeToken::getToken, gk));
        String tilePath = LAYER + "/tile/3/2/1?gk=" + gk;
        for (int i = 0; i < 2; i++) {
            assertThat(get(tilePath, null).getHeaders().getContentType().toString()).isEqualTo("image/png");
        }
        // the same tile a third time within the minute is over the limit of two
        assertThat(new String(get(tilePath, null).getBody())).contains("您的访问已被限制");
    }

    @Test
    void frequencyRulesEachKeepTheirOwnCount() {
        String gk = token();
        authorizeTokenMapper.update(null, Wrappers.<AuthorizeToken>lambdaUpdate()
                .set(AuthorizeToken::getFrequency, "[{\"type\":\"MINUTES\",\"value\":2},{\"type\":\"DAY\",\"value\":100}]").eq(AuthorizeToken::getToken, gk));
        // two a minute and a hundred a day: the second tile is within both
        for (int i = 0; i < 2; i++) {
            assertThat(get(LAYER + "/tile/3/2/1?gk=" + gk, null).getHeaders().getContentType().toString()).isEqualTo("image/png");
        }
    }

    @Test
    void badTokenIsRefused() {
        // An unknown gk is answered with text that names that gk instead of with a tile.
        String body = rest.getForObject(LAYER + "/tile/3/2/1?gk=nope", String.class);
        assertThat(body).contains("不存在token为【nope】的授权用户");
    }

    @Test
    void proxyModelChecksRefererAndForwards() {
        // A gk that starts with PT is resolved from the Redis key proxyModel:<gk> instead of from
        // the token table.
        String gk = "PT" + UUID.randomUUID();
        Map<String, Object> model = new HashMap<>();
        model.put("url", upstream + LAYER);
        model.put("referer", "http://localhost:3000");
        model.put("type", 4);
        model.put("userId", "u1");
        // Stored with a five-minute expiry; the JSON serializer from RedisConfig keeps the map's
        // value types for the proxy's read.
        redisTemplate.boundValueOps("proxyModel:" + gk).set(model, 5, TimeUnit.MINUTES);

        // A Referer under the stored referer origin is served, while one from another host is
        // refused below.
        ResponseEntity<byte[]> tile = get(LAYER + "/tile/2/2/2?gk=" + gk, "http://localhost:3000/app");
        assertThat(tile.getHeaders().getContentType().toString()).isEqualTo("image/png");
        String refused = new String(get(LAYER + "/tile/2/2/2?gk=" + gk, "http://elsewhere/app").getBody());
        assertThat(refused).contains("不具备访问权限");
    }

    @Test
    void temporaryProxyUrlsServeUpstream() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("params", "{\"url\":\"" + upstream + LAYER + "\",\"type\":10}");
        String shown = rest.postForObject("/getProxy", form, JSONObject.class).getString("data");
        // getProxy returns a full proxy address in data, containing LAYER and a query; cutting
        // from LAYER onward gives a path that TestRestTemplate sends to its own port, so the extra
        // parameter is joined with &.
        String capabilities = rest.getForObject(shown.substring(shown.indexOf(LAYER)) + "&request=GetCapabilities", String.class);
        assertThat(capabilities).contains("<Identifier>demo</Identifier>");

        MultiValueMap<String, String> hide = new LinkedMultiValueMap<>();
        hide.add("url", upstream + LAYER);
        hide.add("type", "11");
        // getTempProxy with type 11 answers with a /temporaryProxy address whose gk starts with
        // TH-.
        String hidden = rest.postForObject("/getTempProxy", hide, JSONObject.class).getString("data");
        assertThat(hidden).contains("/temporaryProxy?gk=TH-");
        // Takes everything after gk=: for ...?gk=TH-abc the index of gk= plus 3 lands on T, which
        // gives TH-abc for the tile path.
        String tilePath = LAYER + "/tile/1/1/1?gk=" + hidden.substring(hidden.indexOf("gk=") + 3);
        ResponseEntity<byte[]> tile = get(tilePath, null);
        assertThat(tile.getHeaders().getContentType().toString()).isEqualTo("image/png");
        // a bare flag in the query is passed on, not a reason to lose the tile
        assertThat(get(tilePath + "&mask", null).getHeaders().getContentType().toString()).isEqualTo("image/png");
    }

    @Test
    void interceptorRoutesByGkPrefix() {
        // The path is arbitrary, and each answer follows from the gk prefix alone: TP- gives an
        // invalid-address message, PT an expired temporary-access message, and any other prefix
        // the unknown-token message.
        assertThat(rest.getForObject("/any/path?gk=TP-none", String.class)).contains("当前地址已失效");
        assertThat(rest.getForObject("/any/path?gk=PTnone", String.class)).contains("临时访问已过期");
        assertThat(rest.getForObject("/any/path?gk=zznone", String.class)).contains("不存在token为【zznone】");
    }

    @Test
    void blacklistAndRouteCacheAnswerTheMainServer() {
        MultiValueMap<String, Object> add = new LinkedMultiValueMap<>();
        add.add("ip", "10.9.8.7");
        add.add("expireSeconds", 600);
        add.add("reason", "test");
        add.add("isAddDB", false);
        assertThat(rest.postForObject("/api/blacklist/add", add, JSONObject.class).getBoolean("success")).isTrue();
        // Checking through BlacklistService shows that the HTTP add reached the store the service
        // reads.
        assertThat(blacklistService.isInBlacklist("10.9.8.7")).isTrue();
        MultiValueMap<String, Object> remove = new LinkedMultiValueMap<>();
        remove.add("ip", "10.9.8.7");
        remove.add("isRemoveDB", false);
        assertThat(rest.postForObject("/api/blacklist/remove", remove, JSONObject.class).getBoolean("success")).isTrue();
        assertThat(blacklistService.isInBlacklist("10.9.8.7")).isFalse();
        // a short block leaves a longer one in force: the shared IP set outlives the longer block
        add.set("expireSeconds", 86400);
        assertThat(rest.postForObject("/api/blacklist/add", add, JSONObject.class).getBoolean("success")).isTrue();
        // Copies the add form so that reason and isAddDB carry over; only ip and the 60-second
        // expiry change.
        MultiValueMap<String, Object> shortAdd = new LinkedMultiValueMap<>(add);
        shortAdd.set("ip", "10.9.8.6");
        shortAdd.set("expireSeconds", 60);
        assertThat(rest.postForObject("/api/blacklist/add", shortAdd, JSONObject.class).getBoolean("success")).isTrue();
        // getExpire gives the seconds left, or -1 when there is no expiry; a value above 86000
        // allows for elapsed time and still shows that the 60-second add did not shorten the set's
        // expiry.
        long ttl = redisTemplate.getExpire("blacklist:ips");
        assertThat(ttl == -1L || ttl > 86000L).as("TTL of the IP set: " + ttl).isTrue();
        // Removes both IPs so that the shared set no longer holds them for later runs.
        rest.postForObject("/api/blacklist/remove", remove, JSONObject.class);
        remove.set("ip", "10.9.8.6");
        rest.postForObject("/api/blacklist/remove", remove, JSONObject.class);
        MultiValueMap<String, Object> cache = new LinkedMultiValueMap<>();
        // Asks the proxy to clear cached routes for a fresh token and expects success.
        cache.add("token", token());
        assertThat(rest.postForObject("/clearRouteCache", cache, JSONObject.class).getBoolean("success")).isTrue();
    }

    @Test
    void accessStatisticsAreDrainedToDatabaseAndElasticsearch() throws Exception {
        // Asserts that the service bean is a Spring AOP proxy; calls on a bare instance would skip
        // any advice the proxy applies.
        assertThat(AopUtils.isAopProxy(asyncService)).isTrue();
        String gk = token();
        get(LAYER + "/tile/3/2/1?gk=" + gk, null);

        // The row may appear only after the response, so the test polls until one for this gk
        // exists.
        assertThat(waitFor(() -> !tempStatisticsMapper.selectList(Wrappers.<TempStatistics>lambdaQuery()
                .eq(TempStatistics::getToken, gk)).isEmpty())).isTrue();
        // A term query on gk.keyword matches the exact gk; the count must be exactly 1 because
        // this gk made a single request.
        CountRequest count = new CountRequest(esIndex).query(QueryBuilders.termQuery("gk.keyword", gk));
        assertThat(waitFor(() -> {
            try {
                // Refreshing before each count makes recent writes searchable; any exception, such
                // as a missing index, counts as not ready yet and polling continues.
                esClient.indices().refresh(new org.elasticsearch.action.admin.indices.refresh.RefreshRequest(esIndex), RequestOptions.DEFAULT);
                return esClient.count(count, RequestOptions.DEFAULT).getCount() == 1;
            } catch (Exception e) {
                return false;
            }
        })).isTrue();
        // the access log is stamped with the real time (the proxy runs in GMT+8 whatever the machine's zone)
        SearchRequest search = new SearchRequest(esIndex).source(new SearchSourceBuilder().query(count.query()));
        // accessTime is read from the first hit's source as a number of epoch milliseconds and
        // must lie within a minute of now.
        Object accessTime = esClient.search(search, RequestOptions.DEFAULT).getHits().getAt(0).getSourceAsMap().get("accessTime");
        assertThat(((Number) accessTime).longValue()).isCloseTo(System.currentTimeMillis(), within(60_000L));
        // the index has the proxy's mapping (es/proxy_log.json) from before its first write: accessTime is a date, as the main server's hourly chart reads it
        String mapping = esClient.indices().getMapping(new GetMappingsRequest().indices(esIndex), RequestOptions.DEFAULT).mappings().get(esIndex).source().string();
        // The mapping for accessTime must be exactly type date with format epoch_millis, with no
        // other keys.
        assertThat(JSONObject.parseObject(mapping).getJSONObject("properties").getJSONObject("accessTime")).isEqualTo(Map.of("type", "date", "format", "epoch_millis"));

        // Runs the daily job directly instead of waiting for its schedule; afterwards the gk has
        // one row with precision 0 and one with precision 2, each counting the single request.
        crontab.saveOfDay();
        List<AccessStatistics> rows = accessStatisticsMapper.selectList(Wrappers.<AccessStatistics>lambdaQuery()
                .eq(AccessStatistics::getToken, gk));
        assertThat(rows).extracting(AccessStatistics::getPrecision).containsExactlyInAnyOrder(0, 2);
        assertThat(rows).allMatch(r -> r.getAccessCount() == 1L);
    }
}
