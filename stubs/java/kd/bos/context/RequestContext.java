// Stand-in for the platform class kd.bos.context.RequestContext: the thread-bound request context that the
// host runner sets (user id, account id, client type); thread pools and background tasks carry it on.
package kd.bos.context;

public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private long currUserId;
    private String accountId;
    private String client;

    public RequestContext(long currUserId, String accountId, String client) {
        this.currUserId = currUserId;
        this.accountId = accountId;
        this.client = client;
    }

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext(0L, null, null);
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClient() {
        return client;
    }
}
