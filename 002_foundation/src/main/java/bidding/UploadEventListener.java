package bidding;

import foundation.file.EventListener;

/** 应用的上传事件接收器: 过滤字段取上传路径中的月份, 如 /file/uploaddata/202401 **/

public class UploadEventListener extends EventListener {

	public UploadEventListener() {
		super();
	}

	public UploadEventListener(String monthPoint) {
		super(monthPoint);
	}

	@Override
	public String getSqlString(String name, Object... args) throws Exception {
		return getMonthPoint();
	}
}
