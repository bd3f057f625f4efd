package app.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** Text file handler - read/write line by line.	*/
public class LineFile
{
	/**
	 * The whole file is read into memory and written back by every editing method, and blank lines
	 * are dropped whenever it is rewritten.
	 */
	public File file;
	public String separator;

	/**
	 * The separator is the text between key and value, used by getKey, updateEntry and addEntry.
	 */
	public LineFile(File filename, String entrySeparator) {
		file = filename;
		separator = entrySeparator;
	}

	/**	Inserts a line to the file, before or after another given line.
 	*
 	*	@param data the line to insert
 	*	@param targetPointer start of the line next to which data is put. If null, data is put at the start or at the end of the file.
 	*	@param beforeTheLine true to put data before the line, false to put it after the line
 	*	@return true if the file has been written	*/
	public boolean insertLine(String data, String targetPointer, boolean beforeTheLine) throws IOException {
		boolean success = false;
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		try {
			iniFile = new BufferedReader(new FileReader(file));
		   	String content = "", line = null;
		   	boolean inserted = false;
			// A null target with beforeTheLine true puts data first and marks success up front, so
			// even an empty file gets rewritten.
			if (targetPointer == null && beforeTheLine == true) {
				content += data + "\n";
				inserted = true;
				success = true;
			}
		   	while ((line = iniFile.readLine()) != null) {
				if (line.length() == 0) continue;
				// Runs of whitespace are collapsed before comparing, so "font    12" matches the
				// target "font 12", and the match is a case-insensitive prefix test.
				String comparedLine = line.replaceAll("(\\s+)", " ").trim();
				// Only the first matching line receives the data, since inserted is set once it is
				// placed.
				if ((inserted == false)
					&& (targetPointer != null)
					&& ((comparedLine.toLowerCase().startsWith(targetPointer.toLowerCase()))
						|| comparedLine.startsWith(targetPointer))
					)
					{
						if (beforeTheLine) {
							content += data + "\n";
							content += line + "\n";
						} else {
							content += line + "\n";
							content += data + "\n";
						}
						inserted = true;
						success = true;
					} else {
						content += line + "\n";
					}
		    }
		    if ((targetPointer == null) && (!beforeTheLine)) {
		    	// insert at the end
		    	success = true;
		    	content += data + "\n";
		    }
		    // If a non-null target is never found, the file is left untouched and false is
		    // returned.
		    if (success) {
		    	outFile = new FileWriter(file);
		    	outFile.write(content);
		    }
		} finally {
			try {
				// The writer is closed first so the new content is flushed, and close errors are
				// ignored.
				if (outFile != null)
					outFile.close();
				if (iniFile != null)
					iniFile.close();
			} catch (Exception e) {
			}
		}
		return success;
	}

	/** Adds an entry to a file. If an entry with the same key exists, it is updated instead,
	 *  otherwise the entry is appended at the end of the file. Empty lines are dropped.
	 *  @param key Key to add
	 *  @param value value of the key
	 *  @param comment not used
	 */
	public void addEntry(String key, String value, String comment) throws IOException {
		// An existing key is updated in place, and then nothing is appended.
		if (updateEntry(key, value)) {
			return;
		}
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		try {
			iniFile = new BufferedReader(new FileReader(file));
		   	String content = "", line = null;
		   	while ((line = iniFile.readLine()) != null) {
				if (line.length() == 0) continue;
				// On append, every kept line is written back trimmed.
				content += line.trim() + "\n";
		    }
		    content += key + separator + value + "\n";
		    outFile = new FileWriter(file);
		    outFile.write(content);
		} finally {
			try {
				iniFile.close();
				outFile.close();
			} catch (Exception e) {
			}
		}
	}

	/** Check if a single line matches the given pattern. Matching lines are passed to
	 *	rewriteLine method.
	 *
	 *	@param line line to process
	 *	@return true if the line matches, false otherwise
	 */
	public boolean matchesLine(String line) {
		// By default nothing matches, so rewriteMatchingLines and hasMatchingLine return false
		// unless this is overridden.
		return false;
	}

	/** Updates the file replacing every matching line by the result of rewriteLine.
	 *
	 *	@return true if any line matched and the file has been written, false otherwise
 	 */
	public boolean rewriteMatchingLines() throws IOException {
		boolean success = false;
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		try {
			String content = "", line = null;

			iniFile = new BufferedReader(new FileReader(file));
			while ((line = iniFile.readLine()) != null) {
				// Lines are trimmed before matching and are written back in trimmed form.
				line = line.trim();
				if (line.length() == 0) continue;
				if (matchesLine(line) == true) {
					success = true;
					line = rewriteLine(line);
				}
				// A null result from rewriteLine erases the line.
				if (line != null)
				content += line + "\n";
			}
			if (success == true) {
				outFile = new FileWriter(file);
				outFile.write(content);
			} else {
				return false;
			}
		} finally {
			try {
				iniFile.close();
				outFile.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/** Update single line.
	 *
	 *	@param line line to process
	 *	@return new line, its used for updating the file. Null to erase a line.
	 */
	public String rewriteLine(String line) {
		// By default every matching line is erased.
		return null;
	}

	/** Check if there is a matching line.
	 */
	public boolean hasMatchingLine() throws IOException {
		BufferedReader iniFile = null;
		try {
			String line = null;
			iniFile = new BufferedReader(new FileReader(file));
			while ((line = iniFile.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) continue;
				if (matchesLine(line) == true) {
					return true;
				}
			}
		} finally {
			try {
				iniFile.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**	Lines in a file have such format
 	* 		key value
 	*	this method returns the values of all lines which start with the given key,
 	*	the value being the second whitespace separated word of a line.
 	*	For example for the following file:
 	*
 	*	bold 1
 	*	bold 2
 	*	bold 3
 	*
 	*	it returns an array of ("1", "2", "3");
	 */
	public String[] getValues(String key) throws IOException {
		BufferedReader iniFile = null;
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		try {
			String line = null;
			iniFile = new BufferedReader(new FileReader(file));
			while ((line = iniFile.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) continue;
				// Only the line is lower-cased, so the key must be given in lower case, and as a
				// prefix "bold" also matches "boldness 4".
				if ((line.toLowerCase().startsWith(key))) {
					data.add(line);
				}
			}
			String str[];
			for (String l : data) {
				// The value is the second whitespace-separated token only, so "bold  2 x" gives
				// "2", and a line holding just the key is skipped.
				str = l.split("\\s+");
				if (str.length < 2 || str[1].length() == 0) continue;
				values.add(str[1]);
			}
		} finally {
			try {
				iniFile.close();
			} catch (Exception e) {
			}
		}
		return values.toArray(new String[0]);
	}

	/**	Returns the key of a line, the part before the separator, trimmed and in lower case.
 	*
 	*	@param line line to process
 	*	@return the key, or null if the line has no key
 	*/
	public String getKey(String line) {
		// A separator at position 0 or no separator both give null; with separator "=", "Font =
		// 12" gives "font".
		int index = line.indexOf(separator);
		if (index > 0) {
			return line.substring(0, index).trim().toLowerCase();
		}
		return null;
	}

	/** Strip comments from a line. Supports # comments.
	 *
	 *	@param line line to process
	 *	@return line with comments stripped
	 */
	public String stripComment(String line) {
		if (line == null) return line;
		// Only the first '#' counts, and the text before it is kept untrimmed, so "size 3 # big"
		// gives "size 3 ".
		int index = line.indexOf("#");
		if (index == -1) return line;
		if (index == 0) return "";
		return line.substring(0, index);
	}

	/**
	 * Removes only the first line that starts with comment, compared with whitespace collapsed and
	 * case ignored, and rewrites the file only when a line was removed.
	 */
	public boolean removeLine(String comment) throws IOException {
		if (comment == null) {
			return false;
		}
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		boolean removed = false;
		try {
			iniFile = new BufferedReader(new FileReader(file));
		   	String content = "", line = null;
		   	while ((line = iniFile.readLine()) != null) {
				if (line.length() == 0) continue;
				String comparedLine = line.replaceAll("(\\s+)", " ").trim();
				if (removed == false
					&& ((comparedLine.toLowerCase().startsWith(comment.toLowerCase()))
						|| comparedLine.startsWith(comment))
					)
					{
						removed = true;
					} else {
						content += line + "\n";
					}
		    }
		    if (removed) {
		    	outFile = new FileWriter(file);
		    	outFile.write(content);
		    }
		} finally {
			try {
				if (outFile != null)
					outFile.close();
				if (iniFile != null)
					iniFile.close();
			} catch (Exception e) {
			}
		}
		return removed;
	}

	/** Replaces all lines starting with comment by a set of lines "comment value",
	 *  put after the first line starting with lineToInsertAfter, if found.
	 */
	public boolean insertLinesAfter(String comment, String list[], String lineToInsertAfter) throws IOException {
		// Both comment and lineToInsertAfter are compared against lower-cased lines, so both
		// should be lower case; an anchor line that itself starts with comment is dropped before
		// the search.
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		boolean inserted = false;
		try {
			iniFile = new BufferedReader(new FileReader(file));
		   	String content = "", line = null;
		   	ArrayList<String> lines = new ArrayList<String>();
		   	while ((line = iniFile.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) continue;
				if (line.toLowerCase().startsWith(comment)) continue;
				lines.add(line);
			}
			// For comment "bold" and list {"1","2"} the block is "bold 1\nbold 2\n".
			String data = "";
			for (String s : list) {
				data += comment + " " + s + "\n";
			}
			content = "";
			for (String line2 : lines) {
				content += line2 + "\n";
				if (inserted == false && line2.toLowerCase().startsWith(lineToInsertAfter)) {
					content += data;
					inserted = true;
				}
			}
		    // If the anchor is not found, the file is not rewritten, so the old comment lines
		    // stay.
		    if (inserted) {
			    outFile = new FileWriter(file);
			    outFile.write(content);
		    }
		} finally {
			try {
				iniFile.close();
				if (outFile != null)
				outFile.close();
			} catch (Exception e) {
			}
		}
		return inserted;
	}

	/**
	 * Every line whose text before the first separator equals key, ignoring case, is replaced, not
	 * just the first; that text is not trimmed, so "font = 1" does not match key "font" with
	 * separator "=".
	 */
	public boolean updateEntry(String key, String value) throws IOException {
		BufferedReader iniFile = null;
	  	FileWriter outFile = null;
		boolean inserted = false;
		try {
			iniFile = new BufferedReader(new FileReader(file));
		   	String content = "", line = null;
		   	while ((line = iniFile.readLine()) != null) {
		   		// Length is tested before trimming, so a whitespace-only line survives as an empty
		   		// line.
		   		if (line.length() == 0) continue;
				line = line.trim();
				int pos = line.indexOf(separator);
				if (pos != -1) {
					String k = line.substring(0, pos);
					if (k.length() != 0) {
						if (k.equalsIgnoreCase(key) || k.equals(key)) {
							line = key + separator + value;
							inserted = true;
						}
					}
				}
				content += line + "\n";
		    }
		    if (inserted) {
			    outFile = new FileWriter(file);
			    outFile.write(content);
		    }
		} finally {
			try {
				iniFile.close();
				if (outFile != null)
				outFile.close();
			} catch (Exception e) {
			}
		}
		return inserted;
	}
}
