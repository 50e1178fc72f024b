/*
 * Maps GIF URLs to local file paths in one static map shared by the whole process.
 */
package com.gartabex.multimedia.impl;

import java.io.File;
import java.util.HashMap;

public class GifCache {
	private static HashMap<String, String> cachedGifs; 

	public GifCache(){}
	
	public static void saveGif(String url, String absolutePath){
		if(cachedGifs == null)
			cachedGifs = new HashMap<String, String>();
		
		cachedGifs.put(url, absolutePath);
	}
	
	public static String getLocalPath(String url){
		if(cachedGifs == null)
			cachedGifs = new HashMap<String, String>();
		
		String path = null;
		if(cachedGifs.containsKey(url)){
			File f = new File(cachedGifs.get(url));
			
			// A cached entry whose file no longer exists yields null, the same as an unknown URL.
			if(f.exists())
				path = f.getAbsolutePath();
		}
		
		return path;
	}
}
