package com.garralin.ns.zyfx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.zyfx.controller.DataDeliveryCheckController;
import com.garralin.ns.zyfx.controller.DataDeliveryController;
import com.garralin.ns.zyfx.controller.FileUploadController;
import com.garralin.ns.zyfx.controller.ZyfxCatalogController;
import com.garralin.ns.zyfx.controller.ZyfxCatalogSchemeController;
import com.garralin.ns.zyfx.controller.ZyfxToolCenterGroupController;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 资源发现：目录方案与目录树（新增、同级重名被拒、层级），授权校验之后在主服务的 bean 上。 */
@SpringBootTest(classes = NsApiApplication.class)
class ZyfxJobsTest {

    @Autowired
    ZyfxCatalogSchemeController schemeController;
    @Autowired
    ZyfxCatalogController catalogController;
    @Autowired
    ZyfxCatalogSchemeService schemeService;
    @Autowired
    DataDeliveryController deliveryController;
    @Autowired
    DataDeliveryCheckController deliveryCheckController;
    @Autowired
    FileUploadController fileUploadController;
    @Autowired
    ZyfxToolCenterGroupController toolCenterGroupController;
    @Autowired
    TestLogin testLogin;

    @Test
    void dataDeliveryWithItemsPagedAndCheckRefusedToNonChecker() throws Exception {
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        String number = "HJ" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(deliveryController, deliveryCheckController).build();
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("dataName", "无编号"))
                .andExpect(jsonPath("$.message").value("分发单编号格式错误或者不存在"));
        String items = "[{\"quantity\":1,\"quantityUnit\":\"GB\"},{\"quantity\":512,\"quantityUnit\":\"MB\"}]";
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("number", number)
                        .param("type", "2").param("dataName", "林地").param("dataDeliveryItemsStr", items))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));
        String id = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/dataDelivery/searchPage.json").header("access_token", token).param("number", number))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].dataSize").value(1.5))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        mvc.perform(post("/dataDelivery/check/simpleCheck").header("access_token", token).param("id", id).param("checkstatus", "2"))
                .andExpect(jsonPath("$.message").value("当前用户无审批权限"));

        // 汇交清单 xlsx：模板表头之下每条数据一行
        byte[] xlsx = mvc.perform(get("/dataDelivery/excelExport").header("access_token", token).param("number", number))
                .andReturn().getResponse().getContentAsByteArray();
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx))) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
            assertThat(sheet.getRow(2).getCell(25).getStringCellValue()).isEqualTo("推算单位");
            assertThat(sheet.getRow(3).getCell(1).getStringCellValue()).isEqualTo(number);
            assertThat(java.util.List.of(sheet.getRow(3).getCell(25).getStringCellValue(), sheet.getRow(4).getCell(25).getStringCellValue()))
                    .containsExactlyInAnyOrder("GB", "MB");
            assertThat(sheet.getRow(5)).isNull();
        }
        // 汇交凭证：模板填入本条汇交的编号与数据，转成 PDF 存入文件服务
        mvc.perform(get("/dataDelivery/generateDeliveryCertificate").header("access_token", token).param("id", id))
                .andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.containsString(".pdf")));
    }

    @Test
    void catalogSchemeAndTreeWithLevels() throws Exception {
        MockMvc schemes = MockMvcBuilders.standaloneSetup(schemeController).build();
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        String key = "k" + System.nanoTime();
        schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key).param("key", key).param("name", "方案" + key))
                .andExpect(jsonPath("$.status").value("OK"));
        schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key + "b").param("key", key).param("name", "另一" + key))
                .andExpect(jsonPath("$.message").value("关键字不能重复"));
        ZyfxCatalogScheme scheme = schemeService.getById(key);

        catalogs.perform(multipart("/zyfx/catalog/save").param("id", key + "r").param("name", "根" + key).param("grouptype", "1").param("schemeid", scheme.getId()))
                .andExpect(jsonPath("$.status").value("OK"));
        for (String name : new String[]{"子一", "子二"}) {
            catalogs.perform(multipart("/zyfx/catalog/save").param("pid", key + "r").param("name", name).param("grouptype", "1").param("schemeid", key))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        catalogs.perform(multipart("/zyfx/catalog/save").param("pid", key + "r").param("name", "子一").param("grouptype", "1").param("schemeid", key))
                .andExpect(jsonPath("$.message").value("同一级别下节点名称不能重复"));
        catalogs.perform(get("/zyfx/catalog/listTree").param("groupType", "1").param("schemeId", key))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].children.length()").value(2))
                .andExpect(jsonPath("$.rows[0].children[1].level").value(2));
    }

    @Test
    void chunkedUploadIsMergedInChunkOrder() throws Exception {
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        String md5 = "m" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(fileUploadController).build();
        String[] parts = {"world", "hello "};
        for (int i : new int[]{1, 0}) {
            mvc.perform(multipart("/fileupload/upLoadFileByChunk").file(new MockMultipartFile("chunk", parts[i].getBytes())).header("access_token", token)
                            .param("filename", "a.txt").param("originalFileName", md5 + ".txt").param("md5", md5).param("chunkIndex", String.valueOf(1 - i))
                            .param("chunkCount", "2").param("chunkSize", "6").param("fileSize", "11").param("isParallel", "true"))
                    .andExpect(jsonPath("$.message").value("分片上传成功"));
        }
        String path = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/fileupload/upLoadFileCompleteWithMerge")
                        .param("filename", "a.txt").param("originalFileName", md5 + ".txt").param("md5", md5))
                .andExpect(jsonPath("$.message").value("数据上传成功"))
                .andReturn().getResponse().getContentAsString(), "$.data.absolutePath");
        assertThat(Files.readString(Paths.get(path))).isEqualTo("hello world");
    }

    @Test
    void toolCenterGroupsMovedToFirstShiftTheOthers() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(toolCenterGroupController).build();
        String scheme = "s" + System.nanoTime();
        mvc.perform(post("/zyfx/toolcenter/group/save").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme + "\"}"))
                .andExpect(jsonPath("$.message").value("分组名称不能为空"));
        for (int i = 1; i <= 3; i++) {
            mvc.perform(post("/zyfx/toolcenter/group/save").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"name\":\"组" + i + "\",\"schemeId\":\"" + scheme + "\",\"sort\":" + i + "}"))
                    .andExpect(jsonPath("$.data").value("保存成功"));
        }
        String third = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/zyfx/toolcenter/group/list/" + scheme))
                .andReturn().getResponse().getContentAsString(), "$.data[2].id");
        mvc.perform(post("/zyfx/toolcenter/group/moveToFirst").param("id", third));
        mvc.perform(get("/zyfx/toolcenter/group/list/" + scheme))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains("组3", "组1", "组2")));
    }
}
