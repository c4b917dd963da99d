package es.seltedor.applets;

import es.seltedor.applets.operations.AppletsOperations;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.UIManager;

public class AppletUtilidades extends JApplet {

	public static final int LOGLEVEL_DEBUG = 0;
	public static final int LOGLEVEL_INFO = 1;
	public static final int LOGLEVEL_WARN = 2;
	
	public static final int TAM_BUFFER = 63*1024;
	private static final long serialVersionUID = 1L;
	private static final String APPLET_NAME = "Utilidades"; 
	private static final String APPLET_VERSION = "1.1.3";
	private static final String APPLET_INFO =  APPLET_NAME  + " - v" + APPLET_VERSION + " - $Revision$ - Ejemplo Software";
	private static final Set SUPPORTED_LANGUAGES = new HashSet(Arrays.asList(new String[] { "es", "gl", "en" }));
	private static final String SUN_ORACLE_PREFFIX_JVM_NAME = "JAVA HOTSPOT(TM)";
	
	// Estado del applet para saber si está inicializado o no. 
	private boolean appletAlive = false;
	
	// Objeto que almacena la información contextual del Applet.
	private UtilsAppletContext ctx = new UtilsAppletContext();
	
	private MessageDigest cachedMessageDigest = null; 
	
	public void init() {
		super.init();
		printAppletInfo();
		appletAlive = initContext(true); // Inicializamos el applet.
		try
        {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)        
        {
        	if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_WARN)) {
        		ctx.getLogger().warn(".init() " + "No se ha podido establecer el look&feel. ", e);            		
        	}
        }		
		if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_INFO)) {
    		ctx.getLogger().info(".init() " + " " + this.getAppletInfo() + " [appletAlive=" + isAppletAlive() + "] [context=" + ctx.toString() + "]");
    	}
	}
	
	private boolean initContext(boolean init) 
	{
		if (init) 
		{
			ctx = new UtilsAppletContext();			
			
			// <UserAgent>
			// Ej. Windows Vista + Firefox 2.0  -> Mozilla/5.0 (Windows; U; Windows NT 6.0; es-ES; rv:1.8.1.1) 
			//                                     Gecko/20061204 Firefox/2.0.0.1
			// Ej. Windows Vista + Internet Explorer 7.0 -> Mozilla/4.0 (compatible; MSIE 7.0; 
			//                                              Windows NT 6.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727)			
			// Proporcionamos el "userAgent" al applet como parámetro del applet.
			// JavaScript: navigator.useragent
			final String userAgent = getParameter("UserAgent");
			ctx.setUserAgent(userAgent);	
			// </UserAgent>			
			
			// <LogLevel>
			final Integer logLevel = AppletsOperations.toInteger(getParameter("LogLevel"), AppletUtilidades.LOGLEVEL_DEBUG);	
			// </LogLevel>
			
			// <Locale>
			final String locale = getParameter("Locale");
			if (locale != null) {
				ctx.setLocale(AppletsOperations.toLocale(locale, new Locale("es")));
			}
			// </Locale>
			
			// <Log>
			// Creamos el logger
			ctx.setLogger(new AppletsOperations.SimplePrintStreamLog(logLevel, System.out));
			// Inicializamos el logger de las operaciones con el logger configurado
			AppletsOperations.setSimpleLogger(ctx.getLogger()); 
			// </Log>
			
			// <I18n>
			// Inicializamos el acceso a los mensajes de internacionalización.
			final String baseName = "es.seltedor.applets.UtilsAppletMessages"; 
			ResourceBundle rBundle = AppletsOperations.getBundle(baseName, SUPPORTED_LANGUAGES, ctx.getLocale());
			if (rBundle == null) {
				// Si no se recupera el "ResourceBundle" se protege el acceso mediante
				// una especializacion de "ResourceBundle" que devuelve la propia clave
				// de acceso en vez de traducirla.
				rBundle = new AppletsOperations.DummyResourceBundle();
			}
			ctx.setI18n(rBundle);
			// </I18n>
			return true;
		}//if			
		appletAlive = false;
		ctx = null;
		cachedMessageDigest = null;
		return false;
	}
	
	public void start() {
		super.start();
		System.out.println(this.getAppletInfo() + " Start...");
	}
	
	public void stop() {
		System.out.println(this.getAppletInfo() + " Stop...");
		super.stop();
	}
	
	public void destroy() {
		System.out.println(this.getAppletInfo() + " Destroy...");
		initContext(false);
		super.destroy();
	}
	
	public boolean isAppletAlive() {
		return appletAlive;
	}
	
	public String getAppletInfo(){
		return APPLET_INFO;
	}
	
	/**
	 * Dado el nombre de un fichero de la máquina del cliente se calcula su hash 
	 * por medio del algoritmo SHA-1.
	 * @param fichero El nombre del fichero para el que se quiere obtener el hash.
	 * @return El hash calculado por medio de SHA-1.
	 */
	public String obtenerHashFicheros(String fichero) {
		if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_DEBUG)) {
			ctx.getLogger().debug(".obtenerHashFicheros(" + fichero + ") ");
		}
		String result = null;
		try
	    {
	        result = obtenerHash(fichero);
	    }
	    catch (Exception ex)
	    {
			if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_WARN)) {
				ctx.getLogger().warn(".obtenerHashFicheros(" + fichero + ") " + "No se ha podido obtener hash. ", ex);		    		
			}
			result = "";
	    }		
		return result;
	}

 	// Obtiene un hash (huella digital) mediante el algoritmo SHA-1 para el fichero que se le pasa como parametro
    private synchronized String obtenerHash(String rutaFichero) 
    {
    	if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_DEBUG)) {
			ctx.getLogger().debug(".obtenerHash(" + rutaFichero + ") ");
    	}
    	return AccessController.doPrivileged(
    		new PrivilegedAction<String>() 
    		{
    			public String run() 
    			{
    				String hash = "";
			        InputStream archivo = null;
			        try 
			        {			        	
			        	MessageDigest messageDigest = getMessageDigest();				            
                        // Establece el flujo de lectura del fichero
                        archivo = new FileInputStream(rutaFichero);
                        byte[] buffer = new byte[1];
                        byte[] resumen; //Hash generado				        
                         // Lee el fichero y almacena los datos en el buffer
                        int caracter;
                        int fin_archivo = -1;
                        caracter = archivo.read(buffer);				        
                        while (caracter != fin_archivo) {
                            //Actualiza el hash con los datos leidos del archivo
                            messageDigest.update(buffer);
                            caracter = archivo.read(buffer);
                        }
                        // Calcula el hash y lo obtiene en un array de bytes
                        archivo.close();
                        resumen = messageDigest.digest();
    					for (int i=0; i<resumen.length; i++) 
    					{
    						hash += Integer.toHexString( (resumen[i] >> 4) & 0xf);
    						hash += Integer.toHexString( resumen[i] & 0xf);
                        }
			        } 
			        catch (FileNotFoundException fnfe) 
			        {
			        	if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_WARN)) {
				    		ctx.getLogger().warn(".obtenerHash(" + rutaFichero + ") " + "Fichero no encontrado. ", fnfe);    		
			        	}
			        } 
			        catch (IOException ioe) 
			        {
			        	if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_WARN)) {
			        		ctx.getLogger().warn(".obtenerHash(" + rutaFichero + ") " + "No se ha podido leer el fichero. ", ioe);            		
			        	}
			        } 
			        catch (Exception ex) 
			        {
			        	if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_WARN)) {
				        	ctx.getLogger().warn(".obtenerHash(" + rutaFichero + ") " + "No se ha podido obtener hash. ", ex);		    		
			        	}
			        } 
			        finally 
			        {
			            try {
			                if (archivo != null)  {
			                    archivo.close();
			                }
			            } catch(Exception e) {}
			        } 
			        if (ctx.isLogEnabled(AppletUtilidades.LOGLEVEL_DEBUG)) {
			        	ctx.getLogger().debug(".obtenerHash(" + rutaFichero + ") " + "END returning " + hash);			        	
			        }
			        return hash;
    			}//run
    		}//PrivilegedAction
    	);		
    }
    
    private MessageDigest getMessageDigest() {
    	if (cachedMessageDigest == null) {
    		cachedMessageDigest = AppletsOperations.newDigest_SHA();
    	}
    	// Descarta lo que dejara una lectura fallida
    	cachedMessageDigest.reset();
    	return cachedMessageDigest;
    }// getMessageDigest
    
    /**
     * Información contextual del Applet. 
     * Acumulador de información necesario para el funcionamiento del mismo.
     */
	static class UtilsAppletContext {		
		/** Logger a utilizar */
		private AppletsOperations.SimpleLogger _log = new AppletsOperations.SimplePrintStreamLog(AppletUtilidades.LOGLEVEL_INFO, null);
		/** Información sobre el navegador. */
		private String userAgent = null;
		/** Configuración propia del país/idioma. */
		private Locale locale = null;
		/** Internacionalización de mensajes */
		private ResourceBundle i18n = null;
		/**Último directorio navegado. */
		private String lastBrowsingDirectory;
		
		public UtilsAppletContext() {
			super();		
		}
		/** Recuperar el objeto que permite acceder a textos I18N. */
		public ResourceBundle getI18n() {
			return i18n;
		}
		/** Modificar el objeto que permite acceder a textos I18N. */
		public void setI18n(ResourceBundle i18n) {
			this.i18n = i18n;
		}
		/** Recuperar la configuración propia del país/idioma. */
		public Locale getLocale() {
			return locale;
		}
		/** Modificar configuración propia del país/idioma. */
		public void setLocale(Locale locale) {
			this.locale = locale;
		}
		/** Recuperar información sobre el navegador. */
		public String getUserAgent() {
			return userAgent;
		}
		/** Fijar información sobre el navegador. */
		public void setUserAgent(String userAgent) {
			this.userAgent = userAgent;
		}
		/** LOG */
		public boolean isLogEnabled(int level) {
			return (this._log != null && this._log.isEnabledFor(level));
		}

		public AppletsOperations.SimpleLogger getLogger() {
			return this._log;
		}
		public void setLogger(AppletsOperations.SimpleLogger _log) {
			this._log = _log;
		}
		
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("UtilsAppletContext");
			sb.append("{ log=").append(this._log);
			sb.append(", userAgent='").append(userAgent).append('\'');
			sb.append(", locale=").append(locale);
			sb.append(", i18n=").append(i18n);
			sb.append('}');
			return sb.toString();
		}
		/**
		 * Devuelve el último directorio de navegación.
		 */
		public String getLastBrowsingDirectory() {
			return lastBrowsingDirectory;
		}
		/**
		 * Asigna el último directorio navegado.
		 */
		public void setLastBrowsingDirectory(String lastBrowsingDirectory) {
			this.lastBrowsingDirectory = lastBrowsingDirectory;
		}
	}//class [m]UtilsAppletContext
	
	
	/** Imprime información sobre la versión del Applet por la salida estándar
	 * (visible en la Consola de Java).
	 */
    private void printAppletInfo(){
		StringBuffer buff = new StringBuffer();
		buff.append("\n");
		buff.append(" ---------------------------------------------- \n");
		buff.append(this.getAppletInfo()).append("\n");
		buff.append(" ---------------------------------------------- \n");
		System.out.println(buff.toString());
    }

}//class: AppletUtilidades
