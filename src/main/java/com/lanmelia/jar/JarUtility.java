package com.lanmelia.jar;

import java.net.MalformedURLException;
import java.net.URL;

public class JarUtility {
	
	
	/**
	 * Plain concatenation: jarPath must end with "!/" and resourcePath must be relative, e.g.
	 * "jar:file:/a.jar!/" + "index.html".
	 */
	public static URL getResource(String jarPath,String resourcePath) throws MalformedURLException{
		return  new URL(jarPath+resourcePath);
	}

	public static void main(String[] args) {
		try {
			URL url = getResource("jar:file:/D:/wsiptv/java-common/doc/setting.jar!/","index.html");
			System.out.println(url.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
