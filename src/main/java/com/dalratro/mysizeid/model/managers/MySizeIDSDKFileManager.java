/*
 * Copies a bundled asset into the app's private files directory the first time it is asked for and
 * returns the copy's absolute path. getSubtitleFileAbsolutePath reuses an existing copy; otherwise
 * it streams the asset through copyFile and releases both streams in closeStreams whatever the
 * outcome.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * This class copies asset files to the app's internal storage
 * </p>
 */
public class MySizeIDSDKFileManager
{
	private MySizeIDSDKFileManager()
	{}

	public static String getSubtitleFileAbsolutePath(Context context, String subtitleFileName)
	{
		File subtitleFile = context.getFileStreamPath(subtitleFileName);

		if (subtitleFile.exists())
		{
			return subtitleFile.getAbsolutePath();
		}

		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = context.getAssets().open(subtitleFileName);
			out = new FileOutputStream(subtitleFile, false);
			copyFile(in, out);
			return subtitleFile.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A copy cut short must not be taken for the whole file by later calls.
			subtitleFile.delete();
		}
		finally
		{
			closeStreams(in, out);
		}

		// Reached only after a failed copy. Callers get an empty string rather than null and must
		// check for it.
		return "";
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Closes each non-null stream and swallows its IOException, so one failing close still lets
	 * the next one run. A stream is null when opening failed before it was created.
	 */
	private static void closeStreams(Closeable... streams)
	{
		if (streams == null)
		{
			return;
		}

		for (Closeable s : streams)
		{
			if (s != null)
			{
				try
				{
					s.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
