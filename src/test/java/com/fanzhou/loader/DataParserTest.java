/*
 * Feeds hand-written JSON replies through DataParser and DepDataLoader.parse and checks the
 * status, message and data they leave behind. Each case builds a Result through raw() and lets a
 * parser fill status, message and data in place, so the assertions read that same object back.
 * Item is the target bean, whose public fields are filled from the JSON keys id and name.
 */
package com.fanzhou.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fanzhou.to.TData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The loaders' reply parsing: status, message, data, and the failures every list screen shows. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    public static class Item {
        public String id;
        public String name;
    }

    /**
     * Only the raw text is set; status and data keep their defaults until a parser runs.
     */
    private static Result raw(String json) {
        Result result = new Result();
        result.setRawData(json);
        return result;
    }

    @Test
    public void refusalTakesTheErrorMessage() {
        // msg is empty here, so the expected message comes from errorMsg.
        Result result = raw("{\"result\":0,\"msg\":\"\",\"errorMsg\":\"no right\"}");
        DataParser.parseResultStatus(RuntimeEnvironment.getApplication(), result);
        assertEquals(0, result.getStatus());
        assertEquals("no right", result.getMessage());
    }

    @Test
    public void emptyOrBrokenReplyFails() {
        Result empty = raw("");
        DataParser.parseObject(RuntimeEnvironment.getApplication(), empty, Item.class);
        assertEquals(0, empty.getStatus());
        // An empty body fails with a fixed message rather than with a parse error.
        assertEquals("接口异常，数据为空", empty.getMessage());

        Result broken = raw("<html>");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), broken, Item.class);
        assertEquals(0, broken.getStatus());
        // Text that is not JSON leaves data null alongside status 0.
        assertNull(broken.getData());
    }

    @Test
    public void listsComeFromAnArrayOrFromDataList() {
        Result array = raw("{\"result\":1,\"data\":[{\"id\":\"1\",\"name\":\"a\"}]}");
        DataParser.parseList3(RuntimeEnvironment.getApplication(), array, Item.class);
        // parseList3 takes data as a bare array, and the list becomes the data itself.
        assertEquals("a", ((List<Item>) array.getData()).get(0).name);

        // parseList takes data as an object holding list and allCount; allCount (7) is the total
        // and need not equal the size of the page (2).
        Result page = raw("{\"result\":1,\"data\":{\"list\":[{\"id\":\"2\"},{\"id\":\"3\"}],\"allCount\":7}}");
        DataParser.parseList(RuntimeEnvironment.getApplication(), page, Item.class);
        ListData<Item> data = (ListData<Item>) page.getData();
        assertEquals(7, data.getAllCount());
        assertEquals("3", data.getList().get(1).id);
    }

    @Test
    public void dataLoaderKeepsStringAndJsonDataAsGiven() throws Exception {
        TData<String> text = DepDataLoader.parse("{\"result\":1,\"msg\":\"ok\",\"data\":{\"a\":1}}", String.class);
        assertEquals(1, text.getResult());
        // With String as the target, the data object is kept as its JSON text rather than mapped
        // to a bean.
        assertEquals("{\"a\":1}", text.getData());
        TData<JSONObject> json = DepDataLoader.parse("{\"result\":1,\"data\":{\"a\":2}}", JSONObject.class);
        assertEquals(2, json.getData().getInt("a"));
        TData<Item> none = DepDataLoader.parse("{\"result\":0,\"errorMsg\":\"gone\"}", Item.class);
        // A refused reply yields no data and carries errorMsg as its error message.
        assertNull(none.getData());
        assertTrue("gone".equals(none.getErrorMsg()));
    }
}
