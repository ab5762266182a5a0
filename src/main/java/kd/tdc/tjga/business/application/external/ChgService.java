/*
 * Applies job-assessment records to employee job-relation history in hrpi_empjobrel. For each
 * record it reads the employee's card fields and current relation. getOldEmpJobRel moves the
 * current relation's end date to the day before the record's enable date. newAfterEmpJobRel then
 * builds a new relation from the applied job, level or grade, and both rows are saved together
 * through a save operation. Each record's syncstatus is set to success or failure from the
 * operation result. Afterwards the public method persists every record through
 * TJGARecordRepository, including records skipped early, whose status is left untouched.
 */
package kd.tdc.tjga.business.application.external;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.EmpJobRelRepository;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpJobRelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;
import kd.tdc.tjga.common.util.TjgaOperationserviceHelper;

public class ChgService {
    /**
     * Fixed change-action id written as a reference onto every relation this class creates.
     */
    private static final Long CHG_ACTION_ID = 201370L;

    private static final Log LOG = LogFactory.getLog(ChgService.class);

    /**
     * effectTime is only logged. Each record's own enabledate decides the dates that get written.
     */
    public void effectChg(Date effectTime, DynamicObject[] records) {
        LOG.info("effectChg.size{}, effecttime:{}", records.length, effectTime);
        // Records are handled one by one, each with its own employee queries and its own save
        // operation. The records are then saved in a single batch.
        Arrays.stream(records).forEach(this::effectChg);
        TJGARecordRepository.save(records);
    }

    private void effectChg(DynamicObject record) {
        long employeeId = record.getLong("employee.id");
        Map<Long, Map<String, Object>> empCardFieldMap = IEmployeeService.getInstance().getCardField(Collections.singletonList(employeeId));
        DynamicObject[] empJobRelDys = IEmpJobRelService.getInstance().getEmpJobRelByEmpIds(Collections.singletonList(employeeId), null, null);
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(16);
        if (HRArrayUtils.isNotEmpty(empJobRelDys)) {
            // Keyed by employee id for getOldEmpJobRel. If the service returns two relations for
            // the same employee, the merge function keeps the first.
            empJobRelMap = Arrays.stream(empJobRelDys).collect(Collectors.toMap(dy -> dy.getLong("employee.id"),
                    dy -> dy, (key1, key2) -> key1));
        }

        // Without card data there is nothing to build from, so the record is left as it is and its
        // syncstatus is not changed.
        if (HRMapUtils.isEmpty(empCardFieldMap)) {
            return;
        }

        Date nowDateTime = HRDateTimeUtils.getNowDateTime();
        // Must run before the save. It changes the end date of the old relation in memory, which
        // is persisted only if a new relation is built and saved alongside it.
        DynamicObject oldEmpJobRel = getOldEmpJobRel(empJobRelMap, record);
        DynamicObject newEmpJobRel = newAfterEmpJobRel(record, empCardFieldMap, oldEmpJobRel, nowDateTime);

        if (HRObjectUtils.isEmpty(newEmpJobRel)) {
            return;
        }


        LOG.info("effectChg.begin");
        OperateOption operateOption = OperateOption.create();
        // With no existing relation, only the new row is saved. Otherwise the closed old row and
        // the new row go in one save call, so the close and the open happen in a single operation.
        DynamicObject[] dyArr = HRObjectUtils.isEmpty(oldEmpJobRel) ?
                new DynamicObject[]{newEmpJobRel} : new DynamicObject[]{oldEmpJobRel, newEmpJobRel};
        OperationResult operationResult = TjgaOperationserviceHelper.executeOperate(dyArr, "save", "hrpi_empjobrel", operateOption);
        LOG.info("effectChg.end");
        if (!operationResult.isSuccess()) {
            List<OperateErrorInfo> operateErrorInfoList = operationResult.getAllErrorInfo();
            // Only the first error message is logged. If the error list is empty, an empty string
            // is logged instead.
            String errorMsg = HRCollUtil.isEmpty(operateErrorInfoList) ? "" : operateErrorInfoList.get(0).getMessage();
            LOG.error("effectChg.error error:{}",errorMsg);
            // The status is only set on the in-memory record here. It is written to the database
            // by TJGARecordRepository.save in effectChg(Date, DynamicObject[]).
            record.set("syncstatus", TjgaRecordSyncStatusEnum.FAIL_SYNC.getCode());
        } else {
            record.set("syncstatus", TjgaRecordSyncStatusEnum.SUCCESS_SYNC.getCode());

        }

    }

    /**
     * Returns null, meaning nothing is saved, in four cases: the record is empty, nowDateTime is
     * before enabledate, the employee is missing, or the employee has no card fields. Otherwise it
     * returns an unsaved relation whose references are empty objects carrying only an id.
     */
    private DynamicObject newAfterEmpJobRel(DynamicObject record, Map<Long, Map<String, Object>> empCardFieldMap, DynamicObject oldEmpJobRel, Date nowDateTime) {
        if (HRObjectUtils.isEmpty(record)) {
            return null;
        }
        Date effectDate = record.getDate("enabledate");
        if (nowDateTime.before(effectDate)) { // 生效日期在当前日期之后， 先不生效
            return null;
        }
        DynamicObject employee = record.getDynamicObject("employee");
        if (HRObjectUtils.isEmpty(employee)) {
            return null;
        }
        long employeeId = employee.getLong("id");
        Map<String, Object> empInfo = empCardFieldMap.get(employeeId);
        if (HRMapUtils.isEmpty(empInfo)) {
            return null;
        }

        DynamicObject newEmpJobRel = EmpJobRelRepository.getInstance().generateEmptyDynamicObject();
        // A freshly generated id makes the save insert a new row rather than update the old one.
        long newEmpJobRelId = ORM.create().genLongId("hrpi_empjobrel");
        newEmpJobRel.set("id", newEmpJobRelId); // 唯一纪录
        newEmpJobRel.set("iscurrentdata", "1"); // 是当前数据
        newEmpJobRel.set("employee", employee); // 人员

        // Expects the card fields to contain assignment_id as a Long. The cast and the unboxing
        // need that value to be present.
        long assignmentId = (Long) empInfo.get("assignment_id");
        DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").generateEmptyDynamicObject();
        assignment.set("id", assignmentId);
        assignment.set("employee", employee);
        newEmpJobRel.set("assignment", assignment); // 任职记录

        // 变动信息
        newEmpJobRel.set("startdate", effectDate); // 记录开始日期
        // The new relation is open-ended, running from the enable date to the system maximum date.
        newEmpJobRel.set("enddate", HRDateTimeUtils.getSysMaxDate()); // 记录结束日期

        // 组织信息
        DynamicObject companyDy = new HRBaseServiceHelper("haos_adminorghrf7").generateEmptyDynamicObject();
        companyDy.set("id", empInfo.get("company_id"));
        newEmpJobRel.set("company", companyDy); // 任职公司

        DynamicObject adminOrgDy = new HRBaseServiceHelper("haos_adminorghrf7").generateEmptyDynamicObject();
        adminOrgDy.set("id", empInfo.get("adminorg_id"));
        adminOrgDy.set("belongcompany", companyDy);
        newEmpJobRel.set("adminorg", adminOrgDy); // 行政组织
        // The HR business unit comes from the org of the record's talent file, not from the
        // employee card.
        newEmpJobRel.set("hrbu", record.getDynamicObject("talentfile.org")); // 人力业务单元


        // 岗位信息
        DynamicObject applyjob = record.getDynamicObject("applyjob");
        // Without an applied job, the job, sequence, family, class, level scheme and grade scheme
        // stay unset on the new relation.
        if (!HRObjectUtils.isEmpty(applyjob)) {
            newEmpJobRel.set("job", applyjob); // 岗位
            newEmpJobRel.set("jobseq", applyjob.getDynamicObject("jobseq")); // 岗位序列
            newEmpJobRel.set("jobfamily", applyjob.getDynamicObject("jobfamily")); // 岗位职种
            newEmpJobRel.set("jobclass", applyjob.getDynamicObject("jobclass")); // 岗位类别
            newEmpJobRel.set("joblevelscm", applyjob.getDynamicObject("joblevelscm")); // 岗位层级
            newEmpJobRel.set("jobgradescm", applyjob.getDynamicObject("jobgradescm")); // 岗位等级
        }

        // jobscm, joblevel and jobgrade start out as the old relation's values, so fields the
        // assessment does not touch carry over. One of joblevel and jobgrade is replaced below.
        if (!HRObjectUtils.isEmpty(oldEmpJobRel)) {
            newEmpJobRel.set("jobscm", oldEmpJobRel.getDynamicObject("jobscm")); // 岗位职级
            newEmpJobRel.set("joblevel", oldEmpJobRel.getDynamicObject("joblevel")); // 岗位级别
            newEmpJobRel.set("jobgrade", oldEmpJobRel.getDynamicObject("jobgrade")); // 岗位等级
        }

        DynamicObject oldJob = oldEmpJobRel != null ? oldEmpJobRel.getDynamicObject("job") : null;
        DynamicObject newJob = record.getDynamicObject("applyjob");
        // Counts as a change only when both jobs exist and their ids differ. An old job id of 10
        // against an applied job id of 12 gives true. A missing old relation or a missing applied
        // job gives false.
        boolean jobChanged = oldJob != null && newJob != null && oldJob.getLong("id") != newJob.getLong("id");

        String basedon = record.getString("basedon");
        // After a job change, the carried-over value that is not being applied no longer fits, so
        // it is cleared. For example, with basedon LEVEL, jobgrade becomes null and joblevel is
        // set to applylevel just below.
        if (jobChanged) { // 基于岗位变动， 需要置空岗位级别或者等级
            if (HRStringUtils.equals(BasedOnEnum.LEVEL.getCode(), basedon)) { //级别
                newEmpJobRel.set("jobgrade", null);
            } else { //等级
                newEmpJobRel.set("joblevel", null);
            }
        }

        // Any basedon other than the LEVEL code, including null, takes the grade branch and sets
        // jobgrade from applygrade.
        if (HRStringUtils.equals(BasedOnEnum.LEVEL.getCode(), basedon)) { //级别
            newEmpJobRel.set("joblevel", record.getDynamicObject("applylevel"));
        } else {
            newEmpJobRel.set("jobgrade", record.getDynamicObject("applygrade")); // 岗位等级基于等级时会变动
        }

        // 其他
        DynamicObject chgactionDy = new HRBaseServiceHelper("hpfs_chgaction").generateEmptyDynamicObject();
        chgactionDy.set("id", CHG_ACTION_ID);

        newEmpJobRel.set("chgaction", chgactionDy);


        return newEmpJobRel;
    }

    /**
     * Returns the employee's existing relation with its end date already moved. Returns null when
     * the map is empty, the record is empty, the employee is missing, or no relation is stored for
     * that employee id.
     */
    private DynamicObject getOldEmpJobRel(Map<Long, DynamicObject> empJobRelMap, DynamicObject record) {
        if (HRObjectUtils.isEmpty(empJobRelMap)) {
            return null;
        }
        if (HRObjectUtils.isEmpty(record)) {
            return null;
        }

        DynamicObject employee = record.getDynamicObject("employee");
        if (HRObjectUtils.isEmpty(employee)) {
            return null;
        }

        Date effectDate = record.getDate("enabledate");
        long employeeId = employee.getLong("id");
        // The map is keyed by employee.id of each relation, so this finds the relation built from
        // the employee's own id.
        DynamicObject empJobRelOld = empJobRelMap.get(employeeId);
        if (!HRObjectUtils.isEmpty(empJobRelOld)) {
            // 旧记录在新记录生效前一天结束
            empJobRelOld.set("enddate", HRDateTimeUtils.addDay(effectDate, -1L));
        }
        return empJobRelOld;
    }
}
