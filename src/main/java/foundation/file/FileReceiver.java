/*
 * Serves four upload operations for the current user. parse reads each uploaded file and returns
 * its column mappings, and uploaddata saves each file to disk and to the database. showmessages
 * and showprogress return what readers have reported. The receiver passes itself to each
 * FileReader as the reporter, so messages and progress land in the list and map shared through
 * IReporter.
 */
package foundation.file;

import foundation.callable.Callable;
import foundation.callable.ResultPool;
import foundation.config.Configer;
import foundation.file.mapping.UploadMapping;
import foundation.file.reader.FileMeta;
import foundation.file.reader.FileReader;
import foundation.user.OnlineUser;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class FileReceiver implements IReporter
{
	private static Logger				logger		= Logger.getLogger(FileReceiver.class);
	private static Set<String>			operates	= new HashSet<String>();
	private HttpServletRequest			request;
	private ResultPool					resultPool;
	private OnlineUser					onlineUser;
	protected EventListener				eventListener;
	
	/**
	 * Number of the next top-level entry. It starts at 1 for each receiver and grows with every
	 * message or error.
	 */
	private int							lineNo		= 1;

	static
	{
		operates.add("parse");
		operates.add("uploaddata");
		operates.add("showmessages");
		operates.add("showprogress");
	}

	public FileReceiver(Callable callable, EventListener listener)
	{
		request = callable.getRequest();
		resultPool = callable.getResultPool();
		onlineUser = callable.getOnlineUser();
		eventListener = listener;
	}

	/**
	 * Compared case-sensitively; any name other than the first three, null included, goes to
	 * showProgress.
	 */
	public void exec(String operate) throws Exception
	{
		if ("parse".equals(operate))
		{
			parse();
		} else if ("uploaddata".equals(operate))
		{
			receiveData();
		} else if ("showmessages".equals(operate))
		{
			showMessages();
		} else
		{
			showProgress();
		}
	}

	private void parse() throws Exception
	{
		logger.debug("开始接收上传文件...");
		// Uploads are buffered under a per-user folder derived from the user's name.
		File tempPath = new File(Configer.getPath_Upload(onlineUser.getName()));
		FileItemReader itemReader = new FileItemReader(tempPath);
		itemReader.read(request);
		if (itemReader.isEmpty())
		{
			resultPool.error("请选择上传文件");
			return;
		}
		
		for (FileItem fileItem : itemReader)
		{
			FileRecord fileRecord = new FileRecord(fileItem);
			FileReader fileReader = FileReader.newInstance(onlineUser, fileRecord, this, eventListener, resultPool);
			fileReader.open();
			try
			{
				FileMeta fileMeta = fileReader.parse();
				List<UploadMapping> mappings = fileMeta.toMappings();
				resultPool.addValue("mappings", mappings);
			}
			finally
			{
				// Runs even when parsing fails, closing the reader and calling both delete steps
				// for this file.
				fileReader.close();
				fileRecord.deleteTempFile();
				fileRecord.deleteTargetFile();
			}
		}
	}
	
	private void receiveData() throws Exception
	{
		logger.debug("开始接收上传文件...");
		File tempPath = new File(Configer.getPath_Upload(onlineUser.getName()));
		FileItemReader itemReader = new FileItemReader(tempPath);
		itemReader.read(request);
		if (itemReader.isEmpty())
		{
			// Records the error but does not return; the loop below then has nothing to iterate.
			error("请选择上传文件");
		}
		
		for (FileItem fileItem : itemReader)
		{
			FileRecord fileRecord = new FileRecord(fileItem);
			FileReader fileReader = FileReader.newInstance(onlineUser, fileRecord, this, eventListener, resultPool);
			fileReader.open();
			try
			{
				fileReader.saveToDisk();
				fileReader.saveToDB();	
			}
			catch(Exception e)
			{
				// A failing file is reported, and the loop goes on with the next one.
				error(e);
			}
			finally
			{
				fileReader.close();
				fileRecord.deleteTempFile();
				fileRecord.deleteTargetFile();
			}
		}
	}

	private void showMessages()
	{
		resultPool.addValue(messageList);
	}

	private void showProgress()
	{
		// Returns the session user's last reported value and resets it to 0. An id with no entry
		// returns null.
		String id = ((OnlineUser)request.getSession().getAttribute("OnlineUser")).getId();
		resultPool.addValue(progress.get(id));
		progress.put(id, 0);
	}

	public void error(Exception e)
	{
		logger.error("上传错误: " + e.getClass().getName() + ": " + e.getMessage());
		String err = lineNo + ".&nbsp;错误: " + e.getClass().getName() + ", " + e.getMessage();
		messageList.add(err);
		lineNo++;
	}

	@Override
	public void error(String err)
	{
		logger.error("上传错误: " + err);
		err = lineNo  + ".&nbsp;错误：" + err;
		messageList.add(err);
		lineNo++;
	}

	@Override
	public void message(String msg)
	{
		// For example, message("a"), subMessage("b") and error("c") on a new receiver add
		// "1.&nbsp;a", "&nbsp;&nbsp;&nbsp;b" and "2.&nbsp;错误：c".
		msg = lineNo + ".&nbsp;" + msg;
		messageList.add(msg);
		lineNo++;
	}

	@Override
	public void subMessage(String msg)
	{
		messageList.add("&nbsp;&nbsp;&nbsp;" + msg);
	}

	@Override
	public void subError(String err)
	{
		messageList.add("&nbsp;&nbsp;&nbsp;错误：" + err);
		logger.error(err);
	}

	/**
	 * Exact, case-sensitive lookup among the four names; null gives false.
	 */
	public static boolean existsOperator(String operator)
	{
		if (operator == null)
			return false;
		return (operates.contains(operator)) ? true : false;
	}

	@Override
	public void clear()
	{
		messageList.clear();
		String id = ((OnlineUser)request.getSession().getAttribute("OnlineUser")).getId();
		progress.put(id, 0);
	}

	@Override
	public void progress(int prog)
	{
		// Progress is keyed by the id of the OnlineUser session attribute, the same key
		// showProgress reads and resets.
		String id = ((OnlineUser)request.getSession().getAttribute("OnlineUser")).getId();
		progress.put(id, prog);
	}
}
