/*
 * Reporting contract for upload readers. Its two fields are implicitly static, so one message list
 * and one progress map serve every implementation.
 */
package foundation.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IReporter
{
	List<String>		messageList	= new ArrayList<String>();
	Map<String, Integer>	progress	= new HashMap<String, Integer>();

	public void message(String msg);

	public void error(String err);

	public void subMessage(String msg);

	public void subError(String err);
	
	public void clear();

	public void progress(int prog);
}
