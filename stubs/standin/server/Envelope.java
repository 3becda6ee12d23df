// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import java.util.List;
import java.util.Map;

/**
 * The answer envelopes the app's parsers read (gson into com.fanzhou.to.TData/TMsg/TDataList,
 * DataModel, ListData, ResponseResult, and org.json readers of "result"/"data"/"msg").
 * gson ignores the keys a class lacks, but fails on a key whose JSON type differs from the field's
 * ("status":true into an int field), so these carry only result (number), msg/errorMsg (strings)
 * and the value; "msg" holds the value itself in {@link #msg}. An endpoint whose parser reads
 * more (status, code, mes, …) puts those keys into the returned map itself.
 */
public final class Envelope {

    private Envelope() {
    }

    /** TData&lt;T&gt;, DataModel&lt;T&gt;, ResponseResult&lt;T&gt;: {result:1, msg:"", errorMsg:"", data:…}. */
    public static Map<String, Object> data(Object data) {
        return Json.obj("result", 1, "msg", "", "errorMsg", "", "data", data);
    }

    /** TMsg&lt;T&gt; (and the login result): {result:1, msg:…}. */
    public static Map<String, Object> msg(Object msg) {
        return Json.obj("result", 1, "errorMsg", "", "msg", msg);
    }

    /**
     * TDataList / TList / ListData: {result:1, data:{list:[…], allCount, pageCount, page,
     * lastValue}}; the page is cut from the whole list (page counts from 1, pageSize &lt;= 0: all).
     */
    public static Map<String, Object> list(List<?> all, int page, int pageSize) {
        List<?> items = Store.page(all, page, pageSize);
        int pages = pageSize <= 0 ? 1 : (all.size() + pageSize - 1) / pageSize;
        Map<String, Object> d = Json.obj("list", items, "allCount", all.size(), "count", items.size(),
                "pageCount", pages, "page", Math.max(page, 1));
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof Map) {
            Object id = ((Map<?, ?>) items.get(items.size() - 1)).get("id");
            if (id != null) d.put("lastValue", id);
        }
        return data(d);
    }

    public static Map<String, Object> list(List<?> all) {
        return list(all, 1, 0);
    }

    /** Success without a value: {result:1, msg:message}. */
    public static Map<String, Object> ok(String message) {
        return Json.obj("result", 1, "msg", message, "errorMsg", "");
    }

    /** A refusal the app shows: {result:0, msg:…, errorMsg:…}. */
    public static Map<String, Object> error(String message) {
        return Json.obj("result", 0, "msg", message, "errorMsg", message);
    }
}
