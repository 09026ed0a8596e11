package foundation.file;

import foundation.file.mapping.UploadContext;
import foundation.file.mapping.UploadHandlerContainer;
import foundation.file.mapping.UploadMapping;
import foundation.file.mapping.UploadMappingContainer;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLContext;
import foundation.persist.sql.SQLRunner;
import foundation.user.OnlineUser;

import java.util.HashSet;
import java.util.Set;

/**
 * 上传执行时:
 * 1. 在保存数据到具体的table之前;
 * 2. 在保存数据到具体的table之后;
 */
public class EventListener extends SQLContext {
	private static UploadHandlerContainer hcontainer = UploadHandlerContainer.getInstance();
	private static UploadMappingContainer mcontainer = UploadMappingContainer.getInstance();

	private Set<String> tableSet;
	private UploadContext setter;
	private String monthPoint;

	public EventListener() {
		tableSet = new HashSet<String>();
		setter = new UploadContext();
	}

	public EventListener(String monthPoint) {
		this.monthPoint = monthPoint;
		tableSet = new HashSet<String>();
		setter = new UploadContext();
	}

	/**
	 * 执行保存数据之前, 清空表
	 */
	public void onBeforeSaveData(String tableName) throws Exception {
		NamedSQL namedSQL = NamedSQL.getInstance("emptyTable");
		namedSQL.setParam("tablename", tableName);
		SQLRunner.execSQL(namedSQL);
	}

	/**
	 * 执行保存数据之后
	 */
	public void onAfterSaveData(OnlineUser onlineUser, String tableName) {
		try {
			preHandler(onlineUser, tableName);
			transfer(onlineUser, tableName);
			resetContainer(onlineUser, tableName);

			trigger(onlineUser, tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trigger(OnlineUser onlineUser, String tableName) {

	}

	private void preHandler(OnlineUser user, String tableName) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe method getNamedSql() is undefined for the type UploadHandler\n");
	}

	/**
	 * 将上传的记录转入标准表;
	 */
	private void transfer(OnlineUser onlineUser, String tableName) throws Exception {
		UploadMapping uploadMapping = mcontainer.getByTableName(tableName);
		boolean toStandard = uploadMapping.getToStandard();
		boolean transAll = uploadMapping.getTransall();
		boolean append = uploadMapping.getAppend();
		boolean delTrue = uploadMapping.getDeltrue();
		NamedSQL namedSQL = null;
		// 不导入至标准表
		if (!toStandard)
			return;

		// 导入所有原始记录至标准表
		if (transAll) {
			// 不追加时先删除标准表数据
			if (!append) {
				if (uploadMapping.getFilterFields() == null) {
					namedSQL = NamedSQL.getInstance("emptyStdAllData");
				} else {
					namedSQL = NamedSQL.getInstance("deleteStdAllData");
				}
				setter.setParametersTo(namedSQL, new Object[] { uploadMapping, this, onlineUser });
				SQLRunner.execSQL(namedSQL);
			}

			namedSQL = NamedSQL.getInstance("insertStdAllData");
			setter.setParametersTo(namedSQL, new Object[] { uploadMapping });
			SQLRunner.execSQL(namedSQL);
		} else {
			// 不追加时先删除标准表数据
			if (!append) {
				String deleteSql = delTrue ? "deleteNotExistsData_true"
						: "deleteNotExistsData";
				namedSQL = NamedSQL.getInstance(deleteSql);
				setter.setParametersTo(namedSQL, new Object[] { uploadMapping, this, onlineUser });
				SQLRunner.execSQL(namedSQL);
			}
			// 更新已导入标准表数据
			namedSQL = NamedSQL.getInstance("updateExistsData");
			setter.setParametersTo(namedSQL, new Object[] { uploadMapping });
			SQLRunner.execSQL(namedSQL);
			// 插入未导入标准表数据
			namedSQL = NamedSQL.getInstance("insertAppendData");
			setter.setParametersTo(namedSQL, new Object[] { uploadMapping });
			SQLRunner.execSQL(namedSQL);
		}
	}

	protected void resetContainer(OnlineUser onlineUser, String tableName) throws Exception {
	}

	public String getSqlString(String name, Object... args) throws Exception {
		return null;
	}

	public void clear() {
		tableSet.clear();
	}

	public void tryFireBeforeSaveData(String tableName) throws Exception {
		if (tableSet.contains(tableName)) {
			return;
		}
		tableSet.add(tableName);
		onBeforeSaveData(tableName);
	}

	public String getMonthPoint() {
		return monthPoint;
	}
}
