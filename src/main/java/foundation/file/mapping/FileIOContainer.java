/*
 * Lazily created singleton registry of file IOs by name. get never returns null: on each miss it
 * builds a fresh DefaultFileIO without storing it, so repeated misses give distinct objects.
 */
package foundation.file.mapping;

import foundation.server.Container;

public class FileIOContainer extends Container<FileIO> {

	private static FileIOContainer instance;
	
	private FileIOContainer(){}
	
	public static synchronized FileIOContainer getInstance(){
		
		if (instance == null) {
			instance = new FileIOContainer();
		}
		
		return instance;
	}
	
	@Override
	public FileIO get(String name) {
		
		FileIO result = super.get(name);
		
		if(result == null) {
			
			result = new DefaultFileIO(name);
			
			logger.debug("not find fileIO: " + name + ", get default");
		}
		
		return result;
	}
}
