/*
 * Bundles a command code and its input data with a callback to notify; the result is attached
 * afterwards through setResult. toString shows only the code in brackets, for example
 * "[ANTISPAM_GET_RULES_COUNT]".
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;

public class CommandRequest {
    private CmdCode cmdCode;
    private Object data;
    private Object result;
    private LogClient.Callback callback;

    public CommandRequest(CmdCode cmdCode, Object data, LogClient.Callback callback) {
        this.cmdCode = cmdCode;
        this.data = data;
        this.callback = callback;
    }

    public CmdCode getCmdCode() {
        return cmdCode;
    }

    public Object getData() {
        return data;
    }

    public LogClient.Callback getCallback() {
        return callback;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return String.format("[%1$s]", cmdCode);
    }
}
