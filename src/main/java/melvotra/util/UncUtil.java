package melvotra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A utility to assist with converting between UNC and local Windows paths.
 */

public class UncUtil
	{
	/**
	 * Builds a fresh share map on every call, which runs two PowerShell queries of up to 10
	 * seconds each; for repeated checks build the map once and use the two-argument overload.
	 */
	public static boolean isShared (String uncOrLocalPath) throws IOException
		{
		return isShared (uncOrLocalPath, buildSharedMap());
		} /** isShared **/

	/**
	 * Case-insensitive prefix test; two nulls count as a match, and one null does not.
	 */
	private static boolean iStartsWith (String value, String string)
		{
		if (value == null)
			return (string == null);
		else if (string == null)
			return false;
		else
			return value.toLowerCase().startsWith (string.toLowerCase());
		} /** iStartsWith **/

	/**
	 * The text to find is matched literally and case-insensitively, not as a regex, and only its
	 * first occurrence is replaced.
	 */
	private static String iReplaceFirst (String value, String regex, String replacement)
		{
		int index = value.toLowerCase().indexOf (regex.toLowerCase());
		if (index == -1)
			return value;
		else
			return value.substring (0, index) + replacement + value.substring (index + regex.length());
		} /** iReplaceFirst **/

	/**
	 * Matches only against the keys, the local side of the map. A null path throws, and an empty
	 * path becomes "\" before matching.
	 */
	public static boolean isShared (String uncOrLocalPath, Map<String,String> sharedDriveInfo)
		{
		if (!uncOrLocalPath.contains ("\\"))
			uncOrLocalPath += "\\";		// ensure at least 1 backslash so 'Z:' returns isShared==true

		for (String key : sharedDriveInfo.keySet())
			{
			if (iStartsWith (uncOrLocalPath, key))
				return true;
			} /** for **/
		return false;
		} /** isShared **/

	public static String convertToLocal (String path) throws IOException
		{
		return convertToLocal (path, buildSharedMap());
		} /** convertToLocal **/

	/**
	 * Return the local equivalent of the given UNC path.
	 * Will return the original path if it doesn't start with '\\'.
	 */
	public static String convertToLocal (String path, Map<String,String> sharedDriveInfo)
		{
		// The literal is two backslashes, so only UNC-style input is converted.
		if ((path == null) || !path.startsWith ("\\\\"))
			return path;

		String localPath = null;
		// Every entry is tried and the shortest result wins. On equal length the first in the
		// map's iteration order is kept.
		for (Map.Entry<String,String> entry : sharedDriveInfo.entrySet())
			{
			if (iStartsWith (path, entry.getValue()))
				{
				String sharedWinDrive = entry.getKey();
				// drop the trailing backslash of the local path, the remainder of the UNC path supplies it
				if (sharedWinDrive.endsWith ("\\"))
					sharedWinDrive = sharedWinDrive.substring (0, sharedWinDrive.length() - 1);
				// For example, key Z:\ with value \\srv\data turns \\srv\data\a.txt into Z: plus
				// \a.txt, giving Z:\a.txt.
				String candidate = sharedWinDrive + path.substring (entry.getValue().length());

				// only set candidate if it's the first or shorter than previous candidate(s)
				if ((localPath == null) || (candidate.length() < localPath.length()))
					localPath = candidate;
				} /** if **/
			} /** for **/

		// no matching share, return the original input
		return (localPath!=null)? localPath : path;
		} /** convertToLocal **/


	public static String convertToUnc (String uncOrLocalPath) throws IOException
		{
		return convertToUnc (uncOrLocalPath, buildSharedMap());
		} /** convertToUnc **/

	/**
	 * Return the UNC equivalent of the given local path.
	 * Will return the original path if it starts with '\\'.
	 */
	public static String convertToUnc (String uncOrLocalPath, Map<String,String> sharedDriveInfo)
		{
		// A null path throws. An unmatched input comes back with the appended backslash, so "Z:"
		// returns "Z:\" and "" returns "\".
		if (!uncOrLocalPath.contains ("\\"))
			uncOrLocalPath += "\\";		// ensure at least 1 backslash so 'Z:' returns UNC path

		List<String> sharedDrives = new ArrayList<>(sharedDriveInfo.keySet());
		sharedDrives.sort(new LengthSorter());	// longest first so the most specific drive matches
		for (int i = 0; i < sharedDrives.size(); i++)
			{
			String sharedWinDrive = sharedDrives.get (i);
			if (iStartsWith (uncOrLocalPath, sharedWinDrive))
				{
				// For example, key D:\ with value \\host\D becomes \\host\D\, so D:\a.txt maps to
				// \\host\D\a.txt.
				String sharedPath = sharedDriveInfo.get (sharedWinDrive);
				// ensure target UNC path ends in trailing backslash if matching Windows drive letter `X:\` or alias `netname\`
				if (sharedWinDrive.endsWith ("\\") && !sharedPath.endsWith ("\\"))
					sharedPath += "\\";
				return iReplaceFirst (uncOrLocalPath, sharedWinDrive, sharedPath);
				} /** if **/
			} /** for **/
		// no matching shared drive, return the input path
		return uncOrLocalPath;
		} /** convertToUnc **/


	/**
	 * Keys are local paths or drives and values are UNC paths. Mapped drives are read second, so
	 * they overwrite a share entry with the same key. An interrupt leaves the map partly filled,
	 * while an IOException propagates.
	 */
	public static Map<String,String> buildSharedMap() throws IOException
		{
		Map<String,String> result = new HashMap<>();

		try
			{
			StringBuffer sharesOut = new StringBuffer();

			// Column order matters: the first CSV column becomes the map key.
			execBlocking (
				Arrays.asList ("powershell.exe", "-Command", "\"& {get-WmiObject -class Win32_Share -filter 'Type = 0' | select Path, Name | ConvertTo-Csv}\""),
				sharesOut,
				System.err,
				10_000);

			// Here the second column is a share name that still has to be turned into a UNC path.
			addMapEntriesFromCsv (result, sharesOut.toString(), true);
			}
		catch (InterruptedException exc)
			{
			exc.printStackTrace();
			}

		try
			{
			StringBuffer mappedDrivesOut = new StringBuffer();

			execBlocking (
				Arrays.asList ("powershell.exe", "-Command", "\"& {get-WmiObject -class Win32_MappedLogicalDisk | select Name, ProviderName | ConvertTo-Csv}\""),
				mappedDrivesOut,
				System.err,
				10_000);

			// These rows already hold a UNC path and are stored as read.
			addMapEntriesFromCsv (result, mappedDrivesOut.toString(), false);
			}
		catch (InterruptedException exc)
			{
			exc.printStackTrace();
			}

		return result;
		} /** buildSharedMap **/

	/**
	 * Returns once the process ends or is killed after the timeout, and after both readers finish,
	 * so the output may be partial after a timeout.
	 */
	private static void execBlocking (List<String> process, Appendable output, Appendable errout, int timeoutMillis) throws IOException, InterruptedException
		{
		Process p = new ProcessBuilder (process).start();
		// Closing stdin gives the child end of input, so it cannot block waiting to read it.
		p.getOutputStream().close();

		// Both streams are drained on their own threads so a full pipe cannot stall the child
		// before waitFor returns.
		Thread t1 = new Thread (() -> consume (p.getInputStream(), output));
		t1.start();
		Thread t2 = new Thread (() -> consume (p.getErrorStream(), errout));
		t2.start();

		if (!p.waitFor (timeoutMillis, TimeUnit.MILLISECONDS))
			{
			System.err.println ("[UncUtil] process time out");
			p.destroyForcibly();
			}

		t1.interrupt();
		t2.interrupt();
		t1.join();
		t2.join();
		} /** execBlocking **/

	/**
	 * Rewrites line endings to the platform separator. A read error is printed and the text read
	 * so far is kept.
	 */
	private static void consume (InputStream is, Appendable out)
		{
		BufferedReader bin = null;
		try
			{
			bin = new BufferedReader (new InputStreamReader (is));

			String line = bin.readLine();
			while (line != null)
				{
				out.append (line).append (System.lineSeparator());

				line = bin.readLine();
				} /** while **/
			} /** try **/
		catch (IOException x)
			{
			x.printStackTrace();
			} /** catch **/
		} /** consume **/

	private static void addMapEntriesFromCsv (Map<String,String> map, String csv, boolean isShareOut) throws IOException
		{
		if ((csv == null) || csv.isEmpty())
			return;

		// Looked up once per CSV; an unknown host fails the whole map build.
		String hostname = getHostname();

		// The first line not starting with # is the column header.
		boolean firstLine = true;
		for (String line : csv.split ("\\R"))	// apparently handles lone "\r" but Windows "\r\n" should be OK using this too
			{
			// #TYPE System.Management.ManagementObject#ROOT/cimv2/Win32_MappedLogicalDisk
			if (line.startsWith ("#"))
				continue;

			if (firstLine)
				{
				firstLine = false;
				continue;	// skip the CSV header line
				} /** if **/

			// Splits only on commas followed by an even number of quotes up to line end; "a,b","c"
			// gives two fields.
			String[] entry = line.split (",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");	// split on commas not inside quotes
			// Rows without exactly two fields are dropped.
			if (entry.length != 2)
				continue;

			// Removes one leading and one trailing quote only.
			String winDrive = entry[0].replaceAll ("^\"|\"$", "");	// remove surrounding quotes
			String unc = entry[1].replaceAll ("^\"|\"$", "");		// remove surrounding quotes

			if (winDrive.isEmpty() || unc.isEmpty())
				continue;

			if (isShareOut)
				{
				// Keeps the text from two characters past the colon, so D:\data becomes
				// \\host\data.
				if (unc.contains (":"))
					unc = String.format ("\\\\%s\\%s", hostname, unc.substring (unc.indexOf (":") + 2));
				else		// no drive letter
					unc = String.format ("\\\\%s\\%s", hostname, unc);
				} /** if **/

			// A repeated key keeps the last row.
			map.put (winDrive, unc);
			} /** for **/
		} /** addMapEntriesFromCsv **/

	private static String getHostname() throws IOException
		{
		return InetAddress.getLocalHost().getHostName();
		} /** getHostname **/


	/**
	 * Manual check; each test path starts many PowerShell runs, since the one-argument overloads
	 * rebuild the map each time.
	 */
	public static void main (String[] args)
		{
		for (String test : Arrays.asList (
			                               "C:\\Users\\user1\\Desktop\\MyGreatStuff\\woot.text",
			                               "C:\\my share\\my stuff\\secrets\\DONTreadMe.txt",
			                               "Y:\\multi_mesh.psm",
			                               "Z:",
			                               "\\\\fileserver1.example\\Users\\",
			                               "\\\\fileserver2.example\\my share\\untitled\\untitled.psm",
			                               "C:\\Users\\user2\\Desktop\\case-26895\\untitled.psm",
			                               "\\\\fileserver3.example\\my share with space\\untitled.psm",
			                               "Z:\\temp\\case-26895\\untitled.psm",
			                               "Z:\\temp\\case-26895\\ZzZitled.psm",
			                               ""
			                             ))
			{
			try
				{
				System.out.printf ("isShared(\"%s\"): %s%n", test, isShared (test));
				System.out.printf ("convertToUnc(\"%s\"): \"%s\"%n", test, convertToUnc (test));
				System.out.printf ("convertToLocal(\"%s\"): \"%s\"%n", test, convertToLocal (test));
				System.out.printf ("convertToLocal(convertToUnc(\"%s\")): \"%s\"%n", convertToUnc (test), convertToLocal (convertToUnc (test)));

				Map<String,String> sharedDriveInfo = buildSharedMap();
				System.out.printf ("[cache] convertToUnc(\"%s\"): \"%s\"%n", test, convertToUnc (test, sharedDriveInfo));
				System.out.printf ("[cache] convertToLocal(\"%s\"): \"%s\"%n", test, convertToLocal (test, sharedDriveInfo));
				System.out.printf ("[cache] convertToLocal(convertToUnc(\"%s\")): \"%s\"%n", convertToUnc (test, sharedDriveInfo), convertToLocal (convertToUnc (test, sharedDriveInfo)));
				System.out.println();
				} /** try **/
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
			} /** for **/
		} /** main **/

	} /** UncUtil **/
