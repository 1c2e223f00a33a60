package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Item names listed in a TOC file. contains is an exact, case-sensitive match against whole lines.
 */
class TocFile
{
  public static final String DEFAULT_TOC_FILE_NAME = "properties/properties.txt";
  private static final String END_OF_PROPERTIES    = "END_OF_PROPERTIES";

  Vector m_entries;

  private TocFile(Vector entries) {
    m_entries = entries;
  }

  public boolean contains(String item) {
    return m_entries.contains(item);
  }

  
  /** Reads in a Table of Contents file and writes the
   *  results to a new TocFile instance.
   * @param locale the qualified locale string, or null
   * @param namespace the name space of the user
   * @param toc the table of contents file, or null for the default
   */
  public static TocFile getTocFile(String locale, String namespace, String toc)
    throws MalformedURLException,IOException
  {
    InputStream Is;
    // A null name means "properties/properties.txt", resolved under the given locale and
    // namespace.
    if (toc == null) {
      toc = DEFAULT_TOC_FILE_NAME;
    }

    Is = LoaderHelpers.getResourceAsStream(locale, namespace, toc);
    Debug.stAssert(Is != null);
    try {
      BufferedReader b_input = new BufferedReader(new InputStreamReader(Is));
      String current_line;
      Vector prop_file_names = new Vector();

      current_line = b_input.readLine();
      // Reading stops at the first line starting with END_OF_PROPERTIES, or at the end of the
      // stream. Lines are kept untrimmed, so a trailing space prevents a match.
      while ((current_line != null) &&
        (!current_line.startsWith(END_OF_PROPERTIES))) {
          prop_file_names.addElement(current_line);
          current_line = b_input.readLine();
      }
      return new TocFile(prop_file_names);
    } finally {
      Is.close();
    }
  }
}
