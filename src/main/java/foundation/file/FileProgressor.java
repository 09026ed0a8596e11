/*
 * Tracks upload progress and adds nothing to the inherited progressor behaviour.
 */
package foundation.file;

import foundation.server.Progressor;

/**
 * 文件上传进度控制;
 */
public class FileProgressor extends Progressor {
	public FileProgressor() {
		super();
	}
}
