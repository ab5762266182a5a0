/*
 * Tracks, for each record and each user session, which detail pages are open, so callers can tell
 * whether a record already has a detail page showing. Each record (form id plus primary key) gets
 * its own app cache region. Inside it, the global session id maps to a set of page ids. Adding
 * puts a page id into that set, deleting takes it out, and the open check asks whether the set has
 * anything in it. Calls about the same record must pass the same formId and pkId, because those
 * two values build the key.
 */
package kd.tdc.tjga.business.application.service.impl;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.tdc.tjga.business.application.service.IApprovalManageApplicationService;

/**
 * 初审审批应用服务实现
 */
public class ApprovalManageApplicationServiceImpl implements IApprovalManageApplicationService {

    /**
     * 中间表打开的详情页面id缓存
     */
    private final static String CACHE_KEY_PREFIX = "ApprovalManage_";

    @Override
    public void addDetailPageRecord(String formId, Long pkId, String pageId) {
        // The prefix already ends in an underscore, so the key has two in a row: formId "f1" and
        // pkId 5 give "ApprovalManage__f1_5".
        String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
        IHRAppCache cache = HRAppCache.get(cacheKey);
        String sessionId = RequestContext.getOrCreate().getGlobalSessionId();
        Set<String> pageIds = (Set<String>) cache.get(sessionId, Set.class);
        if (pageIds == null) {
            pageIds = new HashSet<>();
        }
        pageIds.add(pageId);
        // The set is put back after the add, so the cached entry for this session holds the new
        // page id.
        cache.put(sessionId, pageIds);
    }

    @Override
    public void deleteDetailPageRecord(String formId, Long pkId, String pageId) {
        String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
        IHRAppCache cache = HRAppCache.get(cacheKey);
        String sessionId = RequestContext.getOrCreate().getGlobalSessionId();
        Set<String> pageIds = (Set<String>) cache.get(sessionId, Set.class);
        if (pageIds != null) {
            pageIds.remove(pageId);
        }
        // A missing entry and an emptied set are handled alike: the session key is removed instead
        // of an empty set being stored.
        if (CollectionUtils.isEmpty(pageIds)) {
            cache.remove(sessionId);
        } else {
            cache.put(sessionId, pageIds);
        }
    }

    @Override
    public boolean isOpenDetailPage(String formId, Long pkId) {
        String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
        IHRAppCache cache = HRAppCache.get(cacheKey);
        String sessionId = RequestContext.getOrCreate().getGlobalSessionId();
        Set<String> pageIds = (Set<String>) cache.get(sessionId, Set.class);
        // An absent entry and an empty set both give false.
        return !CollectionUtils.isEmpty(pageIds);
    }
}
