package com.dalrator.sdk.ui.module.login;

import java.util.ArrayList;
import java.util.List;

/**
 * One file part of a multipart upload: the part name (fileName) and the local path.
 */
public class UploadFile {
	public String fileName;
	public String filePath;

	/**
	 * One part a path, named "images[]" when there are several and "images" when there is one.
	 */
	public static List<UploadFile> getUploadFiles(List<String> paths) {
		List<UploadFile> files = new ArrayList<UploadFile>();
		if (paths == null)
			return files;
		String name = paths.size() > 1 ? "images[]" : "images";
		for (String path : paths) {
			UploadFile file = new UploadFile();
			file.fileName = name;
			file.filePath = path;
			files.add(file);
		}
		return files;
	}
}
