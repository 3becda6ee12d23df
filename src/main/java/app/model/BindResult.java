package app.model;

/**
 * The answer to binding an e-mail address: result 1 on success, else errorMsg.
 */
public class BindResult {
    private int result;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
