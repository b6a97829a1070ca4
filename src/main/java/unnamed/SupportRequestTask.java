package unnamed;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a support request (the report's XML) to the support server, then each file sent with it.
 * The request was taken when the server answers with the status OK; else the run fails and is
 * tried again while retries are left.
 */
public class SupportRequestTask extends TimedTask {

	private String requestData;
	private List<String> attachments = new ArrayList<String>();
	private String server = ServerConfig.getSupportServer();

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	public void setServer(String server) {
		this.server = server;
	}

	@Override
	public void doWork() {
		HttpDownloader downloader = new HttpDownloader(server, 1, true, true);
		try {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// If the send, the read or the status fails, the run is marked failed and no file is
			// sent.
			if (!downloader.sendRequest(requestData) || !downloader.readTo(answer)
					|| !"OK".equals(XmlSettingsReader.parse(new ByteArrayInputStream(answer.toByteArray())).getString("STATUS"))) {
				markFailed();
				return;
			}
		} finally {
			// The request connection is closed on success and on failure alike.
			downloader.close();
		}
		for (String path : attachments) {
			File file = new File(path);
			String text = FileUtils.readFileText(file);
			// The file name is encoded into the query.
			HttpDownloader upload = new HttpDownloader(server + "?attachment=" + Uri.encode(file.getName()), 1, true);
			// A file that cannot be read or sent is logged and skipped; the run still counts as
			// done.
			if (text == null || !upload.sendRequest(text)) {
				Logger.log(LogFlags.FLAG_INFO, SupportRequestTask.class, new Object[]{path});
			}
			upload.close();
		}
	}
}
