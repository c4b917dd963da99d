package es.seltedor.applets.operations;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Funcionalidades generales de los Applets (Utility).
 * Log normalizado.
 * Parsear parámetros.
 * etc.
 */
public class AppletsOperations {

	//// LOG ////
	public static final int LOGLEVEL_DEBUG = 0;
	public static final int LOGLEVEL_INFO = 1;
	public static final int LOGLEVEL_WARN = 2;
	public static final int LOGLEVEL_ERROR = 3;
    private static SimpleLogger _log = new SimplePrintStreamLog(AppletsOperations.LOGLEVEL_INFO, System.out);
    //// </LOG>  ////	
    
    private static final String CLSNAME = "AppletsOperations"; 
    
	/** Caché de los mensajes localizados (caché de los objetos ResourceBundle, acceso sincronizado). */
	private static final Map<String, ResourceBundle> BUNDLES = new HashMap<String, ResourceBundle>();
	
    //// <JVM-PROPERTIES>  ////	
    /** Name of the Web browser, if applicable. */
	public static final String JAVAPROPERTY_BROWSERID = "browser"; 
	
	/** Version of the Web browser, if applicable */
	public static final String JAVAPROPERTY_BROWSERVERSION = "browser.version";
	
	/** Default file separator (ej: '/' o '\\'). */
	public static final String JAVAPROPERTY_FILESEPARATOR = "file.separator";
	
	/** Version of JRE that is running. */
	public static final String JAVAPROPERTY_JREVERSION = "java.runtime.version"; 	
	
	/** Java Runtime Environment version (ej: 1.6). */
	public static final String JAVAPROPERTY_JAVAVERSION = "java.specification.version";
	
	/** Java platform vendor. */
	public static final String JAVAPROPERTY_JAVAVENDOR = "java.specification.vendor";
	
	/** Line separator (ej: windows -> '\r\n', unix -> '\n') */
	public static final String JAVAPROPERTY_LINESEPARATOR = "line.separator";
	
	/** Name of the operating system. */
	public static final String JAVAPROPERTY_OSNAME = "os.name";
	
	/** Default path separator (ej: windows -> ';', unix -> ':'). */
	public static final String JAVAPROPERTY_PATHSEPARATOR = "path.separator";
	
	/** JAVA - SecurityManager - Nombre de la propiedad JVM que define el directorio temporal. */
	public static final String JAVAPROPERTY_PRIVILEDGED_TMPDIR = "java.io.tmpdir";
	
	/** JAVA - SecurityManager - Directorio del usuario. (por defecto donde están los ficheros personales del usuario) */
	public static final String JAVAPROPERTY_PRIVILEDGED_USERHOMEDIR = "user.home"; 	
	//// </JVM-PROPERTIES> ////
	
	public AppletsOperations() {
		super();
	}	
	//// <PARSEANDO PARAMETROS>  ////
	/** 
	 * Devuelve el entero correspondiente a la cadena. 
	 * En caso de ocurrir un error o ser nulo el parámetro de entrada se devuelve el valor por defecto especificado.
	 */
	public static Integer toInteger(final String item, final Integer defaultValue) {
		try
		{
			return Integer.valueOf(item);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
    /** 
     * Devuelve un instancia de un Locale equivalente al String:
     * <ul>
     * 	<li>Formato 1 -> "[language]_[country]"			Ejemplo: Locale_es_ES</li> 
     *  <li>Formato 2 -> "[language]_[country]_[variant]"	Ejemplo: Locale_es_ES_EUR   (Second component "variant")</li>
     *  <li>Formato 3 -> "default" 						Ejemplo: DEFAULT            (Returns the default Locale same as 'Locale.getDefault()')</li>
     * </ul>
     * Si no se puede parsear el valor de entrada o es nulo se devolverá el valor por defecto especificado.
     */
	public static Locale toLocale(final String localeString, final Locale defaultValue)
    {
		if (localeString == null)
		{
			return defaultValue;
		}
		if (localeString.toLowerCase().equals("default"))
		{
			return Locale.getDefault();
		}
		int languageIndex = localeString.indexOf('_');
		if (languageIndex == -1)
		{
			return defaultValue;
		}
		int countryIndex = localeString.indexOf('_', languageIndex + 1);
		String country = null;
		if (countryIndex == -1)
		{
			if (localeString.length() <= languageIndex)
			{
				return defaultValue;
			}			
			country = localeString.substring(languageIndex + 1, localeString.length());
		}
		int variantIndex = -1;
		if (countryIndex != -1)
		{
			country = localeString.substring(languageIndex + 1, countryIndex);
			variantIndex = countryIndex;
		}
		String language= localeString.substring(0, languageIndex);
		String variant = null;
		if (variantIndex != -1)
		{
			variant = localeString.substring(variantIndex + 1, localeString.length());
		}
		Locale result;
		try 
		{
			if (variant != null)
			{
				result = new Locale(language, country, variant);
			}
			else
			{
				result = new Locale(language, country);
			}
		}
		catch (Exception e)
		{
			result = defaultValue;
		}
		if (result == null)
		{
			result = defaultValue;
		}
		return result;
    }	
	/**
	 * Obtiene el valor de una propiedad del sistema (JVM) dentro de un bloque privilegiado.
	 * @param name Nombre de la propiedad (ej: "java.io.tmpdir").
	 * @return El valor de la propiedad o null si no está definida.
	 */
	public static String getPrivilegedSystemProperty(final String name)
	{
		return AccessController.doPrivileged(
			new PrivilegedAction<String>()
			{
				public String run()
				{
					return System.getProperty(name);
				}
			}
		);
	}
	
	/** Establece el logger utilizado por las operaciones. */
	public static void setSimpleLogger(final SimpleLogger log) {
		_log = log;		
	}
	
	/**
	 * Obtiene el "stacktrace" de la excepción o entorno de llamadas hasta
	 * el momento dado dentro de un "String".
	 */
	public static String getStackTraceAsString(Throwable ex) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.getBuffer().toString();			
	}//getStackTraceAsString
	
	/** 
	 * Obtiene un texto con información completa y en formato legible 
	 * sobre la excepción cualificada por parámetro. 
	 */
	public static String getDetailedMessage(Throwable e) {
		final StringBuffer result = new StringBuffer("[Throwable:");
		result.append("\n| Message=").append(e.getMessage());
		result.append("\n| ExceptionClass="). append(e.getClass().getName());
		result.append("\n| StackTrace="). append(AppletsOperations.getStackTraceAsString(e));
		Throwable t;
		for (t = e.getCause(); t != null && !(t.getCause() == null); t = t.getCause()) 
		{
			// Recorremos el árbol de excepciones causantes hasta llegar a la raíz o
			// excepción que no tiene causa. 
		}			
		if (t != null) // "Root Cause"
		{ 			
			result.append("\n| RootCause="). append(AppletsOperations.getDetailedMessage(t));
		}
		result.append("\n|]");
		return result.toString();
	}
	
	/**
	 * Proporciona un MessageDigest para calcular el hash o huella digital de algún otro elemento
	 * como por ejemplo un fichero.
	 * El algoritmo que utiliza es "SHA" ("Secure Hash Algorithm") (Se utiliza en la especificación 'Digital Signature Standard(DSS)').
	 */
	public static MessageDigest newDigest_SHA() {
		if (_log != null && _log.isTraceEnabled()) {
			_log.trace(new StringBuffer(CLSNAME).append(".newDigest_SHA()"));
		}
        // Inicializa el generador de hash con SHA-1 (Secure Hash Algorithm)
        MessageDigest result = null;
        try 
        {
            result = MessageDigest.getInstance("SHA");
        } 
        catch (NoSuchAlgorithmException e) 
        {
        	if (_log != null && _log.isErrorEnabled()) {
				_log.error(new StringBuffer(CLSNAME).append(".newDigest_SHA() Algoritmo no disponible. "), e);
        	}
        }        
        return result;
	}//newDigest_SHA
	
	
	//////////////////////////////
	// Clases InnerClass
	//////////////////////////////
	/**
	 * LOG SIMPLE.
	 * Trazas a consola de texto plano. 
	 */
	public static abstract class SimpleLogger {
		
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		protected int level = AppletsOperations.LOGLEVEL_INFO;
		
		public boolean isEnabledFor(int theLevel)
		{
			return (this.level <= theLevel);
		}
		public boolean isDebugEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_DEBUG;
		}
		public boolean isErrorEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_ERROR;
		}
		public boolean isFatalEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_ERROR; 
		}
		public boolean isInfoEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_INFO;
		}
		/**
		 * @see SimplePrintStreamLog#isDebugEnabled
		 */
		public boolean isTraceEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_DEBUG;
		}
		public boolean isWarnEnabled()
		{
			return this.level <= AppletsOperations.LOGLEVEL_WARN;
		}
		/**
		 * @see SimplePrintStreamLog#debug(Object)
		 */
	    public void trace(final Object o)
	    {
	        trace(o, null);
	    }
	    /**
	     * @see SimplePrintStreamLog#debug(Object)
	     */
	    public void debug(final Object o)
	    {
	        debug(o, null);
	    }
	    /**
	     * @see SimplePrintStreamLog#info(Object)
	     */
	    public void info(final Object o)
	    {
	        info(o, null);
	    }
	    public void warn(final Object o)
	    {
	        warn(o, null);
	    }
	    public void error(final Object o)
	    {
	        error(o, null);
	    }
	    public void fatal(final Object o)
	    {
	        fatal(o, null);
	    }
	    /**
	     * @see SimplePrintStreamLog#debug(Object, Throwable)
	     */
	    public void trace(final Object o, final Throwable throwable)
	    {
	        debug(o, throwable);
	    }
	    public void fatal(final Object o, final Throwable throwable)
	    {
	        error(o, throwable);
	    }
	    public void debug(final Object o, final Throwable throwable)
	    {
	    	String logLine = getLogLine("DEBUG", o, throwable);
	    	doLog(logLine);
	    }
	    public void info(final Object o, final Throwable throwable)
	    {
	    	String logLine = getLogLine("INFO ", o, throwable);
	    	doLog(logLine);
	    }
	    public void warn(final Object o, final Throwable throwable)
	    {
	    	String logLine = getLogLine("WARN ", o, throwable);
	    	doLog(logLine);			
	    }
	    public void error(final Object o, final Throwable throwable)
	    {
	    	String logLine = getLogLine("ERROR", o, throwable);
	    	doLog(logLine);			
	    }
	    
	    private String getLogLine(String level, Object obj, Throwable throwable)
	    {
	    	final StringBuffer buff = new StringBuffer();
	    	buff.append(this.df.format(new Date())); // yyyy-MM-dd HH:mm:ss
	    	buff.append(" [").append(level).append("] ");
	    	buff.append(obj);
	    	if (throwable != null)
	    	{
		    	buff.append("     - Throwable: (").append(throwable.getClass().getName()).append(") ");		    	
		    	buff.append(AppletsOperations.getDetailedMessage(throwable));	    		
	    	}
	    	return buff.toString();
	    }
	    protected abstract void doLog(String logLine);
	    
		public String toString()
		{
			return "SimpleLogger{level=" + this.level + "}";
		}
	}
	
	/**
	 * PrintStream simple log (default PrintStream System.out)
	 */
	public static class SimplePrintStreamLog extends SimpleLogger
	{
		private PrintStream out = System.out;
		public SimplePrintStreamLog(final int logLevel, final PrintStream out)
		{
			this.level = logLevel;
			this.out = out;
		}
		protected void doLog(final String logLine)
		{
        	if (this.out != null)
            {
        		this.out.println(logLine);
            }
		}
		
		public String toString()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("SimplePrintStreamLog");
			sb.append("{level=").append(this.level);
			sb.append(",out=").append(this.out != null);
			sb.append('}');
			return sb.toString();
		}
	}//class SimplePrintStreamLog
	
	/**
	 * ResourceBundle que ignora la traducción para aquellas claves que no tienen 
	 * mensaje localizado.
	 */
	public static class DummyResourceBundle extends ResourceBundle
	{
	    public Object handleGetObject(final String key)
	    {
	        return key;
	    }
	    public Enumeration<String> getKeys()
	    {
	        return Collections.enumeration(keySet());
	    }
	    protected Set<String> handleKeySet()
	    {
	         return new HashSet<String>();
	    }
	}
	
	public static ResourceBundle getBundle(final String name, Set languages, Locale locale)
    {
		if (_log != null && _log.isDebugEnabled()) {
			_log.debug(".getBundle(" + name + ", " + locale + ")");
		}
		if (locale == null)
        {
            locale = Locale.getDefault();
        }
		final String baseName;            		
        if (languages.contains(locale.getLanguage())) 
        {
        	// Existe el idioma pedido
        	baseName = name + "_" + locale.getLanguage();
        } 
        else
        {
        	// No existe el idioma pedido
        	baseName = name;
        }
        synchronized (BUNDLES)
        {
	        ResourceBundle bundle = BUNDLES.get(baseName);
	        if (bundle == null)
	        {
	            final ClassLoader loader = getContextClassLoader();	            
	            bundle = loadBundle(loader, baseName.replace('.', '/') + ".properties");
	            BUNDLES.put(baseName, bundle);
	        }
	        return bundle;
    	}
    }

    public static ClassLoader getContextClassLoader()
    {
    	final ClassLoader cl;
        if (Thread.currentThread().getContextClassLoader() != null)
        {
        	cl = Thread.currentThread().getContextClassLoader();
        }
        else if (AppletsOperations.class.getClassLoader() != null)
        {
        	cl = AppletsOperations.class.getClassLoader();
        }
        else
        {
        	cl = ClassLoader.getSystemClassLoader();
        }
        return cl;
    }
    /**
     * Cargar un archivo de recursos para acceder a los mensajes para 
     * los textos localizados (patrones "baseName" + "_" + "locale").
     * (./ejemplos.properties - ./ejemplos_es.properties, ./ejemplos_gl.properties, etc.) 
     * @param loader "ClassLoader" desde donde se cargan los recursos.
     * @param res Nombre del recurso a cargar.
     * @return Internacionalización del mensaje para el "Locale" proporcionado.
     */
    private static ResourceBundle loadBundle(final ClassLoader loader, String res)
    {
    	if (_log != null && _log.isDebugEnabled()) {
			_log.debug(".loadBundle(" + res + ")");
    	}
        try
        {
            final InputStream in = loader.getResourceAsStream(res);
            if (in == null)
            {
                // No existe el recurso: el llamante usa DummyResourceBundle
                return null;
            }
            try
            {
                return new PropertyResourceBundle(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}//class [m]AppletsOperations
