/*
 * Resolves the process id used for the summarise and resolution steps in two stages. First it
 * looks up a parameter row in tdcs_cfgparam by its config number and reads that row's value as a
 * process number. Then it finds the gai_process row with that number and returns its id. 0 means
 * no id was found at either stage. A missing parameter row is created on the spot with its value
 * left unset.
 */
package kd.tdc.tjga.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AIConfigService {	

	public long getSummarizeProcessId() {
		return getProcessIdFromConfig("tjga_summarize_process_number");
	}
	
	public long getResolutionProcessId() {
		return getProcessIdFromConfig("tjga_resolution_process_number");
	}
	
	/**
	 * Has a side effect: on the first call for an unknown configNumber it saves a new parameter
	 * row, whose number and name are both the key, and returns 0. Later calls find that row and
	 * fall through to the process lookup.
	 */
	private long getProcessIdFromConfig(String configNumber) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tdcs_cfgparam");
		QFilter qFilter = new QFilter("number", "=", configNumber);
		DynamicObject paramDynamicObject = serviceHelper.queryOne("id,value", new QFilter[] { qFilter });
		if(paramDynamicObject != null) {
			String processNumber = paramDynamicObject.getString("value");
			// If the stored value matches no gai_process number, queryProcessId returns 0 as well.
			return queryProcessId(processNumber);
		}else {			
			// 参数不存在时先创建一条空配置
			DynamicObject newConfig = serviceHelper.generateEmptyDynamicObject();
			newConfig.set("number", configNumber);
			newConfig.set("name", configNumber);
			serviceHelper.saveOne(newConfig);
		}
		
		// Reached only after the placeholder row was created, so a freshly created config always
		// yields 0.
		return 0L;
	}
	
	private long queryProcessId(String number) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("gai_process");
		DynamicObject processObj = serviceHelper.queryOne("id,number", new QFilter[] { new QFilter("number", "=", number) });
		if(processObj != null) {
			return processObj.getLong("id");
		}
		// 0 is the not-found sentinel that callers receive from both public getters.
		return 0L;
	}
	
	
}
