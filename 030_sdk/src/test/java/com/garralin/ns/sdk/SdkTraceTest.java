/*
 * Saves one encrypt record, posts its ciphertext to the trace endpoint and expects exactly that
 * record back, then posts an empty body and expects no records.
 */
package com.garralin.ns.sdk;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.sdk.controller.SdkController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** /api/sdk/trace finds the encrypt tool's records by ciphertext, behind the licence check on the main server's beans. */
@SpringBootTest(classes = NsApiApplication.class)
class SdkTraceTest {

    @Autowired
    SdkController sdkController;
    @Autowired
    BizEncryptRecordsService bizEncryptRecordsService;

    @Test
    void traceFindsTheEncryptionOfACiphertext() throws Exception {
        // nanoTime keeps the ciphertext unique; saved rows persist, so a fixed value could match
        // rows from earlier runs and make length() exceed 1.
        String cipher = "POINT (" + System.nanoTime() + " 1)";
        BizEncryptRecords record = new BizEncryptRecords();
        record.setOldwkt("POINT (0 1)");
        record.setNewwkt(cipher);
        record.setTasktype("encrypt");
        // The assertion below reads record.getId(), so save must leave the generated id on this
        // object.
        bizEncryptRecordsService.save(record);

        // standaloneSetup serves only this controller instance; no servlet filters are registered
        // on the MockMvc.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(sdkController).build();
        // The body is built by concatenation; the ciphertext holds spaces and parentheses but no
        // quotes, so the JSON stays valid.
        mvc.perform(post("/api/sdk/trace").contentType(MediaType.APPLICATION_JSON).content("{\"cipherText\":\"" + cipher + "\"}"))
                .andExpect(jsonPath("$.records.length()").value(1))
                .andExpect(jsonPath("$.records[0].id").value(record.getId()));
        // 既无溯源 ID 也无密文：不返回任何记录
        mvc.perform(post("/api/sdk/trace").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.records.length()").value(0));
    }
}
