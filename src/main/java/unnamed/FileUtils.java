/*
 * Static file helpers: recursive delete and listing, reading a whole file as text, counting and
 * removing leading lines, creating a file along with its parent directories, and appending text.
 * readFileText logs I/O errors and returns null. countLines, removeFirstLines, createFile and
 * appendToFile pass IOException on to the caller.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{
	private FileUtils() {}

	public static void deleteDirectoryPath(String path)
	{
		deleteRecursive(new File(path));
	}

	/**
	 * Depth-first: children go before the directory itself, because File.delete fails on a
	 * non-empty directory. Delete results are ignored. Preconditions.checkNotNull only logs, so a
	 * null f then throws NullPointerException at listFiles.
	 */
	static public void deleteRecursive(File f)
	{
		Preconditions.checkNotNull(f);
		// listFiles returns null for a plain file or an unreadable directory, and then only f
		// itself is deleted.
		File[] children = f.listFiles();
		if(children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
				{
					FileUtils.deleteRecursive(child);
				}
				else
				{
					child.delete();
				}
			}
		}
		f.delete();
	}

	public static String readFileText(File file)
	{
		try
		{
			final FileInputStream inputStream = new FileInputStream(file);
			try
			{
				final FileChannel fileChannel = inputStream.getChannel();
				// Maps the whole file read-only and decodes it with the platform default charset;
				// the string is built before the stream is closed.
				final MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY,
																		  0,
																		  fileChannel.size());
				return Charset.defaultCharset().decode(mappedByteBuffer).toString();
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			Logger.log(LogFlags.FLAG_ERROR, FileUtils.class, new Object[]{"${278}", e.getCause(), e.getMessage()});
		}
		// Null signals a read failure, while an empty file gives an empty string.
		return null;
	}

	public static boolean fileExists(String strFileName)
	{
		boolean isExists = false;
		if (strFileName != null)
		{
			File file = new File(strFileName);
			isExists = file.exists();
		}

		return isExists;
	}

	public static List<File> listFilesPath(String path, boolean recursive)
	{
		List<File> files = new ArrayList<File>();
		// path must name a readable directory, since a null from listFiles is not handled.
		// Directories are entered only when recursive is true; otherwise they are returned as
		// entries.
		for(File f : new File(path).listFiles())
		{
			if(f.isDirectory() && recursive)
			{
				files.addAll(listFilesPath(f.getAbsolutePath(), true));
			}
			else
			{
				files.add(f);
			}
		}
		return files;
	}

	public static long getFileLength(String fileName)
	{
		File file = new File(fileName);
		// Directories count as 0, and File.length also gives 0 for a missing file.
		if (file.isDirectory())
			return 0;
		return file.length();
	}

	public static int countLines(File filename) throws IOException
	{
		int ret = 0;
		if (filename != null)
		{
			LineNumberReader reader = new LineNumberReader(new FileReader(filename));
			try
			{
				reader.skip(Long.MAX_VALUE);
				// Skipping to the end makes the reader count every line terminator, and adding 1
				// counts a last line without a trailing newline: "a\nb" gives 2, and an empty file
				// gives 1.
				ret = reader.getLineNumber() + 1;
			}
			catch (Exception ex)
			{}
			finally
			{
				reader.close();
			}
		}
		return ret;
	}



	/**
	 * Moves the bytes after the first size lines to the start of the file in 1 KB blocks, then
	 * truncates the file. readPosition is where the next block is written and writePosition is
	 * where it is read from. Removing 1 line from "a\nbc": readLine stops at offset 2, "bc" is
	 * copied to offset 0 and the length is set to 2.
	 */
	public static void removeFirstLines(File file, int size) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(file, "rw");

		long readPosition = raf.getFilePointer();
		for (int i = 0; i < size; i++)
		{
			raf.readLine();
		}

		long writePosition = raf.getFilePointer();
		byte[] buff = new byte[1024];

		int length;
		while (-1 != (length = raf.read(buff)))
		{
			// Blocks move toward the start of the file, so a write never overtakes bytes not yet
			// read.
			raf.seek(readPosition);
			raf.write(buff, 0, length);

			writePosition = writePosition + length;
			readPosition = readPosition + length;

			raf.seek(writePosition);
		}

		raf.setLength(readPosition);
		raf.close();
	}

	public static void ensureParentDirectory(String absoluteFilePath)
	{
		File file = new File(absoluteFilePath);
		File parent = file.getParentFile();
		// getParentFile is null for a bare file name, so the path must include a directory.
		if( ! parent.exists())
		{
			parent.mkdirs();
		}
	}

	public static void createFile(String absoluteFilePath) throws IOException
	{
		ensureParentDirectory(absoluteFilePath);
		new File(absoluteFilePath).createNewFile();
	}

	public static void appendToFile(String absoluteFilePath, String text) throws IOException
	{
		// true opens the file in append mode, and the writer uses the platform default charset.
		FileWriter writer = new FileWriter(absoluteFilePath, true);
		try
		{
			writer.write(text);
		}
		finally
		{
			writer.close();
		}
	}
}
