/*
 * Stores and queries approval workflow records through MyBatis-Plus and adds process details to
 * them through processService. updateReadUsers keeps, in one record's readUsers column, a JSON
 * object mapping each task id to a comma-separated list of users, and adds or removes one user.
 * queryList limits non-admins to records they created. generateBusForm pairs each business entity
 * with the record whose formId matches the entity's getId result and whose formKey matches the
 * given flow key.
 */
package com.selravel.activiti.service.impl;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Assert;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.mapper.SealWorkflowMapper;
import com.selravel.activiti.service.IProcessService;
import com.selravel.activiti.service.ISealWorkflowService;
import com.selravel.activiti.vo.SealBusForm;
import com.selravel.common.utils.SecurityUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 流程审批表 服务实现类
 * </p>
 */
@Service
@AllArgsConstructor
public class SealWorkflowServiceImpl extends ServiceImpl<SealWorkflowMapper, SealWorkflow> implements ISealWorkflowService {

    private IProcessService processService;

    @Override
    public boolean updateReadUsers(Long id, String taskId, String user, boolean read) {
        SealWorkflow sw = getById(id);
        String readUsers = sw.getReadUsers();
        // readUsers holds JSON such as {"t1":"u1,u2"}, and jo is the parsed or new object that
        // gets written back.
        JSONObject jo = null;
        if (read) {
            if (StringUtils.isNotEmpty(readUsers)) {
                jo = JSONUtil.parseObj(readUsers);
                if (!jo.containsKey(taskId)) {
                    jo.set(taskId, user);
                } else {
                    String users = jo.getStr(taskId);
                    // Users match only as whole comma-separated names, so a user already listed
                    // returns true without any write.
                    if (StringUtils.isNotEmpty(users) && Arrays.asList(users.split(",")).contains(user)) {
                        //已记录，不重复添加
                        return true;
                    }
                    // With users "u1" and user "u2", the stored value becomes "u1,u2".
                    users = StringUtils.isEmpty(users) ? user : users + "," + user;
                    jo.set(taskId, users);
                }
            } else {
                jo = new JSONObject();
                jo.set(taskId, user);
            }
        } else {
            // If no JSON is stored, the task is missing or the user is not listed, there is
            // nothing to remove, so it returns true without writing.
            if (!StringUtils.isNotEmpty(readUsers)) {
                return true;
            }
            jo = JSONUtil.parseObj(readUsers);
            if (!jo.containsKey(taskId)) {
                return true;
            }
            String users = jo.getStr(taskId);
            if (!(StringUtils.isNotEmpty(users) && Arrays.asList(users.split(",")).contains(user))) {
                return true;
            }
            // Removing "u2" from "u1,u2" leaves "u1". Removing the last user leaves an empty
            // string under the task key, and the key itself stays.
            String newUsers = Arrays.stream(users.split(",")).filter(u -> !u.equals(user)).collect(Collectors.joining(","));
            jo.set(taskId, newUsers);
        }
        // The whole object is serialized again, and the result is updateById's success flag.
        sw.setReadUsers(JSONUtil.toJsonStr(jo));
        return updateById(sw);
    }

    @Override
    public List<SealWorkflow> queryStartList(String user) {
        return baseMapper.queryStartList(user);
    }

    @Override
    public List<SealWorkflow> queryList(SealWorkflow sealWorkflow) {
        LambdaQueryWrapper<SealWorkflow> lqw = Wrappers.lambdaQuery();
        // 不是管理员，则只查询自己发起的申请
        if (!SecurityUtils.isAdmin(SecurityUtils.getLoginUser().getUser().getUserId())) {
            lqw.eq(SealWorkflow::getCreateBy, SecurityUtils.getUsername());
        }
        if (StringUtils.isNotBlank(sealWorkflow.getFormKey())) {
            lqw.eq(SealWorkflow::getFormKey, sealWorkflow.getFormKey());
        }
        List<SealWorkflow> list = this.list(lqw);
        if (!CollectionUtils.isEmpty(list)) {
            // An enrichment failure only prints a stack trace, so that item is still returned
            // without the extra fields.
            list.forEach(item -> {
                //丰富字段
                try {
                    processService.richProcessField(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        return list;
    }

    /**
     * 组合具体业务表单和流程表单
     *
     * @param busEntityList 多个相同的业务实体
     * @param flowKey       流程Key，如果是多个不同审批类别的业务，则与busEntityList的顺序保持一致
     * @param <T>           业务实体，必须包含getId方法
     * @return List<SealBusForm < T>>
     * @throws Exception exception
     */
    @Override
    public <T> List<SealBusForm<T>> generateBusForm(List<T> busEntityList, Object[] flowKey) throws Exception {
        // A null or empty list returns here, so the entity assertions below cannot fail. flowKey
        // is only checked when entities exist.
        if (null == busEntityList || busEntityList.size() <= 0) {
            return new ArrayList<>();
        }
        Assert.notNull(busEntityList, "实体参数不能为空");
        Assert.notNull(flowKey, "流程KEY参数不能为空");
        Assert.notEmpty(busEntityList, "实体参数不能为空");
        Assert.notEmpty(flowKey, "流程KEY参数不能为空");
        // A single key is shared by all entities. Otherwise there must be one key per entity, so 3
        // entities with 2 keys fail.
        if (flowKey.length != 1 && flowKey.length != busEntityList.size()) {
            Assert.isFalse(true, "实体参数和流程KEY数量不一致");
        }

        List<SealBusForm<T>> sbfList = new ArrayList<>();
        int i = 0;
        for (T entity : busEntityList) {
            SealBusForm<T> sbf = new SealBusForm<>();
            sbf.setBusForm(entity);

            Class clazz = entity.getClass();
            // The entity needs a public no-argument getId, or NoSuchMethodException is thrown to
            // the caller.
            Method getId = clazz.getMethod("getId");
            LambdaQueryWrapper<SealWorkflow> lqw = Wrappers.lambdaQuery();
            lqw.eq(SealWorkflow::getFormId, getId.invoke(entity));
            // i advances only when each entity has its own key, which keeps the keys aligned with
            // list order.
            Object tmpFlowKey = flowKey.length == 1 ? flowKey[0] : flowKey[i++];
            lqw.eq(SealWorkflow::getFormKey, tmpFlowKey);
            // With its default setting, getOne throws if more than one row matches the formId and
            // formKey.
            SealWorkflow swf = getOne(lqw);
            if (null != swf) {
                processService.richProcessField(swf);
            } else {
                // When there is no record, an empty SealWorkflow is used, so busFlow is never
                // null.
                swf = new SealWorkflow();
            }
            sbf.setBusFlow(swf);

            sbfList.add(sbf);
        }
        return sbfList;
    }
}
