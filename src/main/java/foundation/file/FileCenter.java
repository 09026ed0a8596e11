/*
 * Entry point for file requests: the path's second segment picks the operation. The request is
 * routed to upload handling by FileReceiver, spreadsheet export, file download, or the onReceive
 * hook for subclasses.
 */
package foundation.file;

import bidding.UploadEventListener;

import foundation.callable.Callable;
import foundation.callable.EnvelopWriter;
import foundation.callable.ResultPool;
import foundation.file.download.DownloadRequest;
import foundation.file.download.FileExporter;

/**文件的控制中心
 *
 */
public class FileCenter extends Callable{

	@Override
	public void receive(String path)
	{
		// Example: '/upload/month' splits to '', 'upload' and 'month', so the operator sits at
		// index 1 and a third segment, when present, is the month point.
		paths = path.split("/");
		if (paths.length >= 2)
		{
			String operator = paths[1];
			resultPool = new ResultPool();
			try
			{
				writer = new EnvelopWriter(request, response);
				if (FileReceiver.existsOperator(operator))
				{
					EventListener eventListener = createEventListener();
					FileReceiver receiver = new FileReceiver(this, eventListener);
					receiver.exec(operator);
				}
				else if(ExcelExporter.existsOperator(operator))
				{
					ExcelExporter exporter = new ExcelExporter(this);
					exporter.exec(operator);
					return ; // 由于是直接输出为Excel的文件流，所以在这直接return
				}
				else if ("download".equalsIgnoreCase(operator))
				{
					if (download())
						return ; // 文件已直接输出
				}
				else
				{
					onReceive(operator);
				}
				// Uploads, failed downloads and onReceive results are answered through the
				// envelope writer; exceptions are only logged, with no reply.
				writer.reply(resultPool);
				writer.flush();
			}
			catch (Exception e)
			{
				logger.error("FileCenter error: " + e);
			}
		}
	}

	/**
	 * Empty hook for operators not handled above.
	 */
	protected void onReceive(String operator) {};

	/** 按请求生成或取出文件并输出，出错时将错误写入结果
	 */
	private boolean download()
	{
		try
		{
			DownloadRequest downloadRequest = new DownloadRequest(onlineUser, paths, request, response);
			new FileExporter().exec(downloadRequest);
			return true;
		}
		catch (Exception e)
		{
			logger.error("download error: " + e);
			// On failure the message goes into the result pool, and returning false makes receive
			// send the envelope reply.
			resultPool.error(e.getMessage());
			return false;
		}
	}

	/**
	 * The third path segment, when present, becomes the listener's month point.
	 */
	protected EventListener createEventListener() {
		if (paths.length > 2) {
			return new UploadEventListener(paths[2]);
		}
		return new UploadEventListener();
	}

}
