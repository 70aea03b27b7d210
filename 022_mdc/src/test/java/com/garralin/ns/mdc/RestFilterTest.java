/*
 * Calls the filter's URL check directly. Signed URLs for two seeded apps must each pass, and a URL
 * for one app key signed with the other app's secret must fail with a signature error. Each
 * timestamp is taken at the moment the URL is built.
 */
package com.garralin.ns.mdc;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.mdc.filter.RestFilter;
import com.garralin.ns.mdc.utils.EncryptUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** 数据中心接口的签名校验：appkey、时间戳、签名 */
@SpringBootTest(classes = NsApiApplication.class)
class RestFilterTest {

    @Autowired
    RestFilter restFilter;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void checkUrl() {
        // Both app keys are deleted before the insert, so reruns do not leave duplicate rows.
        jdbcTemplate.update("delete from tb_mdc_application where f_appkey in ('k-test1','k-test2')");
        jdbcTemplate.update("insert into tb_mdc_application(f_id, f_appkey, f_appsecret, f_status) values ('a1','k-test1','s1',1),('a2','k-test2','s2',1)");
        for (String[] app : new String[][]{{"k-test1", "s1"}, {"k-test2", "s2"}}) {
            String url = "https://www.example.com/dataCenter/t1/query?appkey=" + app[0] + "&timestamp=" + System.currentTimeMillis();
            // The sign parameter is appended after signing, so the signature covers the URL
            // without it.
            assertDoesNotThrow(() -> restFilter.checkUrl(url + "&sign=" + EncryptUtil.buildSign(url, app[1])));
        }
        // 用别的应用的密钥签名：签名错误
        String url = "https://www.example.com/dataCenter/t1/query?appkey=k-test1&timestamp=" + System.currentTimeMillis();
        // The app key is k-test1 but the secret is s2; the key and secret do not match.
        Exception e = assertThrows(Exception.class, () -> restFilter.checkUrl(url + "&sign=" + EncryptUtil.buildSign(url, "s2")));
        assertTrue(e.getMessage().startsWith("签名验证错误"));
    }
}
