package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Posts an activation or licence request (the XML that ActivationRequests builds) to the activation
 * server the settings name, and reports the HTTP status of the answer as its result.
 */
public class ActivationTask extends AbstractTask {

	@Override
	public void execute(Object input) {
		ConnectionHandle connection = new ConnectionHandle(SettingsRegistry.get(SettingKey.activationServer), 6, false);
		try {
			// 30000 ms, that is 30 seconds.
			connection.setTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setRequestHeader("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.openUrlConnection().getOutputStream();
			// Written as UTF-8 to match the charset the header declares.
			out.write(((String) input).getBytes("UTF-8"));
			out.close();
			reportResult(connection.openUrlConnection().getResponseCode(), null);
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, ActivationTask.class, new Object[]{e});
			// A failure reports no status, so the listener's onResult is not called with a code.
			markFailed();
		} finally {
			// Runs on every path, including after a failure.
			connection.disconnect();
		}
	}
}
