package com.garralin.ns.onemap;

import com.garralin.ns.api.NsApiApplication;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = NsApiApplication.class)
class CatalogJobsTest {

    @Test
    void starts() {
    }
}
