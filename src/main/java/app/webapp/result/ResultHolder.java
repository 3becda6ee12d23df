/*
 * Wraps a single Result in a public mutable field.
 */
package app.webapp.result;

import com.fanzhou.loader.Result;

public class ResultHolder {
    public Result result;

    public ResultHolder(Result result) {
        this.result = result;
    }
}
