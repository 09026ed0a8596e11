/*
 * Returns the upload's month as the filter for any SQL name it is asked for and, once an upload
 * with a month completes, gives the uploading user's workspace a new, not yet loaded month plan
 * under that month.
 */
package bidding;

import bidding.plan.MonthPlan;

import foundation.file.EventListener;
import foundation.user.OnlineUser;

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

	/** 上传路径指定了月份时, 把该月的计划放入用户的工作区, 以月份为ID **/
	@Override
	public void trigger(OnlineUser onlineUser, String tableName) {
		if (getMonthPoint() != null) {
			// A new MonthPlan replaces any earlier one under the same month, so its rows are read
			// from the database again on the next planMonth call.
			UserSpace.getInstance().getWorkspace(onlineUser).put(getMonthPoint(), new MonthPlan(getMonthPoint()));
		}
	}
}
