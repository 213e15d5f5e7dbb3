package com.zalvavel.selenium.api;

import org.openqa.selenium.OutputType;

/**
 * Moves files and folders between the caller and the device.
 */
public interface IMobileFiles
{
	/**
	 * Leaves the file in the repository under fileKey.
	 */
	<X> X getFile(String deviceFile, String fileKey, OutputType<X> outputType);

	<X> X getFile(String deviceFile, OutputType<X> outputType);

	<X> X getFolder(String deviceFolder, OutputType<X> outputType);

	void putFile(String file, String deviceFile);

	void putFile(byte[] data, String deviceFile);

	void deleteFile(String deviceFile);
}
