/*
 * Maps a row of the seal_workflow table through the MyBatis-Plus @TableName annotation. On top of
 * what ProcessEntity carries, it adds form, applicant, process-instance, attachment and read-user
 * fields. Setters return the instance so calls chain. equals, hashCode and toString follow one
 * pattern over the ten fields declared here, and equals and hashCode first defer to the
 * ProcessEntity versions. The controller binds it from request bodies and query parameters, and
 * the @Excel annotations on three fields give the column names and formats ExcelUtil uses on
 * export.
 */
package com.selravel.activiti.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.selravel.common.annotation.Excel;

import java.util.Date;

/**
 * <p>
 * 业务流程
 * </p>
 *
 */
@TableName("seal_workflow")
public class SealWorkflow extends ProcessEntity {

    /**
     * 表单id
     */
    private Long formId;
    /**
     * 表单key
     */
    private String formKey;
    /**
     * 申请编号
     */
    private String applyNum;
    /**
     * 申请用户id
     */
    private String applyUserId;
    /**
     * 申请用户
     */
    @Excel(name = "申请人")
    private String applyUserName;
    /**
     * 申请时间
     */
    @Excel(name = "申请时间", width = 30, dateFormat = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date applyTime;
    /**
     * 流程实例id
     */
    private String instanceId;
    /**
     * 流程key
     */
    private String processKey;
    /**
     * 附件地址
     */
    @Excel(name = "附件地址", readConverterExp = "多个逗号隔开")
    private String attachment;
    /**
     * 已阅用户列表
     */
    private String readUsers;

    /**
     * Plain accessors. equals, hashCode and toString read fields through these getters rather than
     * directly, so a subclass overriding a getter changes all three.
     */
    public Long getFormId() {
        return formId;
    }

    public String getFormKey() {
        return formKey;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public String getApplyUserId() {
        return applyUserId;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getProcessKey() {
        return processKey;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getReadUsers() {
        return readUsers;
    }

    /**
     * Each setter returns this so calls chain, for example new
     * SealWorkflow().setFormKey(k).setApplyNum(n).
     */
    public SealWorkflow setFormId(Long formId) {
        this.formId = formId;
        return this;
    }

    public SealWorkflow setFormKey(String formKey) {
        this.formKey = formKey;
        return this;
    }

    public SealWorkflow setApplyNum(String applyNum) {
        this.applyNum = applyNum;
        return this;
    }

    public SealWorkflow setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
        return this;
    }

    public SealWorkflow setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
        return this;
    }

    public SealWorkflow setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
        return this;
    }

    public SealWorkflow setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public SealWorkflow setProcessKey(String processKey) {
        this.processKey = processKey;
        return this;
    }

    public SealWorkflow setAttachment(String attachment) {
        this.attachment = attachment;
        return this;
    }

    public SealWorkflow setReadUsers(String readUsers) {
        this.readUsers = readUsers;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference is equal at once; anything that is not a SealWorkflow, null included,
        // is unequal.
        if (o == this) return true;
        if (!(o instanceof SealWorkflow)) return false;
        final SealWorkflow other = (SealWorkflow) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain SealWorkflow,
        // which keeps equals symmetric in both directions.
        if (!other.canEqual(this)) return false;
        // Fields inherited from ProcessEntity are compared by its equals before any field declared
        // here.
        if (!super.equals(o)) return false;
        final Object this$formId = this.getFormId();
        final Object other$formId = other.getFormId();
        // Each field is compared null-safely: two nulls match, a null against a value fails, and
        // otherwise equals decides. The first mismatch returns false.
        if (this$formId == null ? other$formId != null : !this$formId.equals(other$formId)) return false;
        final Object this$formKey = this.getFormKey();
        final Object other$formKey = other.getFormKey();
        if (this$formKey == null ? other$formKey != null : !this$formKey.equals(other$formKey)) return false;
        final Object this$applyNum = this.getApplyNum();
        final Object other$applyNum = other.getApplyNum();
        if (this$applyNum == null ? other$applyNum != null : !this$applyNum.equals(other$applyNum)) return false;
        final Object this$applyUserId = this.getApplyUserId();
        final Object other$applyUserId = other.getApplyUserId();
        if (this$applyUserId == null ? other$applyUserId != null : !this$applyUserId.equals(other$applyUserId))
            return false;
        final Object this$applyUserName = this.getApplyUserName();
        final Object other$applyUserName = other.getApplyUserName();
        if (this$applyUserName == null ? other$applyUserName != null : !this$applyUserName.equals(other$applyUserName))
            return false;
        final Object this$applyTime = this.getApplyTime();
        final Object other$applyTime = other.getApplyTime();
        if (this$applyTime == null ? other$applyTime != null : !this$applyTime.equals(other$applyTime)) return false;
        final Object this$instanceId = this.getInstanceId();
        final Object other$instanceId = other.getInstanceId();
        if (this$instanceId == null ? other$instanceId != null : !this$instanceId.equals(other$instanceId))
            return false;
        final Object this$processKey = this.getProcessKey();
        final Object other$processKey = other.getProcessKey();
        if (this$processKey == null ? other$processKey != null : !this$processKey.equals(other$processKey))
            return false;
        final Object this$attachment = this.getAttachment();
        final Object other$attachment = other.getAttachment();
        if (this$attachment == null ? other$attachment != null : !this$attachment.equals(other$attachment))
            return false;
        final Object this$readUsers = this.getReadUsers();
        final Object other$readUsers = other.getReadUsers();
        if (this$readUsers == null ? other$readUsers != null : !this$readUsers.equals(other$readUsers)) return false;
        // Reached only when all ten fields declared here matched.
        return true;
    }

    /**
     * Accepts any SealWorkflow, subclasses included, unless a subclass overrides this method.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof SealWorkflow;
    }

    @Override
    public int hashCode() {
        // Fields are mixed with multiplier 59, and a null field contributes the constant 43 in
        // place of a hash.
        final int PRIME = 59;
        // Starting from super.hashCode keeps the hash consistent with equals, which also compares
        // the parent fields.
        int result = super.hashCode();
        final Object $formId = this.getFormId();
        // For example, with running value r and formId null, result becomes r * 59 + 43. The same
        // step repeats for each field in declaration order, and int overflow simply wraps.
        result = result * PRIME + ($formId == null ? 43 : $formId.hashCode());
        final Object $formKey = this.getFormKey();
        result = result * PRIME + ($formKey == null ? 43 : $formKey.hashCode());
        final Object $applyNum = this.getApplyNum();
        result = result * PRIME + ($applyNum == null ? 43 : $applyNum.hashCode());
        final Object $applyUserId = this.getApplyUserId();
        result = result * PRIME + ($applyUserId == null ? 43 : $applyUserId.hashCode());
        final Object $applyUserName = this.getApplyUserName();
        result = result * PRIME + ($applyUserName == null ? 43 : $applyUserName.hashCode());
        final Object $applyTime = this.getApplyTime();
        result = result * PRIME + ($applyTime == null ? 43 : $applyTime.hashCode());
        final Object $instanceId = this.getInstanceId();
        result = result * PRIME + ($instanceId == null ? 43 : $instanceId.hashCode());
        final Object $processKey = this.getProcessKey();
        result = result * PRIME + ($processKey == null ? 43 : $processKey.hashCode());
        final Object $attachment = this.getAttachment();
        result = result * PRIME + ($attachment == null ? 43 : $attachment.hashCode());
        final Object $readUsers = this.getReadUsers();
        result = result * PRIME + ($readUsers == null ? 43 : $readUsers.hashCode());
        // Equal objects reach the same value because the same fields feed both methods in the same
        // order.
        return result;
    }

    /**
     * Lists only the fields declared here; nothing from ProcessEntity appears, because
     * super.toString is never called.
     */
    @Override
    public String toString() {
        return "SealWorkflow(formId=" + this.getFormId() + ", formKey=" + this.getFormKey() + ", applyNum=" + this.getApplyNum() + ", applyUserId=" + this.getApplyUserId() + ", applyUserName=" + this.getApplyUserName() + ", applyTime=" + this.getApplyTime() + ", instanceId=" + this.getInstanceId() + ", processKey=" + this.getProcessKey() + ", attachment=" + this.getAttachment() + ", readUsers=" + this.getReadUsers() + ")";
    }
}
