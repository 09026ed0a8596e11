/*
 * Collects the messages of failed rules. The error count is whatever a rule last set rather than
 * the number of messages, because add leaves it alone.
 */
package foundation.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the rules that failed.
 */
public class RuledResult {

	private int errorCnt;
	private List<String> messages = new ArrayList<String>();

	public int getErrorCnt() {
		return errorCnt;
	}

	public void setErrorCnt(int errorCnt) {
		this.errorCnt = errorCnt;
	}

	public void add(String msg) {
		messages.add(msg);
	}

	public boolean contains(String msg) {
		return messages.contains(msg);
	}

	public List<String> getMessages() {
		return messages;
	}
}
