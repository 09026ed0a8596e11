/*
 * Builds an index from table name to the ordered list of active upload handlers by joining two
 * configuration datasets. load first groups handler rows by parentid into temp, then walks the
 * active upload rows and moves each group under that upload's tablename, giving every handler in
 * it that table name. A handler group whose parentid matches no active upload row is dropped when
 * temp is cleared. getHandlerList reads the finished index.
 */
package foundation.file.mapping;

import foundation.config.Preloader;
import foundation.data.Entity;
import foundation.data.EntitySet;
import foundation.persist.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadHandlerContainer extends Preloader {

	private Map<String, List<UploadHandler>> temp = new HashMap<>();
	
	/**key: table name*/
	private Map<String, List<UploadHandler>> handlerMap = new HashMap<>();
	
	private static UploadHandlerContainer instance;
	private UploadHandlerContainer() {}
	
	public static synchronized UploadHandlerContainer getInstance() {
		if (instance == null)
			instance = new UploadHandlerContainer();
		return instance;
	}
	
	@Override
	public void load() throws Exception {
		EntitySet dataSet = DataHandler.getDataSet("uploadhandler", "active = 'T'", "order by parentid, no");

		String parentid;
		UploadHandler handler;
		List<UploadHandler> sqlList;
		
		for (Entity entity : dataSet) {
			parentid = entity.getString("parentid");
			handler = new UploadHandler(parentid);
			handler.load(entity);
			
			sqlList = temp.get(parentid);
			if (sqlList == null) {
				sqlList = new ArrayList<>();
				temp.put(parentid, sqlList);
			}
			
			sqlList.add(handler);
		}
		
		dataSet = DataHandler.getDataSet("upload", "active = 'T'");
		String id, tablename;
		for (Entity entity : dataSet) {
			id = entity.getString("id");
			tablename = entity.getString("tablename");
			
			sqlList = temp.get(id);
			if (sqlList != null) {
				handlerMap.put(tablename, sqlList);
			
				for (UploadHandler uphandler : sqlList)
					uphandler.setTableName(tablename);
			}
		}
		temp.clear();
	}
	
	/**
	 * Returns null, not an empty list, for a table with no handler group.
	 */
	public List<UploadHandler> getHandlerList(String tablename) {
		return handlerMap.get(tablename);
	}
}
