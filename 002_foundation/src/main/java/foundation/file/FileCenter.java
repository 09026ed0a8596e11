package foundation.file;

import bidding.UploadEventListener;

import foundation.callable.Callable;
import foundation.callable.EnvelopWriter;
import foundation.callable.ResultPool;

/**文件的控制中心
 *
 */
public class FileCenter extends Callable{

	@Override
	public void receive(String path)
	{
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
					EventListener eventListenter = createEventListener();
					FileReceiver receiver = new FileReceiver(this, eventListenter);
					receiver.exec(operator);
				}
				else if(ExcelExporter.existsOperator(operator))
				{
					ExcelExporter exporter = new ExcelExporter(this);
					exporter.exec(operator);
					return ; // 由于是直接输出为Excel的文件流，所以在这直接return
				}
				else
				{
					onReceive(operator);
				}
				writer.replay(resultPool);
				writer.flush();
			}
			catch (Exception e)
			{
				logger.error("FileCenter error: " + e);
			}
		}
	}

	protected void onReceive(String operator) {};

	protected EventListener createEventListener() {
		if (paths.length > 2) {
			return new UploadEventListener(paths[2]);
		}
		return new UploadEventListener();
	}

}
