/*
 * Wraps a property resource bundle with typed accessors for ints, fonts, MessageFormat-formatted
 * strings and newline-split string lists. A loader builds it from a stream, links it to a less
 * specific bundle through setParent so that missing keys fall back to that parent, and calls
 * setLoader to supply the locale used for formatting. Every accessor goes through getString, so a
 * key absent from the whole chain throws MissingResourceException.
 */
package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

public class STBundle extends PropertyResourceBundle
{
  private ResourceLoaderService m_loader = null;

  /*******************************************************************
   * Constructs a fully initialized <code>STBundle</code>.
   ******************************************************************/
  public STBundle(InputStream stream) throws IOException
  {
    super(stream);
  }

  /************************************************************************
   * Return the STBundle item as an integer value.
   *
   * @param key string to search for
   *
   * @return <code>integer</code> value of string found
   *
   * @exception MissingResourceException Thrown when the string name
   * cannot be located.
   ***********************************************************************/
  public int getInt(String key)
    throws MissingResourceException
  {
    // A value that is not a plain decimal integer makes parseInt throw NumberFormatException; for
    // example "12" gives 12 but "12pt" throws.
    return Integer.parseInt(getString(key));
  }

  /**
   * Takes an STBundle and, being declared in this package, lets ResourceLoaderComp chain bundles
   * from most to least specific locale.
   */
  protected void setParent(STBundle parent)
  {
    super.setParent(parent);
  }

  public String formatString(String key, Object arguments[])
    throws MissingResourceException
  {
    String pattern = getString(key);
    // The locale is set before the pattern is applied because applyPattern builds number and date
    // subformats from the current locale; with no loader attached the platform default is used.
    MessageFormat formatter = new MessageFormat("");
    formatter.setLocale(m_loader != null ? m_loader.getLocale() : Locale.getDefault());
    formatter.applyPattern(pattern);
    return formatter.format(arguments);
  }

  public String formatString(String key,String one)
    throws MissingResourceException
  {
    Object arguments[] = new Object[1];
    arguments[0] = one;
    return formatString(key, arguments);
  }

  public Font getFont(String key_name,String style_name,String size_name)
    throws MissingResourceException
  {
    String   font_name;
    int      font_size;
    String   font_style;
    Font     font;

    font_name = getString(key_name);
    font_style = getString(style_name);
    font_size = getInt(size_name);

    // The style match ignores case; any other value, such as "bolditalic", yields a plain font.
    if (font_style.equalsIgnoreCase("italic")) {
      font = new Font(font_name,Font.ITALIC,font_size);
    } else {
      if (font_style.equalsIgnoreCase("bold")) {
        font = new Font(font_name,Font.BOLD,font_size);
      } else {
        font = new Font(font_name,Font.PLAIN,font_size);
      }
    }
    return font;
  }


  public String[] formatStringArray(String key)	throws MissingResourceException
  {
    String name_list = getString(key);
    // Splits on newlines only and drops empty lines, so "a\n\nb" yields two entries.
    StringTokenizer tokenizer = new StringTokenizer(name_list,"\n");
    String[] name_array = new String[tokenizer.countTokens()];
    for (int i=0;i<name_array.length; i++) {
      name_array[i] = tokenizer.nextToken();
    }
    return name_array;
  }

  public String[] formatStringArray(String key, Object arguments[])	throws MissingResourceException
  {
    String name_array[];
    String name_list = formatString(key,arguments);
    StringTokenizer tokenizer = new StringTokenizer(name_list,"\n");
    name_array = new String[tokenizer.countTokens()];
    for (int i=0;i<name_array.length; i++) {
      name_array[i] = tokenizer.nextToken();
    }
    return name_array;
  }


  protected void setLoader(ResourceLoaderService loader)
  {
    m_loader = loader;
  }

  /**
   * Reads a bundle from the stream LoaderHelpers opens for this locale, namespace and name, and
   * closes the stream even when parsing fails; the new bundle has no parent or loader yet.
   */
  public static STBundle getBundle(String locale, String namespace, String archive_name)
    throws MalformedURLException,IOException
  {
    InputStream Is;
    Is = LoaderHelpers.getResourceAsStream(locale, namespace, archive_name);
    Debug.stAssert(Is != null);
    try {
      return new STBundle(Is);
    } finally {
      Is.close();
    }
  }


}
