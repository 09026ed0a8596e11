package foundation.persist.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 批量加载数据接口
 */
public interface IDataConsumer {
	/**
	 * 初始化资源或相关的内容。同时，设置存储列的宽度。
	 */
	public void onDataBegin(ResultSetMetaData rslt, Object... param)
			throws Exception;

	/**
	 * 取出一行数据
	 */
	public void onGetOneData(ResultSet rslt, Object... param) throws Exception;

	/**
	 * 取完所有数据
	 */
	public void onDataComplete(int total, Object... param);

	/**
	 * 有异常发生
	 */
	public void onException(int row, Exception e);

}
