/*
 * Stand-in for the host platform's request context: the current user, session and language of
 * this thread. The start and the tests set it; worker threads receive their caller's copy.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId = 1L;
    private String globalSessionId = "session-1";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    /** Makes the context the current one of this thread. */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public RequestContext copy() {
        RequestContext copy = new RequestContext();
        copy.currUserId = currUserId;
        copy.globalSessionId = globalSessionId;
        copy.lang = lang;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
