package org.galtanix.northboundapi.util;

import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;

/**
 * Wraps one Properties set. Every getter reads through get(), so a key missing from the set falls
 * back along its defaults chain, which for most constructors ends in the system properties.
 * Parsing and fallback for bad values are left to the Utilities parsers, which receive the key and
 * the logger.
 */
public class ConfigParameters
{
    /**
     * Specifies the property key for a list of paths to search along with the CWD to locate missing config files.
     */
    public static final String SEARCH_PATH      = "SEARCH_PATH";
    /**
     * Specifies the separator in the list of paths in the "SEARCH_PATH" property variable.
     * @see #SEARCH_PATH
     */
    public static final String SEARCH_PATH_SEP  = ":";

    /**
     * Last resort home directory for "find" operations, or the current directory (i.e. ".")
     * @see #findFile(String, String, boolean)
     */
    public static final File USER_HOME = new File(System.getProperty("user.home", "."));


    /**
     * Properties used for parameter lookup.
     */
    public final Properties init_props;

    /**
     * Logger for parameter parsing messages, or null.
     */
    public final Logger logger;


    /**
     * Static alias for the similarly named instance method. If 'params' is null, 'path' is used as is.
     * @see #findFile(String, String, boolean)
     */
    public static File FindFile(String path, ConfigParameters params, String what)
    { return (params != null) ? params.findFile(path, what) : (new File(path)); }

    /**
     * Instantiates a "Properties" set using the system properties as the defaults for it.
     * @param init_params the initialization parameters for the instance.
     * @return a "Properties" set with "System.getProperties()" as defaults and all of 'init_params'
     * @see #ConfigParameters(Map,Logger)
     * @see System#getProperties()
     */
    public static Properties ParamsToProps(Map<String,String> init_params)
    { return ParamsToProps(init_params, System.getProperties()); }

    /**
     * Instantiates a "Properties" set using 'def_props' as the defaults for it.
     * @param init_params the initialization parameters for the instance.
     * @return a "Properties" set with 'def_props' as defaults and all of 'init_params'
     * @see #ConfigParameters(Map,Logger)
     */
    public static Properties ParamsToProps( Map<String,String> init_params,
                                            Properties def_props
                                          )
    {
        // init_params is copied in. def_props is linked as the defaults, not copied, so later
        // changes to it show through in lookups. putAll throws NullPointerException for a null
        // map, or for a null key or value in it.
        Properties ret_val = new Properties(def_props);
        ret_val.putAll(init_params);
        return ret_val;
    }

    /**
     * Tries to parse the properties file at the indicated path, using "System.getProperties()" as defaults.
     * @param init_props_path the property file to parse
     * @param logger the logger for this ConfigParameters instance
     * @return the Properties set matching the file, or only the defaults if the file failed to parse or did not exist.
     */
    public static Properties PropsFromPath(String init_props_path, Logger logger)
    { return PropsFromPath(new File(init_props_path), System.getProperties(), logger); }

    /**
     * Tries to parse the properties file at the indicated path, using "System.getProperties()" as defaults.
     * @param init_props_path the property file to parse
     * @param logger the logger for this ConfigParameters instance
     * @return the Properties set matching the file, or only the defaults if the file failed to parse or did not exist.
     */
    public static Properties PropsFromPath(File init_props_path, Logger logger)
    { return PropsFromPath(init_props_path, System.getProperties(), logger); }

    /**
     * Tries to parse the properties file at the indicated path, using 'def_props' as defaults.
     * @param init_props_path the property file to parse
     * @param def_props the properties to use as default entries
     * @param logger the logger for this ConfigParameters instance
     * @return the Properties set matching the file, or only the defaults if the file failed to parse or did not exist.
     */
    public static Properties PropsFromPath( File init_props_path,
                                            Properties def_props,
                                            Logger logger
                                          )
    {
        // Failures are logged, not thrown. A missing or unreadable file yields only the defaults,
        // and entries loaded before a parse error stay in the result.
        Properties ret_val = new Properties(def_props);
        FileReader reader = null;

        try
            {
                // FileReader decodes with the platform default charset, not the ISO 8859-1 that
                // Properties.load(InputStream) would use.
                reader = new FileReader(init_props_path);
                ret_val.load(reader);
            }

        catch (Throwable t)
            {
                if (logger != null)
                    logger.error("Failed to load properties from " + init_props_path, t);
            }

        // Closing sits outside the first try, so the reader is still closed after a load failure.
        try { if (reader != null) reader.close(); }
        catch (Throwable t)
            {
                if (logger != null)
                    logger.error("Failed to close reader for " + init_props_path, t);
            }

        return ret_val;
    }


    /**
     * Parsed copy of "SEARCH_PATH" from the initialization parameters, plus the user home directory if it exists.
     * @see #findFile(String, String, boolean)
     */
    public final Vector<File> search_path = new Vector<File>();

    /**
     * Password scheme prefix for a password given as plain text.
     */
    public static final String PWD_TEXT_SCHEME = "text:";

    /**
     * Password scheme prefix for a password prompted for in a GUI, optionally followed by the prompt message.
     */
    public static final String PWD_GUI_SCHEME = "guiprompt:";



    /**
     * Instantiates a configuration parameters instance supplying property lookup and file parsing functions for the caller.
     * @param init_props configuration properties to use
     * @param logger logger for reporting parameter parsing messages, or null
     */
    public ConfigParameters(Properties init_props, Logger logger)
    {
        this.init_props = init_props;
        this.logger     = logger;
        // A null 'init_props' throws here, so a constructed instance always holds one.
        String path_list = init_props.getProperty(SEARCH_PATH);

        if (path_list != null)
            for (String search_dir : path_list.split(SEARCH_PATH_SEP))
            {
                File sd_file = new File(search_dir);
                if (sd_file.isDirectory() && !search_path.contains(sd_file)) search_path.add(sd_file);
            }

        // The home directory is appended last, so it is searched only after every SEARCH_PATH
        // entry.
        if (USER_HOME.isDirectory() && !search_path.contains(USER_HOME)) search_path.add(USER_HOME);
    }

    /**
     * Instantiates a configuration parameters instance supplying property lookup and file parsing functions for the caller.
     * @param init_params config parameters to add to the system property defaults (or override them)
     * @param logger logger for reporting parameter parsing messages, or null
     */
    public ConfigParameters(Map<String,String> init_params, Logger logger)
    { this(ParamsToProps(init_params), logger); }

    /**
     * Instantiates a configuration parameters instance supplying property lookup and file parsing functions for the caller.
     * @param init_props_path the path string for a Properties init file, determines initial "properties" parameter
     * @param logger logger for reporting parameter parsing messages, or null
     */
    public ConfigParameters(String init_props_path, Logger logger)
    { this(new File(init_props_path), logger); }

    /**
     * Instantiates a configuration parameters instance supplying property lookup and file parsing functions for the caller.
     * @param init_props_path the path for a Properties init file, determines initial "properties" parameter
     * @param logger logger for reporting parameter parsing messages, or null
     */
    public ConfigParameters(File init_props_path, Logger logger)
    { this(PropsFromPath(init_props_path, logger), logger); }



    /**
     * Fetches the indicated property, or the supplied default if no value if found.
     * @param key the name of the property
     * @param default_value the value to use if the property is not found
     * @return the property value if found, the default value if not (never null, if 'default_value' is not null)
     * <br/><b>Note:</b> trailing white space is NOT stripped from the non-null result if found!!
     */
    public String get(String key, String default_value)
    {
        // Properties.getProperty also searches the defaults chain, so default_value applies only
        // when the key is absent from both. A key present with an empty value returns that empty
        // value.
        String ret_val = default_value;
        if (init_props != null)
        {
            String result = init_props.getProperty(key);
            if (result != null) ret_val = result;
        }
        return ret_val;
    }

    /**
     * Fetches the indicated property if found, or the supplied default if not found or blank.
     * @param key the name of the property
     * @param default_value the value to use if the property is not found
     * @return the property value if found and not blank, the default value if not
     * @see #get(String, String)
     */
    public String getNullTrim(String key, String default_value)
    {
        String ret_val = default_value;
        if (init_props != null)
        {
            // Unlike get, the found value passes through Utilities.NullTrim, and a null from it
            // falls back to default_value.
            String result = Utilities.NullTrim(init_props.getProperty(key));
            if (result != null) ret_val = result;
        }
        return ret_val;
    }

    /**
     * Fetches the named property as a file path object, following the algorithm specified in "findFile".
     * @param key the name of the property to fetch as a path
     * @return the resolved path, or null if the property was not found
     */
    public File getPath(String key)
    { return getPath(key, null, true); }

    /**
     * Fetches the named property as a file path object, following the algorithm specified in "findFile".
     * @param key the name of the property to fetch as a path
     * @param altPathCheck passed on to findFile
     * @return the resolved path, or null if the property was not found
     */
    public File getPath(String key, boolean altPathCheck)
    { return getPath(key, null, altPathCheck); }

    /**
     * Fetches the named property as a file path object, following the algorithm specified in "findFile".
     * @param key the name of the property to fetch as a path
     * @param default_value the value to use if the property is not found
     * @param altPathCheck passed on to findFile
     * @return the resolved path, or null if neither the property nor the default value was available
     */
    public File getPath(String key, String default_value, boolean altPathCheck)
    { return findFile(get(key, default_value), key, altPathCheck); }

    /**
     * Locates the specified path file/directory, resolving it against the originating path and, optionally, the search path.
     * search algorithm is:<br/>

     * <ul>
     * <li>Following logic is only performed if 'path_string' is non-null</li>
     * <li>Check for the file specified, return it if found or path is absolute</li>
     * <li>Check for file relative to SEARCH_PATH path elements (in order, if more than one), return the first found</li>
     * <li>Otherwise return the file as specified</li>
     * </ul>

     * @param path_string the target path string to resolve, this can be either simple a filename or an actual path
     * @param what used to annotate log messages when the path represents a specific requirement
     * @param altPathCheck if false will not check alternative search locations
     * @return the resolved file, or null if 'path_string' is null
     * @see #SEARCH_PATH
     * @see #init_props
     * @see #search_path
     */
    public File findFile(String path_string, String what, boolean altPathCheck)
    {
        File ret_val = null;

        if (path_string != null)
        {
            ret_val = new File(path_string);

            // The search runs only for a relative path that does not exist relative to the working
            // directory. An existing or absolute path is returned as given. Example: with
            // SEARCH_PATH "/etc/x:/opt/y" and "app.properties" absent from the working directory
            // but present in both, /etc/x/app.properties is returned.
            if (altPathCheck && !ret_val.exists() && !ret_val.isAbsolute())
                for (File search_dir : search_path)
                {
                    File alt_path = new File(search_dir, path_string);
                    if (alt_path.exists())
                        { info("Using alternate path: " + what + "=" + alt_path.getAbsolutePath()); ret_val = alt_path; break; }
                }
        }

        // When no search entry holds the file, the unresolved relative File is returned even
        // though it does not exist.
        return ret_val;
    }
    /**
     * This overload always searches the alternate locations.
     */
    public File findFile(String path_string, String what)
    { return findFile(path_string, what, true); }

    /**
     * Gets the specified password property, decoding the supply location to get the actual password instance.
     * @param key identifies the password to load, used in prompts and error messages
     * @return the requested password, or null if it could not be accessed or the specified property does not exist
     */
    public char[] getPassword(String key)
    {
        char[] ret_val = null;
        // The value's prefix selects the scheme. A value with no recognized prefix logs a warning
        // and returns null.
        String pwd_string = get(key, null);

        if (pwd_string != null)
        {
            if (pwd_string.startsWith(PWD_TEXT_SCHEME))
                ret_val = pwd_string.substring(PWD_TEXT_SCHEME.length()).toCharArray();

            else if (pwd_string.startsWith(PWD_GUI_SCHEME))
            {
                // Whatever follows the GUI scheme prefix is the prompt. When NullTrim yields null,
                // a prompt naming the key is built instead.
                String message = Utilities.NullTrim(pwd_string.substring(PWD_GUI_SCHEME.length()));
                if (message== null) message = "Enter " + key + " password";
                ret_val = Utilities.GUIPromptForPassword(message);
            }

            else warn("Unrecognized password scheme provided for " + key);
        }

        return ret_val;
    }

    /**
     * Parses the named property as an InetAddress.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an IP address, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseInetAddress(String, String, String, Logger)
     */
    public InetAddress getAddr(String key, String default_value)
    {
        // The default is not given to get but to the parser, which decides what a missing or
        // unparsable value becomes.
        String text = get(key, null);
        InetAddress ret_val = Utilities.ParseInetAddress(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as an InetAddress.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an IP address, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseInetAddress(String, java.net.InetAddress, String, Logger)
     */
    public InetAddress getAddr(String key, InetAddress default_value)
    {
        String text = get(key, null);
        InetAddress ret_val = Utilities.ParseInetAddress(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a boolean value.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an boolean, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseBoolean(String, boolean, String, Logger)
     */
    public boolean getBoolean(String key, boolean default_value)
    {
        String text = get(key, null);
        boolean ret_val = Utilities.ParseBoolean(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Converts the specified key string to a class object.
     * @param key property specifying the class to parse to a class object
     * @param conforms_to null, or a class type expected to encompass the value class specified for the parameter
     * @return the parsed class object
     * @see Utilities#ToClass(String, Class, String, org.slf4j.Logger)
     */
    public <T> Class<? extends T> getClass(String key, java.lang.Class<T> conforms_to)
    {
        // This overloads Object.getClass(); it does not override it.
        String text = get(key, null);
        Class<? extends T> ret_val = Utilities.ToClass(text, conforms_to, key, logger);
        return ret_val;
    }

    /**
     * Converts the specified key string into an instance of the specified class.
     * @param key property specifying the instance to parse out
     * @param conforms_to the class type the instance is expected to be derived from
     * @return the parsed instance
     * @see #getInstance(java.lang.String, java.lang.Class, java.lang.String) 
     * @see Utilities#ToInstance(String, Class, String, org.slf4j.Logger)
     */
    public <T> T getInstance(String key, java.lang.Class<T> conforms_to)
    { return getInstance(key, conforms_to, null); }

    /**
     * Converts the specified key string into an instance of the specified class.
     * @param key property specifying the instance to parse out
     * @param conforms_to the class type the instance is expected to be derived from
     * @param default_value to be used if no value is found for the key
     * @return the parsed instance
     * @see Utilities#ToInstance(String, Class, String, org.slf4j.Logger)
     */
    public <T> T getInstance(String key, java.lang.Class<T> conforms_to, String default_value)
    {
        // Unlike the numeric getters, here the default goes through get and is parsed by
        // ToInstance like a configured value.
        String text = get(key, default_value);
        T ret_val = Utilities.ToInstance(text, conforms_to, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as an port value.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an int IP port, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParsePort(String, int, String, Logger)
     */
    public int getPort(String key, int default_value)
    {
        String text = get(key, null);
        int ret_val = Utilities.ParsePort(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as an integer.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an int, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseInt(String, int, String, Logger)
     */
    public int getInt(String key, int default_value)
    {
        String text = get(key, null);
        int ret_val = Utilities.ParseInt(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a non-negative integer.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as a non-negative int, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseInt(String, int, int, int, String, Logger)
     */
    public int getPosInt(String key, int default_value)
    {
        String text = get(key, null);
        // The lower bound is 0, so zero is accepted.
        int ret_val = Utilities.ParseInt(text, default_value, 0, Integer.MAX_VALUE, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as an integer in the specified range.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @param min_value minimum value allowed for the setting
     * @param max_value maximum value allowed for the setting
     * @return the prefixed parameter interpreted as an int, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseInt(String, int, int, int, String, Logger)
     */
    public int getInt(String key, int default_value, int min_value, int max_value)
    {
        String text = get(key, null);
        // min_value and max_value are passed to the parser as given; their order is not checked
        // here.
        int ret_val = Utilities.ParseInt(text, default_value, min_value, max_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a long integer.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseLong(String, java.lang.Long, String, Logger)
     */
    public Long getLong(String key, Long default_value)
    {
        String text = get(key, null);
        Long ret_val = Utilities.ParseLong(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a long integer in the specified range.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @param min_value minimum value allowed for the setting
     * @param max_value maximum value allowed for the setting
     * @return the prefixed parameter interpreted as an integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseLong(String, java.lang.Long, long, long, String, Logger)
     */
    public Long getLong(String key, Long default_value, long min_value, long max_value)
    {
        String text = get(key, null);
        Long ret_val = Utilities.ParseLong(text, default_value, min_value, max_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a 32-bit unsigned integer.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an unsigned 32 bit integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseUint32(String,Long,String,Logger)
     */
    public Long getUInt32(String key, Long default_value)
    {
        String text = get(key, null);
        Long ret_val = Utilities.ParseUint32(text, default_value, key, logger);
        return ret_val;
    }

    /**
     * Parses the named property as a 32-bit unsigned integer with a lower bound.
     * Note this fetch method is the same as getLong, with the unsigned 32 bit maximum as upper bound.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @param min_value minimum value allowed for the setting
     * @return the prefixed parameter interpreted as an integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see #getLong(String, java.lang.Long, long, long)
     */
    public Long getUInt32(String key, Long default_value, long min_value)
    { return getLong(key, default_value, min_value, Utilities.UINT32_MAX); }

    /**
     * Parses the named property as a 32-bit unsigned integer in the specified range.
     * Note this fetch is identical to getLong, but is used to parse values known to be unsigned.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @param min_value minimum value allowed for the setting
     * @param max_value maximum value allowed for the setting
     * @return the prefixed parameter interpreted as an integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see #getLong(String, java.lang.Long, long, long)
     * @see Utilities#ParseLong(String, java.lang.Long, long, long, String, Logger)
     */
    public Long getUInt32(String key, Long default_value, long min_value, long max_value)
    { return getLong(key, default_value, min_value, max_value); }

    /**
     * Parses the named property as a 48-bit unsigned integer.
     * @param key specifies the key for the desired setting
     * @param default_value to be used if the key is not found
     * @return the prefixed parameter interpreted as an unsigned 48 bit integer, or 'default_value' if not found
     * @see #get(String,String)
     * @see Utilities#ParseUint48(String,Long,String,Logger)
     */
    public Long getUInt48(String key, Long default_value)
    {
        String text = get(key, null);
        Long ret_val = Utilities.ParseUint48(text, default_value, key, logger);
        return ret_val;
    }



    /**
     * Sends 'message' message to supplied logger, or discards it if there is no logger
     * @param message the message to log
     */
    public void info(String message) { if (logger != null) logger.info(message); }

    /**
     * Sends 'message' warning message to supplied logger, or discards it if there is no logger
     * @param message the message to log
     */
    public void warn(String message) { if (logger != null) logger.warn(message); }

    /**
     * Sends 'message' error message to supplied logger, or discards it if there is no logger
     * @param message the message to log
     */
    public void error(String message) { if (logger != null) logger.error(message); }

    /**
     * Sends 'message' error message to supplied logger, or discards it if there is no logger
     * @param message the message to log
     * @param t the failure to log with the message
     */
    public void error(String message, Throwable t) { if (logger != null) logger.error(message, t); }
}
