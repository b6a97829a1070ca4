package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the user asks customer care: who asks, the case type and issue, the description, the reply
 * address, and the files sent with it. The form and the password reset name the same fields
 * differently: each pair of names below sets and reads one field.
 */
public class SupportForm {

	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String caseType;
	private String caseIssue;
	private String description;
	private String product;
	private boolean includeLog;
	/**
	 * Filled only by prepare.
	 */
	private final List<String> attachments = new ArrayList<String>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Reads the same field as getEmail.
	 */
	public String getMail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCaseType() {
		return caseType;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public void setCategory(String category) {
		// Writes the same field as setCaseType; the later call wins.
		this.caseType = category;
	}

	public String getCaseIssue() {
		return caseIssue;
	}

	public void setIssueType(String issueType) {
		// setIssueType and setTopic both write caseIssue; the later call wins.
		this.caseIssue = issueType;
	}

	public void setTopic(String topic) {
		this.caseIssue = topic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMessage(String message) {
		// Writes the same field as setDescription.
		this.description = message;
	}

	/** The form has no subject of its own: the report takes the case issue for it. */
	public String getSubject() {
		return null;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setIncludeLog(boolean includeLog) {
		this.includeLog = includeLog;
	}

	/** Gathers the files sent with the request: the app's logs (the .log files of its data folder) when the user asked for them. */
	public void prepare() {
		// Cleared first, so a second prepare does not list a file twice.
		attachments.clear();
		if (includeLog) {
			for (File file : FileUtils.listFilesPath(StoragePaths.getDataDir(), false)) {
				// The match is case-sensitive: a name ending in .LOG is not taken.
				if (file.getName().endsWith(".log")) {
					attachments.add(file.getPath());
				}
			}
		}
	}

	/** The paths of the files sent with the request. */
	public List<String> getAttachments() {
		// The list itself, not a copy; the next prepare changes it.
		return attachments;
	}
}
