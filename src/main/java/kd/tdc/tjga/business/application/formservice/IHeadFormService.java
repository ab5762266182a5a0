/*
 * Contract for services that build a view's custom parameters from given ones.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.Map;

import kd.bos.form.IFormView;

public interface IHeadFormService {
    Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams);
}
