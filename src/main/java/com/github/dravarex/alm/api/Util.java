package com.github.dravarex.alm.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Util {

	/**
	 * Realiza a carga dos dados referentes ao ALM presentes em arquivos de
	 * configurações.
	 */
	public static Properties readAlmProperties(Class clazz) throws IOException {
		Properties almProperties = new Properties();
		// A relative path is resolved against the working directory. A class without AlmOptions
		// causes a NullPointerException here.
		File file = new File(getOptions(clazz).properties());
		try (FileInputStream iStr = new FileInputStream(file)) {
			almProperties.load(iStr);
		}
		return almProperties;
	}

	private static AlmOptions getOptions(Class clazz) {
		return (AlmOptions) clazz.getAnnotation(AlmOptions.class);
	}

}
