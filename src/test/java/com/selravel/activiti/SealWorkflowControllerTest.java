/*
 * Integration tests drive the seal workflow REST endpoints through MockMvc with HTTP Basic logins,
 * then check the stored outcome directly through the workflow service and the Activiti runtime.
 * Every record a test creates carries the instance's random formKey, so helpers and assertions can
 * find and count exactly that test's rows. add posts a record and reads back its id, and
 * startInstance starts a sealApply process so records can point at a live task. The tests cover
 * audit fields, per-user listing, read marks, Excel export, pairing entities with records and
 * diagram highlighting.
 */
package com.selravel.activiti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.selravel.activiti.config.WorkflowConstants;
import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.service.ISealWorkflowService;
import com.selravel.activiti.vo.SealBusForm;
import com.selravel.common.config.SelravelConfig;
import com.selravel.common.core.domain.entity.SysUser;
import com.selravel.common.core.domain.model.LoginUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.activiti.engine.RuntimeService;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 业务流程记录和流程图
 */
@SpringBootTest
@AutoConfigureMockMvc
class SealWorkflowControllerTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    ISealWorkflowService sealWorkflowService;
    @Autowired
    RuntimeService runtimeService;

    /**
     * JUnit Jupiter builds a new instance per test method by default, so each test gets its own
     * key and cannot see rows from other tests.
     */
    final String formKey = UUID.randomUUID().toString();

    /**
     * The password is derived from the username, with a separate rule for admin, so every call
     * needs only a login name.
     */
    ResultActions call(MockHttpServletRequestBuilder request, String user) throws Exception {
        return mvc.perform(request.with(httpBasic(user, user.equals("admin") ? "admin123" : user + "123")));
    }

    /** 以 user 新增一条记录，返回其 id */
    long add(String user, String json) throws Exception {
        // The response is only checked for code 200. The id is then taken as the highest id stored
        // under this test's formKey, which is the new row as long as nothing else inserts with the
        // same key meanwhile.
        call(post("/activiti/workflow").contentType(MediaType.APPLICATION_JSON).content(json), user).andExpect(jsonPath("$.code").value(200));
        return sealWorkflowService.lambdaQuery().eq(SealWorkflow::getFormKey, formKey).orderByDesc(SealWorkflow::getId).list().get(0).getId();
    }

    long add(String user) throws Exception {
        // The default body's applicant name and apply time are what the export test later reads
        // back from the sheet.
        return add(user, "{\"formKey\":\"" + formKey + "\",\"formId\":7,\"applyUserName\":\"张三\",\"applyTime\":\"2026-12-01 09:30:00\"}");
    }

    String startInstance() {
        // The copies variable is passed at start. Later assertions expect the new instance to sit
        // on the department approval task.
        return runtimeService.startProcessInstanceByKey("sealApply", Map.of("copies", 5)).getId();
    }

    @Test
    void crud() throws Exception {
        long id = add("zhangsan");
        // Creating as the regular user and reading as admin shows that createBy records the
        // creator, not the reader.
        call(get("/activiti/workflow/" + id), "admin").andExpect(jsonPath("$.data.createBy").value("zhangsan"))
                .andExpect(jsonPath("$.data.createTime").isNotEmpty());
        call(put("/activiti/workflow").contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + id + ",\"applyNum\":\"A-1\"}"), "admin")
                .andExpect(jsonPath("$.code").value(200));
        // After admin's update, updateBy switches to admin while applyNum holds the new value.
        call(get("/activiti/workflow/" + id), "admin").andExpect(jsonPath("$.data.applyNum").value("A-1"))
                .andExpect(jsonPath("$.data.updateBy").value("admin"));
        long other = add("zhangsan");
        // Ids joined by a comma delete both records in one call, which the zero count below
        // confirms.
        call(delete("/activiti/workflow/" + id + "," + other), "admin").andExpect(jsonPath("$.code").value(200));
        assertEquals(0, sealWorkflowService.lambdaQuery().eq(SealWorkflow::getFormKey, formKey).count());
    }

    @Test
    void listStartShowsOwnRecords() throws Exception {
        long id = add("zhangsan");
        // With page size one, the just-added record must come first among the caller's own
        // records, and only one row may be returned.
        call(get("/activiti/workflow/list/start?pageNum=1&pageSize=1"), "zhangsan")
                .andExpect(jsonPath("$.rows[0].id").value(id)).andExpect(jsonPath("$.rows.length()").value(1));
    }

    @Test
    void listAdminSeesAllOthersTheirOwn() throws Exception {
        long mine = add("zhangsan");
        // This record has no formId but is tied to a running instance, so the list can enrich it
        // with task data.
        long admins = add("admin", "{\"formKey\":\"" + formKey + "\",\"instanceId\":\"" + startInstance() + "\"}");
        // Admin sees both rows. The admin-owned row is filled from the running instance with its
        // current task name and suspendState "1".
        call(get("/activiti/workflow/list?formKey=" + formKey), "admin").andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[?(@.id == " + admins + ")].taskName").value("部门审批"))
                .andExpect(jsonPath("$.rows[?(@.id == " + admins + ")].suspendState").value("1"));
        // The regular user sees only their own row, and the unknown key below yields an empty
        // result.
        call(get("/activiti/workflow/list?formKey=" + formKey), "zhangsan").andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].id").value(mine));
        call(get("/activiti/workflow/list?formKey=no-such-key"), "zhangsan").andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void readUsersJson() throws Exception {
        long id = add("zhangsan");
        // Clearing a mark on a record nobody has read still answers true and leaves readUsers
        // null.
        call(get("/activiti/workflow/read/" + id + "/t1/0"), "admin").andExpect(jsonPath("$.data").value(true));
        assertEquals(null, sealWorkflowService.getById(id).getReadUsers());
        call(get("/activiti/workflow/read/" + id + "/t1/1"), "admin");
        call(get("/activiti/workflow/read/" + id + "/t1/1"), "admin");
        // readUsers maps the task key to comma-joined usernames. Repeating the same mark adds
        // admin only once.
        assertEquals("{\"t1\":\"admin\"}", sealWorkflowService.getById(id).getReadUsers());
        call(get("/activiti/workflow/read/" + id + "/t1/1"), "zhangsan");
        assertEquals("{\"t1\":\"admin,zhangsan\"}", sealWorkflowService.getById(id).getReadUsers());
        // 用户名 zhang 是 zhangsan 的一部分，按整项比较
        SysUser zhang = new SysUser();
        zhang.setUserName("zhang");
        // The user post-processor injects a LoginUser principal directly, so no stored account
        // named zhang is needed.
        mvc.perform(get("/activiti/workflow/read/" + id + "/t1/1").with(user(new LoginUser(zhang))));
        assertEquals("{\"t1\":\"admin,zhangsan,zhang\"}", sealWorkflowService.getById(id).getReadUsers());
        mvc.perform(get("/activiti/workflow/read/" + id + "/t1/0").with(user(new LoginUser(zhang))));
        // Removal matches whole entries: clearing zhang leaves zhangsan intact even though one
        // name contains the other.
        assertEquals("{\"t1\":\"admin,zhangsan\"}", sealWorkflowService.getById(id).getReadUsers());
        call(get("/activiti/workflow/read/" + id + "/t1/true"), "zhangsan");
        // A flag of true removes the caller's entry just as 0 does.
        assertEquals("{\"t1\":\"admin\"}", sealWorkflowService.getById(id).getReadUsers());
    }

    @Test
    void exportWritesSheet() throws Exception {
        add("zhangsan");
        // The response msg holds the generated file name, resolved below against the configured
        // export directory.
        String body = call(get("/activiti/workflow/export?formKey=" + formKey), "zhangsan").andReturn().getResponse().getContentAsString();
        String fileName = JsonPath.read(body, "$.msg");
        try (XSSFWorkbook wb = new XSSFWorkbook(new File(SelravelConfig.getExportPath(), fileName))) {
            Sheet sheet = wb.getSheet("workflow");
            assertEquals("申请人", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("附件地址", sheet.getRow(0).getCell(2).getStringCellValue());
            // POI measures column width in 1/256 of a character, so this is 30 characters.
            assertEquals(30 * 256, sheet.getColumnWidth(1));
            assertEquals("张三", sheet.getRow(1).getCell(0).getStringCellValue());
            // The date column keeps only the date part of the stored apply time.
            assertEquals("2026-12-01", sheet.getRow(1).getCell(1).getStringCellValue());
            // Last row index 1 means a header plus exactly one data row, because the export is
            // filtered by this test's formKey.
            assertEquals(1, sheet.getLastRowNum());
        }
    }

    /**
     * Minimal business entity holding only an id, which the pairing test compares with each
     * record's formId.
     */
    public static class Biz {
        final Long id;

        Biz(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }

    @Test
    void generateBusFormPairsEntitiesWithRecords() throws Exception {
        add("zhangsan", "{\"formKey\":\"" + formKey + "\",\"formId\":7,\"instanceId\":\"" + startInstance() + "\"}");
        // One key serves both entities. Entity 7 gets the stored record and its live task name,
        // while entity 8 gets an empty record with a null id.
        List<SealBusForm<Biz>> forms = sealWorkflowService.generateBusForm(List.of(new Biz(7L), new Biz(8L)), new Object[]{formKey});
        assertEquals(7L, forms.get(0).getBusFlow().getFormId());
        assertEquals("部门审批", forms.get(0).getBusFlow().getTaskName());
        assertEquals(null, forms.get(1).getBusFlow().getId());
        // With two keys, the keys line up with the entities by position, so entity 7 at index 1 is
        // matched under formKey.
        forms = sealWorkflowService.generateBusForm(List.of(new Biz(8L), new Biz(7L)), new Object[]{"x", formKey});
        assertEquals(7L, forms.get(1).getBusFlow().getFormId());
        // Three keys for two entities is rejected with the count-mismatch message.
        Exception e = assertThrows(Exception.class, () -> sealWorkflowService.generateBusForm(List.of(new Biz(7L), new Biz(8L)), new Object[]{"a", "b", "c"}));
        assertEquals("实体参数和流程KEY数量不一致", e.getMessage());
    }

    @Test
    void readResourceMarksCurrentActivity() throws Exception {
        String running = startInstance();
        byte[] png = call(get("/activiti/process/read-resource").param("pProcessInstanceId", running), "admin")
                .andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // Pixels on node borders show their colour: the active task is drawn in the current
        // colour, and the start event in the normal colour.
        assertEquals(WorkflowConstants.COLOR_CURRENT.getRGB(), image.getRGB(130, 140)); // 部门审批的左边框
        assertEquals(WorkflowConstants.COLOR_NORMAL.getRGB(), image.getRGB(65, 125)); // 开始事件的上边框
        runtimeService.deleteProcessInstance(running, "test");
        // After the instance is deleted, the diagram is still served with status 200 but nothing
        // is highlighted as current.
        png = call(get("/activiti/process/read-resource").param("pProcessInstanceId", running), "admin")
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        assertEquals(WorkflowConstants.COLOR_NORMAL.getRGB(), ImageIO.read(new ByteArrayInputStream(png)).getRGB(130, 140));
    }

    @Test
    void withoutCredentialsIsRefused() throws Exception {
        // A request without any credentials is refused with 401 rather than treated as anonymous.
        mvc.perform(get("/activiti/workflow/list")).andExpect(status().isUnauthorized());
    }
}
