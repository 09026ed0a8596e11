/*
 * Loads active file IO configuration from three tables. Mappings and upload handlers are first
 * grouped by parentid into temporary maps. Each active fileio row is then built, given the groups
 * whose parentid equals its id, and registered in the shared container under its name. The
 * temporary maps are cleared before and after, so they hold data only during a load.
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

public class FileIOLoader extends Preloader {

	private static FileIOLoader instance;
	
	private FileIOContainer container = FileIOContainer.getInstance();
	
	private Map<String, List<Mapping>> tempMappingMap = new HashMap<String, List<Mapping>>();
	private Map<String, List<UploadHandler>> tempUploadHandlerMap = new HashMap<String, List<UploadHandler>>();
	
	public static synchronized FileIOLoader getInstance(){
		
		if (instance == null) {
			instance = new FileIOLoader();
		}
		
		return instance;
	}
	
	@Override
	public void load() throws Exception {
		
		tempMappingMap.clear();
		tempUploadHandlerMap.clear();
		
		//iomapping
		EntitySet mappingSet = DataHandler.getDataSet("iomapping", "active = 'T' and parentid is not null", "order by parentid, no");
		for(Entity entity : mappingSet) {
			
			String parentid = entity.getString("parentid");
			
			List<Mapping> mappings = tempMappingMap.get(parentid);
			if(mappings == null) {
				
				mappings = new ArrayList<Mapping>();
				tempMappingMap.put(parentid, mappings);
			}
			
			Mapping mapping = new Mapping();
			mapping.load(entity);
			
			mappings.add(mapping);
		}
		
		//uploadhandler
		EntitySet dataSet = DataHandler.getDataSet("uploadhandler", "active = 'T'", "order by parentid, no");
		for(Entity entity : dataSet) {
			
			String parentid = entity.getString("parentid");
			UploadHandler handler = new UploadHandler();
			handler.load(entity);
			
			List<UploadHandler> handlerList = tempUploadHandlerMap.get(parentid);
			if(handlerList == null) {
				handlerList = new ArrayList<UploadHandler>();
				tempUploadHandlerMap.put(parentid, handlerList);
			}
			
			handlerList.add(handler);
		}
		
		//fileio
		EntitySet fileIOSet = DataHandler.getDataSet("fileio", "active = 'T'");
		for(Entity entity : fileIOSet) {
			
			FileIO fileIO = new FileIO();
			fileIO.load(entity);
			
			// Groups whose parentid matches no active fileio id are never attached.
			List<Mapping> mappingList = tempMappingMap.get(fileIO.getId());
			if(mappingList != null) {
				fileIO.appendItem(mappingList);
			}
			
			List<UploadHandler> uploadHandlerList = tempUploadHandlerMap.get(fileIO.getId());
			if(uploadHandlerList != null) {
				fileIO.appendUploadHandler(uploadHandlerList);
			}
			
			container.add(fileIO.getName(), fileIO);
		}
		
		tempMappingMap.clear();
		tempUploadHandlerMap.clear();
	}

	public void reload() throws Exception {
		
		// The container is emptied first because load itself only adds entries; while it refills,
		// get returns defaults for the names.
		container.clear();
		
		load();
	}
}
