/*
 * Hooks that run around an upload's save into a table. Before the first save to each table, the
 * listener empties that table, once per table until clear() is called. After the save,
 * onAfterSaveData runs the configured handler SQL and copies rows to the standard table as the
 * table's UploadMapping dictates. It then calls the resetContainer and trigger hooks. Named SQL
 * parameters are filled by one UploadSetter, which is given this listener and the online user.
 */
package foundation.file;

import foundation.file.mapping.UploadHandler;
import foundation.file.mapping.UploadHandlerContainer;
import foundation.file.mapping.UploadMapping;
import foundation.file.mapping.UploadMappingContainer;
import foundation.file.mapping.UploadSetter;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLContext;
import foundation.persist.sql.SQLRunner;
import foundation.user.OnlineUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 文件上传的事件接收器
 * 上传执行时:
 * 1. 在保存数据到具体的table之前;
 * 2. 在保存数据到具体的table之后;
 */
public class EventListener extends SQLContext {
    
    /**
     * Shared registries looked up by table name: handlers per table, and upload mappings per
     * table.
     */
    private static UploadHandlerContainer hcontainer = UploadHandlerContainer.getInstance();
    private static UploadMappingContainer mcontainer = UploadMappingContainer.getInstance();

    /**
     * Without a month point, getMonthPoint returns null.
     */
    public EventListener(){
    	tableSet = new HashSet<String>();
    	this.setter = new UploadSetter();
    }

    /**
     * monthPoint is kept for getMonthPoint; nothing else in this class reads it.
     */
    public EventListener(String monthPoint) {
    	this.monthPoint = monthPoint;
    	tableSet = new HashSet<String>();
    	this.setter = new UploadSetter();
	}

    // 将要保存数据时触发的事件
    /**
     * 执行保存数据之前, 清空表
     */
    public void onBeforeSaveData(String tableName) throws Exception {
    	// Runs the 'emptyTable' named SQL with the table name as its tablename parameter. Callers
    	// reach it through tryFireBeforeSaveData, so each table is emptied once per clear().
    	NamedSQL namedSQL = NamedSQL.getInstance("emptyTable");
    	namedSQL.setParam("tablename", tableName);
    	SQLRunner.execSQL(namedSQL);
    }

    // 保存数据完操作完成后的事件
    public void onAfterSaveData(OnlineUser onlineUser,String tableName) throws Exception {
    	// Order matters: handler SQL runs before the transfer so its changes get copied, and the
    	// hooks see the transferred data. Any failure is printed and rethrown so the whole upload
    	// reports failure.
    	try {
    		preHandler(onlineUser,tableName);
        	transfer(onlineUser,tableName);
        	resetContainer(onlineUser,tableName);
        	trigger(onlineUser,tableName);//触发其他方法
		} catch (Exception e) {
			e.printStackTrace();
			throw e; // 转入标准表失败时上传也失败
		}
    }
    
    //可通过继承EventListener 实现monthPoint 可以是任意列名值
    public void trigger(OnlineUser onlineUser,String tableName) { 
		
	}

    // 前置处理
    private void preHandler(OnlineUser onlineUser, String tableName) throws Exception {
    	// A null list means no handlers are configured for this table, so nothing runs.
    	List<UploadHandler> handlerList = hcontainer.getHandlerList(tableName);
    	NamedSQL namedSQL = null;
    	if(handlerList == null){
    		return ;
    	}
    	
		UploadMapping uploadMapping = mcontainer.getByTableName(tableName);
		// Handlers run in list order, each with its own named SQL whose parameters are resolved
		// from the mapping, this listener and the user.
		for(UploadHandler handler : handlerList){
    		namedSQL = NamedSQL.getInstance(handler.getNamedSql());
    		setter.setParametersTo(namedSQL, uploadMapping, this, onlineUser);/*把SQL参数转成具体的值*/
    		SQLRunner.execSQL(namedSQL);
		}
    }
    
    // 提交时，若配置了自动同步到标准表，则执行此动作
    
    private UploadSetter setter;
    
	/**
	 * 将上传的记录转入标准表;
	 */
    private void transfer(OnlineUser onlineUser,String tableName) throws Exception {
    	// Flags from the table's mapping choose the path: toStandard gates everything, transAll
    	// picks a full copy versus a merge, append skips the delete step, and delTrue picks which
    	// delete SQL the merge uses.
    	UploadMapping uploadMapping = mcontainer.getByTableName(tableName);
    	boolean toStandard = uploadMapping.getToStandard();
    	boolean transAll = uploadMapping.getTransall();
    	boolean append = uploadMapping.getAppend();
    	boolean delTrue = uploadMapping.getDeltrue();//是否更新itemno是true删除操作的数据
    	NamedSQL namedSQL = null;
    	
		// 不导入至标准表
    	if(!toStandard){
    		return ;
    	}
    	
		// 导入所有原始记录至标准表
    	if(transAll) {
    		//全部导入
			// 不追加时先删除标准表数据
    		if(!append) {
				// With no filter fields the standard data is emptied outright; otherwise the
				// delete variant is used.
				if (uploadMapping.getFilterFields() == null) {
					namedSQL = NamedSQL.getInstance("emptyStdAllData");
				} else {
					namedSQL = NamedSQL.getInstance("deleteStdAllData");
				}
				setter.setParametersTo(namedSQL, uploadMapping, this, onlineUser);
				SQLRunner.execSQL(namedSQL);
			}
    		// Insert and update steps get their parameters from the mapping alone, without the
    		// listener or the user.
    		namedSQL = NamedSQL.getInstance("insertStdAllData");
    		setter.setParametersTo(namedSQL, uploadMapping);
			SQLRunner.execSQL(namedSQL);
    	}else {
			// 不追加时先删除标准表数据
    		if(!append) {
    			// Example: append false and delTrue true runs deleteNotExistsData_true, then
    			// updateExistsData, then insertAppendData; with append true only the update and
    			// the insert run.
    			String deleteSql = delTrue?"deleteNotExistsData_true":"deleteNotExistsData";
				namedSQL = NamedSQL.getInstance(deleteSql);
				setter.setParametersTo(namedSQL, uploadMapping, this, onlineUser);
				SQLRunner.execSQL(namedSQL);
			}
			// 更新已导入标准表数据
			namedSQL = NamedSQL.getInstance("updateExistsData");
			setter.setParametersTo(namedSQL, uploadMapping);
			SQLRunner.execSQL(namedSQL);
			// 插入未导入标准表数据
			namedSQL = NamedSQL.getInstance("insertAppendData");
			setter.setParametersTo(namedSQL, uploadMapping);
			SQLRunner.execSQL(namedSQL);
    	}
    }

	/**
	 * Empty hook for subclasses, called after the transfer and before trigger.
	 */
	protected void resetContainer(OnlineUser onlineUser,String tableName) throws Exception{
		
	}

	/**
	 * Returns null; this listener supplies no SQL text by name.
	 */
	@Override
	public String getSqlString(String name, Object... args) throws Exception
	{
		return null;
	}
	
	/**
	 * Tables already emptied since the last clear(); the set ignores duplicates.
	 */
	private Set<String> tableSet ;
	private String monthPoint;
	
	public void clear(){
		tableSet.clear();
	}
	
	/**
	 * Empties a table only on its first save since clear(); later calls for the same name return
	 * at once. Names are matched exactly, so case variants count as different tables.
	 */
	public void tryFireBeforeSaveData(String tableName) throws Exception{
		if(tableSet.contains(tableName))return;
		tableSet.add(tableName);
		onBeforeSaveData(tableName);
	}

	public String getMonthPoint() {
    	return monthPoint;
    }

}
