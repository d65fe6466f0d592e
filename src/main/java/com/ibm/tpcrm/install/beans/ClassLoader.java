/*
 * Hands the installer builder the qualified name of every class under com/ibm/tpcrm/install/ in
 * the place this class was loaded from. loadAll finds that place, then either walks its folder
 * tree through putClasses or scans its jar entries, and turns each match into a name with
 * toClassName before passing it to builder.putClass.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductBuilderSupport;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Puts every class of the project's com.ibm.tpcrm.install packages into the installer, so that
 * the beans find the classes they use at install time.
 */
public class ClassLoader {
	private static final String PACKAGE_PATH = "com/ibm/tpcrm/install/";

	public static void loadAll(ProductBuilderSupport builder, Object bean) throws IOException {
		File root;
		try {
			// The code source is the classes folder or the jar file; going through toURI lets File
			// turn URL escapes such as %20 back into characters.
			root = new File(ClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e.toString());
		}
		if (root.isDirectory()) {
			putClasses(builder, new File(root, PACKAGE_PATH), PACKAGE_PATH);
		} else {
			JarFile jar = new JarFile(root);
			try {
				for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
					String name = ((JarEntry) entries.nextElement()).getName();
					// Subpackages and nested classes match as well, e.g.
					// com/ibm/tpcrm/install/beans/config/WebSphereConfig.class.
					if (name.startsWith(PACKAGE_PATH) && name.endsWith(".class")) {
						builder.putClass(toClassName(name));
					}
				}
			} finally {
				jar.close();
			}
		}
	}

	private static void putClasses(ProductBuilderSupport builder, File dir, String path) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that does not exist, so a tree without the package
		// puts nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				putClasses(builder, files[i], path + files[i].getName() + "/");
			} else if (files[i].getName().endsWith(".class")) {
				builder.putClass(toClassName(path + files[i].getName()));
			}
		}
	}

	private static String toClassName(String path) {
		// Example: com/ibm/tpcrm/install/beans/Command.class becomes
		// com.ibm.tpcrm.install.beans.Command.
		return path.substring(0, path.length() - ".class".length()).replace('/', '.');
	}
}
