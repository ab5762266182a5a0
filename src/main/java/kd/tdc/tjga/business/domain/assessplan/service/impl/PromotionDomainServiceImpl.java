/*
 * Looks up promotion lists through PromotionRepository, either by one id or by an id collection
 * turned into an "in" filter.
 */
package kd.tdc.tjga.business.domain.assessplan.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.assessplan.PromotionRepository;
import kd.tdc.tjga.business.domain.assessplan.service.IPromotionDomainService;

/**
 * 晋升名单
 */
public class PromotionDomainServiceImpl implements IPromotionDomainService {

    /**
     * 依据id查询晋升名单
     * @param id
     * @param properties
     * @return
     */
    @Override
    public DynamicObject queryById(Long id, String properties){
        // The repository takes properties first, so the arguments are passed in reverse order.
        return PromotionRepository.queryById(properties,id);
    }

    @Override
    public DynamicObject[] queryByIds(Collection<Long> ids, String properties){
        QFilter qFilter = new QFilter("id","in",ids);
        return PromotionRepository.queryByQFilter(properties,new QFilter[]{qFilter});
    }
}
