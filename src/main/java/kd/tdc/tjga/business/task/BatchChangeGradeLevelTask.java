/*
 * Scheduled job that carries out approved batch job grade and level changes once their effect date
 * is reached. It loads audited bills that are not yet finished and have pending entries effective
 * by now. For each entry it closes the employee's current job relation on the day before the
 * effect date and builds a new one from the entry's job, level and grade together with the
 * employee's card fields. Both records go through the hrpi_empjobrel save operation, and the entry
 * is marked with the outcome. Each bill's changed and total counts are then refreshed, and all
 * bills are written back in one update.
 */
package kd.tdc.tjga.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.EmpJobRelRepository;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpJobRelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;
import kd.tdc.tjga.business.domain.adjustjobgradelevel.BatchChangeJobRepository;
import kd.tdc.tjga.common.constants.QuickChangeConstants;
import kd.tdc.tjga.common.util.TjgaOperationserviceHelper;

/**
 * 生效日期到了，开始执行
 */
public class BatchChangeGradeLevelTask extends AbstractTask implements QuickChangeConstants {

    private final static Log LOG = LogFactory.getLog(BatchChangeGradeLevelTask.class);

    /**
     * Fixed change action id set on every job relation record this task creates.
     */
    private final static long CHGACTIONID = 201380L;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date nowDateTime = HRDateTimeUtils.getNowDateTime();
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        QFilter auditStatus = new QFilter("auditstatus", "=", "C");
        QFilter changeOver = new QFilter("changeover", "=", "0");
        // 判断生效日期待项
        QFilter effectFilter = new QFilter("changeentry.changeeffdate", "<=", nowDateTime);
        // 变更状态
        QFilter changeStatus = new QFilter("changeentry.changestatus", "=", "0");
        DynamicObject[] batchJobBills = BatchChangeJobRepository.queryBatchJob(null, new QFilter[]{billStatus, auditStatus, changeOver, effectFilter, changeStatus});
        if (HRArrayUtils.isEmpty(batchJobBills)) {
            return;
        }
        List<DynamicObject> allEntryObjs = Lists.newArrayListWithExpectedSize(10);
        // Pending entries of all bills are pooled so employee data can be fetched in one batch;
        // bills without entries add nothing.
        for (DynamicObject batchJobBill : batchJobBills) {
            DynamicObjectCollection entryObj = batchJobBill.getDynamicObjectCollection("changeentry");
            if (HRCollUtil.isEmpty(entryObj)) {
                continue;
            }
            entryObj.stream().filter(e -> "0".equals(e.getString("changestatus"))).forEach(allEntryObjs::add);
        }
        if (HRCollUtil.isEmpty(allEntryObjs)) {
            return;
        }
        // An employee who appears in several entries is listed once per entry here.
        List<Long> employeeIds = allEntryObjs.stream().map(e -> e.getLong("employee.id")).collect(Collectors.toList());
        Map<Long, Map<String, Object>> empCardFieldMap = IEmployeeService.getInstance().getCardField(employeeIds);
        DynamicObject[] empJobRelDys = IEmpJobRelService.getInstance().getEmpJobRelByEmpIds(employeeIds, null, null);
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(16);
        if (HRArrayUtils.isNotEmpty(empJobRelDys)) {
            // Keyed by employee id, and the merge keeps the first row, so an employee with several
            // job relation rows gets exactly one predecessor record to close.
            empJobRelMap = Arrays.stream(empJobRelDys).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (key1, key2) -> key1));
        }
        // Without card fields no new record can be built, because the assignment, company and
        // admin org ids come from them. The run therefore stops here and nothing is written back,
        // bills included.
        if (HRMapUtils.isEmpty(empCardFieldMap)) {
            return;
        }
        for (DynamicObject entryObj : allEntryObjs) {
            LOG.info("BatchChangeGradeLevelTask.begin");
            // Returns the employee's current job relation with its enddate already moved to the
            // day before this entry's effect date, or null when the employee has none.
            DynamicObject oldEmpJobRel = getOldEmpJobRel(empJobRelMap, entryObj);
            DynamicObject newEmpJobRel = newAfterEmpJobRel(entryObj, empCardFieldMap, oldEmpJobRel, nowDateTime);
            if (HRObjectUtils.isEmpty(newEmpJobRel)) {
                continue;
            }
            OperateOption operateOption = OperateOption.create();
            // With no prior relation only the new record is saved; otherwise the closed old record
            // and the new one go in the same save call.
            DynamicObject[] dyArr = HRObjectUtils.isEmpty(oldEmpJobRel) ? new DynamicObject[]{newEmpJobRel} : new DynamicObject[]{oldEmpJobRel, newEmpJobRel};
            // 保存人员信息
            OperationResult operationResult = TjgaOperationserviceHelper.executeOperate(dyArr, "save", "hrpi_empjobrel", operateOption);
            LOG.info("BatchChangeGradeLevelTask.end");
            // On failure only the first error message is logged, and synresult is set to failure
            // while changestatus stays pending, so the entry still matches the query on the next
            // run.
            if (!operationResult.isSuccess()) {
                List<OperateErrorInfo> operateErrorInfoList = operationResult.getAllErrorInfo();
                String errorMsg = HRCollUtil.isEmpty(operateErrorInfoList) ? "" : operateErrorInfoList.get(0).getMessage();
                LOG.error("BatchChangeGradeLevelTask.error error:{}", errorMsg);
                // 同步结果：失败
                entryObj.set("synresult", "2");
                continue;
            }
            // 同步结果：成功
            entryObj.set("synresult", "1");
            // 变更状态：完成
            entryObj.set("changestatus", "1");
        }
        // 判断是否是变更完成
        for (DynamicObject batchJobBill : batchJobBills) {
            // Counts are taken over all of the bill's entries, not only those handled in this run.
            DynamicObjectCollection dynamicObjectCollection = batchJobBill.getDynamicObjectCollection("changeentry");
            if (HRCollUtil.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            Long changedNum = dynamicObjectCollection.stream().filter(d ->
                    "1".equals(d.getString("changestatus"))).count();
            batchJobBill.set("changednum", changedNum.intValue());
            batchJobBill.set("totalnum", dynamicObjectCollection.size());
            // changeover turns to 1 only when every entry is done. For example, 3 of 4 done gives
            // changednum 3 and totalnum 4 and leaves the bill open for the next run.
            if (changedNum.intValue() == dynamicObjectCollection.size()) {
                batchJobBill.set("changeover", "1");
            }
        }
        // Entry statuses and bill counts have only been changed in memory up to here; this single
        // write-back stores both.
        BatchChangeJobRepository.updates(batchJobBills);
    }

    /**
     * Returns null when the map, the entry or its employee is missing. The object returned is the
     * one held in empJobRelMap, so the enddate change is made on it directly.
     */
    private DynamicObject getOldEmpJobRel(Map<Long, DynamicObject> empJobRelMap, DynamicObject entryObj) {
        if (HRObjectUtils.isEmpty(empJobRelMap)) {
            return null;
        }
        if (HRObjectUtils.isEmpty(entryObj)) {
            return null;
        }
        DynamicObject employee = entryObj.getDynamicObject("employee");
        if (HRObjectUtils.isEmpty(employee)) {
            return null;
        }
        Date effectDate = entryObj.getDate("changeeffdate");
        long employeeId = employee.getLong("id");
        DynamicObject empJobRelOld = empJobRelMap.get(employeeId);
        if (!HRObjectUtils.isEmpty(empJobRelOld)) {
            // Example: an effect date on the 10th closes the old record on the 9th, so the old and
            // new periods do not overlap.
            empJobRelOld.set("enddate", HRDateTimeUtils.addDay(effectDate, -1L));
        }
        return empJobRelOld;
    }

    /**
     * Builds the job relation that starts on the entry's effect date and runs to the system max
     * date. Returns null when the entry is missing, not yet effective, has no employee, or has no
     * card fields for that employee.
     */
    private DynamicObject newAfterEmpJobRel(DynamicObject entryObj, Map<Long, Map<String, Object>> empCardFieldMap, DynamicObject oldEmpJobRel, Date nowDateTime) {
        if (HRObjectUtils.isEmpty(entryObj)) {
            return null;
        }
        Date effectDate = entryObj.getDate("changeeffdate");
        // An effect date equal to now passes; only a later effect date skips the entry.
        if (nowDateTime.before(effectDate)) {
            return null;
        }
        DynamicObject employee = entryObj.getDynamicObject("employee");
        if (HRObjectUtils.isEmpty(employee)) {
            return null;
        }
        long employeeId = employee.getLong("id");
        Map<String, Object> empInfo = empCardFieldMap.get(employeeId);
        if (HRMapUtils.isEmpty(empInfo)) {
            return null;
        }
        DynamicObject newEmpJobRel = EmpJobRelRepository.getInstance().generateEmptyDynamicObject();
        // A freshly generated id makes this a new row alongside the old relation rather than an
        // overwrite of it.
        long newEmpJobRelId = ORM.create().genLongId("hrpi_empjobrel");
        newEmpJobRel.set("id", newEmpJobRelId);
        // 当前数据
        newEmpJobRel.set("iscurrentdata", "1");
        // 员工
        newEmpJobRel.set("employee", employee);
        // 任职经历
        long assignmentId = (Long) empInfo.get("assignment_id");
        // The assignment, company and admin org objects are empty shells carrying just an id (plus
        // employee or belongcompany), used only as references on the new record.
        DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").generateEmptyDynamicObject();
        assignment.set("id", assignmentId);
        assignment.set("employee", employee);
        newEmpJobRel.set("assignment", assignment);
        // 开始日期
        newEmpJobRel.set("startdate", effectDate);//生效日期
        // 结束日期
        newEmpJobRel.set("enddate", HRDateTimeUtils.getSysMaxDate());
        // 任职公司
        DynamicObject companyDy = new HRBaseServiceHelper("haos_adminorghrf7").generateEmptyDynamicObject();
        companyDy.set("id", empInfo.get("company_id"));
        newEmpJobRel.set("company", companyDy);
        // 任职行政组织
        DynamicObject adminOrgDy = new HRBaseServiceHelper("haos_adminorghrf7").generateEmptyDynamicObject();
        adminOrgDy.set("id", empInfo.get("adminorg_id"));
        adminOrgDy.set("belongcompany", companyDy);
        newEmpJobRel.set("adminorg", adminOrgDy);
        // 任职HRBU
        newEmpJobRel.set("hrbu", entryObj.getDynamicObject("hrbu"));
        // 岗位，序列，族群，体系
        DynamicObject jobObj = entryObj.getDynamicObject("job");
        // Job, sequence, family and class are set only when the entry has a job; otherwise those
        // fields keep their generated empty values.
        if (!HRObjectUtils.isEmpty(jobObj)) {
            newEmpJobRel.set("job", jobObj);
            newEmpJobRel.set("jobseq", jobObj.getDynamicObject("jobseq"));
            newEmpJobRel.set("jobfamily", jobObj.getDynamicObject("jobfamily"));
            newEmpJobRel.set("jobclass", jobObj.getDynamicObject("jobclass"));
        }
        // Level, grade and their schemes are copied from the entry as they are, even when null.
        newEmpJobRel.set("joblevel", entryObj.getDynamicObject("joblevel"));
        newEmpJobRel.set("jobgrade", entryObj.getDynamicObject("jobgrade"));
        newEmpJobRel.set("joblevelscm", entryObj.getDynamicObject("joblevelscm"));
        newEmpJobRel.set("jobgradescm", entryObj.getDynamicObject("jobgradescm"));
        // 业务操作
        DynamicObject chgactionDy = new HRBaseServiceHelper("hpfs_chgaction").generateEmptyDynamicObject();
        chgactionDy.set("id", CHGACTIONID);
        newEmpJobRel.set("chgaction", chgactionDy);
        return newEmpJobRel;
    }
}
