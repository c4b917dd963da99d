/*
 * A Swing applet whose public methods page script calls to pick a file, read its metadata, open it
 * with the desktop's default handler, POST it to a server, hash it, and query the running JVM's
 * version and name. init builds a UtilsAppletContext from applet parameters (logger, locale,
 * message bundle) and every other method reads it through ctx, so the calls belong between init
 * and destroy, which sets ctx to null. File access runs inside AccessController.doPrivileged
 * blocks, so the checks use the applet's own permissions rather than those of the calling script.
 * Both hash helpers share one cached MessageDigest and are synchronized on the applet so they
 * never interleave on it.
 */
package es.seltedor.applets;

import es.seltedor.applets.operations.AppletsOperations;
import es.seltedor.applets.operations.Base64;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Applet de prop&oacute;sito m&uacute;ltiple para acceder a determinado tipo de operaciones desde Javascript.
 * Incluye operaciones con ficheros (selecci&oacute;n, informaci&oacute;n, apertura y subida al servidor)
 * y de obtenci&oacute;n de huella digital.
 *
 * <p><b>&iexcl;Estas operaciones requieren privilegios!</b>
 */

public class UtilsApplet extends JApplet
{
        /**
         * Levels passed to ctx.isLogEnabled and to the logger that initContext builds; the
         * LogLevel applet parameter falls back to LOGLEVEL_DEBUG (0) when it is absent.
         */
        public static final int LOGLEVEL_DEBUG = 0;
        public static final int LOGLEVEL_INFO = 1;
        public static final int LOGLEVEL_WARN = 2;

        /**
         * Block size used by copyStream during uploads: 63 * 1024 = 64512 bytes are read and then
         * written per round.
         */
        public static final int TAM_BUFFER = 63*1024; // 63 KB
    
	private static final long serialVersionUID = 1L;
	/**
	 * The name and version are joined into APPLET_INFO, which getAppletInfo returns and which
	 * init, start, stop, destroy and printAppletInfo print.
	 */
	private static final String APPLET_NAME	= "Utilidades";
	private static final String APPLET_VERSION = "1.1.3";
	private static final String APPLET_INFO	= APPLET_NAME+" - v"+APPLET_VERSION+" - $Revision$ - Ejemplo Software";

        // Contains the languages handled by this applet
       	private static final Set SUPPORTED_LANGUAGES = new HashSet(Arrays.asList(
                   new String[]{"es","gl","en"}));

       	/**
       	 * Compared in isValidVendor against the JVM name after it is trimmed and upper-cased, so
       	 * this prefix must stay upper-case to match.
       	 */
       	private static final String SUN_ORACLE_PREFFIX_JVM_NAME = "JAVA HOTSPOT(TM)";


        /**
         * Set to true only through init's call to initContext(true) and back to false by
         * initContext(false) from destroy; script reads it through isAppletAlive.
         */
        private boolean appletAlive = false;

        // Contains user's context for the Applet and resources
        private UtilsAppletContext ctx = new UtilsAppletContext();

        // Cached MessageDigest for this applet.
        private MessageDigest cachedMessageDigest = null;

	/**
         * Init method: Initialize vars, set context and show
         * info in System.out.
         */
        @Override
	public void init() {
        	// The banner goes straight to System.out because the configured logger does not exist
        	// yet; ctx still holds the default context created with the field.
        	super.init();
		printAppletInfo();
                // The context must be rebuilt before the look-and-feel step below, so that a
                // failure there is logged with the level taken from the LogLevel parameter.
                appletAlive = initContext(true);

                try
                {
                   // The platform look and feel makes the JFileChooser dialog look native; if it
                   // cannot be set, init only logs a warning and carries on.
                   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e)
                {
                    if (ctx.isLogEnabled(LOGLEVEL_WARN))
                        ctx.getLogger().warn(".init() No se ha podido establecer el look&feel. ",e);
                }

                if (ctx.isLogEnabled(LOGLEVEL_INFO))
                    ctx.getLogger().info(new StringBuilder(".init()  ")
                        .append(getAppletInfo()).append(" [appletAlive=")
                        .append(isAppletAlive()).append("] [context=")
                        .append(ctx.toString()).append("]").toString());
        }

        /**
         * With true, builds a new context from the applet parameters and returns true, which init
         * stores in appletAlive; with false, drops the context, the cached digest and the alive
         * flag, and returns false.
         */
        private boolean initContext(final boolean init)
        {
            if (init)
            {
                // A new context also discards any directory remembered by fileChooser during an
                // earlier init.
                ctx = new UtilsAppletContext();

                // The UserAgent parameter is stored unchanged and may be null; it only shows up in
                // toString.
                final String userAgent = getParameter("UserAgent");
                ctx.setUserAgent(userAgent);

                // LogLevel is converted by AppletsOperations.toInteger, with LOGLEVEL_DEBUG handed
                // in as the default value.
                final Integer logLevel = AppletsOperations.toInteger(getParameter("LogLevel"), LOGLEVEL_DEBUG);

                final String locale = getParameter("Locale");
                // Without a Locale parameter the context locale stays null and that null is what
                // getBundle receives below; when the parameter is given, Spanish is passed to
                // toLocale as the fallback.
                if (locale != null)
                {
                            ctx.setLocale(AppletsOperations.toLocale(locale, new Locale("es")));
                }

                // The logger writes to System.out; installing it in the context before the bundle
                // lookup means everything after this line logs at the requested level.
                ctx.setLogger(new AppletsOperations.SimplePrintStreamLog(logLevel, System.out));
                // The same logger is also registered with AppletsOperations, so the helper code
                // there logs through it too.
                AppletsOperations.setSimpleLogger(ctx.getLogger());

                // RESOURCE BUNDLE (Language):
                ResourceBundle rBundle = AppletsOperations.getBundle("es.seltedor.applets.UtilsAppletMessages", SUPPORTED_LANGUAGES, ctx.getLocale());

                // When no bundle matches one of the supported languages, the dummy bundle keeps
                // ctx.getI18n() non-null; the file and upload methods call getString on it without
                // checking.
                if (rBundle == null)
                {
                    rBundle = new AppletsOperations.DummyResourceBundle();
                }
                ctx.setI18n(rBundle);

                return true;
            }
            else
            {
                // Teardown order does not matter here, but after it every method that touches ctx
                // depends on a new init first.
                appletAlive = false;
                ctx = null;
                cachedMessageDigest = null;
                return false;
            }
        }

	/**
         * Start method
         */
        @Override
	public void start()
        {
            // start and stop only print the banner; no state changes.
            super.start();
            System.out.println(new StringBuilder(getAppletInfo()).append(" Start...").toString());
        }

	/**
         * Stop method
         */
        @Override
	public void stop()
        {
            System.out.println(new StringBuilder(getAppletInfo()).append(" Stop...").toString());
            super.stop();
        }
	/**
         * Destroy method
         */
        @Override
	public void destroy()
        {
            System.out.println(new StringBuilder(getAppletInfo()).append(" Destroy...").toString());
            // Logs first and only then clears the context, because the banner line does not depend
            // on ctx.
            initContext(false);
            super.destroy();
        }

        /**
         * Applet usable?
         * @return true if the applet has been initialized and not destroyed
         */
        public boolean isAppletAlive()
        {
            return appletAlive;
        }

	/**
         * Obtain applet info
         * @return Info
         */
        @Override
	public String getAppletInfo() {
		return APPLET_INFO;
	}

        /**
         * Returns the File separator for this platform.
         * @return String
         */
        public String jsGetFileSeparator()
        {
            // Lets script build native paths, for example to join jsGetDirectorioTemporal with a
            // file name.
            return File.separator;
        }

        /**
         * Checks if a file exists. Returns also false if
         * there's no permission to access to that path
         * @param path String
         * @return boolean
         */
        public boolean jsExisteFichero(final String path)
        {
            // The privileged block runs the check with the applet's permissions even when the call
            // comes from JavaScript.
            return AccessController.doPrivileged(new PrivilegedAction<Boolean>()
            {

                @Override
                public Boolean run()
                {
                    // return false if no permission to access to the directory
                    Boolean result = false;
                    try
                    {
                        // A null or blank path returns false without touching the file system.
                        if ((path != null) && (!path.trim().isEmpty()))
                        {
                            // A SecurityException or any other exception from exists() is caught
                            // below, so the method still answers false.
                            result = (new File(path)).exists();
                        }
                    }
                    catch (Exception e)
                    {
                        if (ctx.getLogger().isErrorEnabled())
                            ctx.getLogger().error(new StringBuffer(".jsExisteFichero():: No se ha podido comprobar si existe el fichero ").append(path),e);
                    }
                    return result;
                }

            });
        }

        /**
         * Get current temp dir
         * @return File path or null if it can't be resolved.
         */
        public String jsGetDirectorioTemporal()
        {
            String result = null;
            try
            {
              // Any exception while reading the temp-dir property is logged and the method returns
              // null.
              result = AppletsOperations.getPrivilegedSystemProperty(AppletsOperations.JAVAPROPERTY_PRIVILEDGED_TMPDIR);
            }
            catch (Exception e)
            {
                if (ctx.getLogger().isErrorEnabled())
                    ctx.getLogger().error(new StringBuffer(".jsGetDirectorioTemporal() No se ha podido averiguar directorio temporal. "),e);
            }

            return result;
        }

         /**
         * This method lets the user to choose one file,
         * if it has enough permissions to read the file and
         * optionally a hash of its contents is generated.
         * <p>
         * Returns an empty result if nothing is selected or
         * any pre-check fails. This method deals with JFileChooser to enter path name.
         * <p>
         * You can choose type of files (file-extensions), and other parameters in this call.
         *
         * @param title String title text for dialog. I18n compliance
         * @param fileSelectionMode JFileChooser.FILES_ONLY .DIRECTORIES_ONLY
         * @param extsAllowed extensions allowed separated with comma
         * @param extsAllowedTitle String title for allowed extensions in dialog. I18n compliance
         * @param currentFileName previous file selected
         * @param calculateHash calculate hash info. Beware of not locking the app/applet with a big file.
         *
         * @return Path + info of the file chosen, hash + length of file.
         */
        public FileInfoAppletResultBean jsSeleccionarFichero(String title, Integer fileSelectionMode, final String extsAllowed, String extsAllowedTitle, final String currentFileName, Boolean calculateHash)
        {
            // Parameters are boxed so script can pass null for each one; null title and filter
            // title fall back to localized texts, null mode to FILES_ONLY and null calculateHash
            // to false. A null extsAllowed is passed through and makes the filter accept every
            // readable file.
            if (title == null) title = ctx.getI18n().getString(AppletConstants.TITLE_SELECCIONAR_FICHERO);

            if (fileSelectionMode == null) fileSelectionMode = JFileChooser.FILES_ONLY;

            if (extsAllowedTitle == null) extsAllowedTitle = ctx.getI18n().getString(AppletConstants.TITLE_EXTS_PERMITIDAS);

            if (calculateHash == null) calculateHash = Boolean.FALSE;

            return fileChooser(title, fileSelectionMode, extsAllowed, extsAllowedTitle, currentFileName, calculateHash);
        }

        /**
         * Returns full path - file selected by user- in filesystem.
         *
         * @param title String title text for dialog. I18n compliance
         * @param fileSelectionMode JFileChooser.FILES_ONLY .DIRECTORIES_ONLY
         * @param extsAllowed extensions allowed separated with comma
         * @param currentFileName previous file selected
         * @param calculateHash calculate hash info. Beware of not locking the app/applet with a big file.
         *
         * @return Path + info of the file chosen, hash + length of file.
         */
        private FileInfoAppletResultBean fileChooser(final String title, final int fileSelectionMode, final String extsAllowed, final String extsAllowedTitle, final String currentFileName, final Boolean calculateHash)
        {
            // Shows a modal chooser inside a privileged block and returns the bean built by
            // jsObtenerInfoFichero for an approved, existing, readable choice, or an empty bean
            // otherwise.
            if (ctx.getLogger().isInfoEnabled())
                ctx.getLogger().info(".fileChooser()  [START] ");

            // Execution block with privileges...
            FileInfoAppletResultBean result = AccessController.doPrivileged(new PrivilegedAction<FileInfoAppletResultBean>()
                    {
                            /**
                             * At this moment we have permissions to execute the block.
                             */
                            @Override
                            public FileInfoAppletResultBean run()
                            {
                                    JFileChooser jfc = null;
                                    // The dialog opens in the directory remembered from the last
                                    // successful pick in this context, or in the chooser's default
                                    // directory.
                                    if (ctx.getLastBrowsingDirectory() != null)
                                    {
                                        jfc = new JFileChooser(ctx.getLastBrowsingDirectory());
                                    }
                                    else
                                    {
                                        jfc = new JFileChooser();
                                    }
                                    jfc.setFileSelectionMode(fileSelectionMode);
                                    // Hidden files are listed too; single selection makes
                                    // getSelectedFile the only answer to read.
                                    jfc.setFileHidingEnabled(false);
                                    jfc.setMultiSelectionEnabled(false);
                                    jfc.setDialogTitle(title);

                                    // The filter is rebuilt on every call from the extension list
                                    // of that call.
                                    ExtensionsFileFilter eff = new ExtensionsFileFilter(extsAllowedTitle, extsAllowed);
                                    jfc.setFileFilter(eff);
                                    // getLocale() here resolves to the applet component's own
                                    // locale, not to ctx.getLocale() from the Locale parameter.
                                    jfc.setLocale(getLocale());

                                    if (currentFileName != null)
                                    {
                                        // Preselects the previous file so the dialog opens showing
                                        // it.
                                        jfc.setSelectedFile(new File(currentFileName));
                                    }

                                    // Blocks until the user closes the dialog, with the applet as
                                    // parent component.
                                    int dialogResult = jfc.showOpenDialog(UtilsApplet.this);

                                    if (dialogResult == JFileChooser.APPROVE_OPTION)
                                    {
                                        File selectedFile = jfc.getSelectedFile();

                                        // Even an approved choice is rejected, yielding an empty
                                        // bean, if the file has vanished or cannot be read.
                                        if ((selectedFile != null) && (selectedFile.exists()) && selectedFile.canRead())
                                        {
                                            String resultFileName = selectedFile.getAbsolutePath();

                                            if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                                                ctx.getLogger().debug(new StringBuffer(".fileChooser()::run()  selected file  ").append(resultFileName));

                                            // Save the last browsing directory for next time
                                            File browsingDir = (selectedFile.isDirectory()) ? selectedFile : selectedFile.getParentFile();
                                            // The next dialog starts in the chosen directory
                                            // itself or, for a file, in its parent; a file with no
                                            // parent leaves the remembered directory unchanged.
                                            if ((browsingDir != null) && browsingDir.isDirectory())
                                                ctx.setLastBrowsingDirectory(browsingDir.getAbsolutePath());

                                            // Metadata and the optional hash come from
                                            // jsObtenerInfoFichero; its own privileged block
                                            // simply nests inside this one.
                                            return jsObtenerInfoFichero(resultFileName, calculateHash);
                                        }
                                    }
                                    // not chosen
                                    if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                                        ctx.getLogger().debug(new StringBuffer(".fileChooser()::run()  file not valid or cancelled dialog. Returning empty...  "));

                                    // Cancel, close, or a rejected file all return the no-argument
                                    // bean.
                                    return new FileInfoAppletResultBean();
                            }
                    });

            if (ctx.getLogger().isInfoEnabled())
                ctx.getLogger().info(new StringBuffer(".fileChooser()  [END] returning ").append(result));

            return result;
        }
        // FileChooser related classes
        class ExtensionsFileFilter extends FileFilter
        {
            /**
             * Shown as the filter label in the chooser's file-type list.
             */
            private String description = null;
            /**
             * Lower-cased, sorted extensions including the dot; an empty array means no
             * restriction.
             */
            private String extsAllowed[] = null;

            /**
             * Splits the list on commas without trimming, lower-cases each entry and sorts, so
             * accept can use binarySearch. Entries must include the dot, because getExtension
             * returns it: ".PDF,.doc" becomes [".doc", ".pdf"], while "pdf" or ".pdf, .doc" (with
             * a space) never match.
             */
            ExtensionsFileFilter(String description, String extsAllowed)
            {
                this.description = description;
                if (extsAllowed != null)
                {
                    this.extsAllowed = extsAllowed.split(",");
                    // Prepare for binary search (lowercase all allowed extensions)
                    for (int i = 0; i < this.extsAllowed.length; i++)
                    {
                        if (this.extsAllowed[i] != null)
                            this.extsAllowed[i] = this.extsAllowed[i].toLowerCase();
                    }
                    // Sorting is required; Arrays.binarySearch gives undefined results on an
                    // unsorted array.
                    Arrays.sort(this.extsAllowed);
                }
                else
                {
                    // With no list, accept lets through every existing, readable file.
                    this.extsAllowed = new String[0]; // zero-length array
                }
            }

            //Get the extension of a file (including the dot).
              public String getExtension(File f)
              {
                   // Returns the text from the last dot onward, lower-cased, or null:
                   // "Archive.TAR.GZ" gives ".gz", while ".profile" (dot at index 0) and "name."
                   // (dot at the end) give null.
                   String ext = null;
                   String name = f.getName();
                   int i = name.lastIndexOf('.');

                   if(i > 0 &&  i < name.length() - 1) {
                       ext = name.substring(i).toLowerCase();
                   }
                   return ext;
              }
            // Accept all directories and readable files with an allowed extension (any, when no list is given).
            @Override
            public boolean accept(File f) {
                // Directories are always shown so the user can navigate, whatever the list holds.
                if (f.isDirectory()) {
                    return true;
                }

                // Files that do not exist or cannot be read are hidden from the dialog.
                if (f.exists() && f.canRead())
                {
                    if (extsAllowed.length == 0) return true;
                    String extension = getExtension(f);
                    if (extension != null)
                    {
                        // Needs an exact match with a stored entry, which works because both sides
                        // are lower-cased.
                        int found = Arrays.binarySearch(extsAllowed, extension);
                        if (found >= 0) return true;
                    }
                    return false;
                }
                else
                {
                    return false;
                }
            }
            //The description of this filter
            @Override
            public String getDescription() {
                return description;
            }
        }

        /**
         * Get information of a file (on Filesystem)
         * @param path to file
         * @param calculateHash calculate hash info. Beware of not locking the app/applet with a big file.
         * @return info of the file
         */
        public FileInfoAppletResultBean jsObtenerInfoFichero(final String path, final boolean calculateHash)
        {            
            // Builds a bean for an existing file with its length, a readable size, its timestamp,
            // a formatted date and an optional hash; returns an empty bean for a missing file, an
            // error bean on exceptions, and null when path is null or blank.
            if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                ctx.getLogger().debug(new StringBuilder(".jsObtenerInfoFichero(").append(path).append(", ").append(calculateHash).append(") [START] ").toString());

            FileInfoAppletResultBean result = AccessController.doPrivileged(new PrivilegedAction<FileInfoAppletResultBean>()
            {
                @Override
                public FileInfoAppletResultBean run()
                {
                    // Stays null, and is returned as null, when path is null or blank, because no
                    // branch below assigns it in that case.
                    FileInfoAppletResultBean result = null;

                    // Dates are formatted as day/month/year with 24-hour time in the JVM's default
                    // time zone.
                    SimpleDateFormat formateadorFechas = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    DecimalFormatSymbols dformater_rules = new DecimalFormatSymbols();
                    dformater_rules.setDecimalSeparator(',');
                    // Uses a comma as decimal separator and keeps at most two decimals; the
                    // grouping separator comes from the default locale's symbols.
                    DecimalFormat formateadorTamanos = new DecimalFormat("#,###,###.##", dformater_rules);
                    try
                    {
                        if ((path != null) && !(path.trim().isEmpty()))
                        {
                            File fichero = new File(path);
                            // A missing file gets the no-argument bean rather than an error.
                            if (fichero.exists())
                            {
                                long lastModifiedLong = fichero.lastModified();
                                Date fecha = new Date(lastModifiedLong);
                                String fech = formateadorFechas.format(fecha);

                                String tipo = ""; // long size original...
                                long numOfBytes = fichero.length();
                                double sizeAux = numOfBytes;

                                // Above 512 bytes the size is shown in Kb and, once it exceeds 512
                                // Kb, in Mb, always dividing by 1024. For example, 2000 bytes is
                                // 1.953125 Kb and prints as "1,95 Kb"; 300 bytes keeps an empty
                                // unit and prints as "300 " with a trailing space.
                                if (sizeAux > 512.0) // size in KB
                                {
                                  tipo = "Kb";
                                  sizeAux/=1024.0;
                                }
                                if (sizeAux > 512.0) // size in MB
                                {
                                  tipo = "Mb";
                                  sizeAux/=1024.0;
                                }
                                String strTamanoFichero = formateadorTamanos.format(sizeAux) + " " + tipo;

                                // Optional hash
                                String contentsHash = null;
                                // The hash is only computed on request; calculateHashB64 returns
                                // null after an I/O error, so the bean can carry a null hash even
                                // when one was requested.
                                if (calculateHash) contentsHash = calculateHashB64(path);

                                // The constructor gets the exists flag, the raw byte count, the
                                // formatted size, the raw millisecond timestamp, the formatted
                                // date and the hash, in that order.
                                result = new FileInfoAppletResultBean(true, numOfBytes, strTamanoFichero, lastModifiedLong, fech, contentsHash);
                                result.setFileName(fichero.getName());
                                result.setFullName(fichero.getAbsolutePath());
                                // getParent is null for a bare relative name such as "a.txt".
                                result.setFolderName(fichero.getParent());

                            }
                            else
                            {
                                result = new FileInfoAppletResultBean();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, including a SecurityException, becomes an
                        // ERROR_ACCESO_FICHEROS bean whose text is the localized message followed
                        // by the path in brackets, with the exception message as detail.
                        if (ctx.getLogger().isErrorEnabled())
                            ctx.getLogger().error(new StringBuffer(".jsObtenerInfoFichero() :: No se ha podido acceder al fichero ").append(path),e);
                        result = new FileInfoAppletResultBean(AppletConstants.ERROR_ACCESO_FICHEROS, new StringBuilder(ctx.getI18n().getString(AppletConstants.ERROR_ACCESO_FICHEROS)).append(" [").append(path).append("]").toString(), e.getMessage());
                    }
                    return result;
                }
            });

            if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                ctx.getLogger().debug(".jsObtenerInfoFichero() [END]  ");

            return result;
        }

	/**
	 * Open a File in native mode
	 * @param rutaFich Path to file
	 * @return boolean
	 */
        public boolean jsVerFichero(final String rutaFich)
        {
            // Hands the file to the system's default handler through Desktop.browse on its file
            // URI, inside a privileged block.
            return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
                    @Override
                    public Boolean run()
                    {
                        if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                        {
                            ctx.getLogger().debug(new StringBuilder(".jsVerFichero(").append(rutaFich).append(") [START] ").toString());
                        }

                        Boolean result = false;
                        try
                        {
                            // A null or blank path returns false without calling Desktop.
                            if ((rutaFich != null) && (!rutaFich.trim().isEmpty()))
                            {
                                File fichero = new File(rutaFich);
                                // true only means browse returned without throwing; an unsupported
                                // Desktop, a missing file or an I/O error is logged as a warning
                                // and yields false.
                                Desktop.getDesktop().browse(fichero.toURI());
                                result = true;

                            }
                        }
                        catch (Exception e)
                        {
                            if (ctx.isLogEnabled(LOGLEVEL_WARN))
                            {
                                ctx.getLogger().warn(new StringBuilder(".jsVerFichero(").append(rutaFich).append(") No se ha podido abrir el fichero. ").toString(), e);
                            }
                        }

                        if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                        {
                            ctx.getLogger().debug(new StringBuilder(".jsVerFichero(").append(rutaFich).append(") [END] returning ").append(result).toString());
                        }

                        return result;
                    }
                });
        }

      /**
	 * Sube al servidor el fichero indicado (via POST) y devuelve el hash calculado junto con otros datos de fichero
	 * @param urlServlet Server addr
	 * @param pathFichero String file path
         * @param calculateHash calculate hash info. Beware of not locking the app/applet with a big file.
	 * @return upload result data
	 */
        public FileUploadAppletResultBean jsSubirFichero(final String urlServlet, final String pathFichero, final String correlationId, final String fileSignature, final Boolean calculateHash)
        {
            // Works in two phases: it first gathers metadata and the optional hash as
            // jsObtenerInfoFichero does, setting ok, and only then streams the file as the POST
            // body and wraps the server's response text in the result bean.
            if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                ctx.getLogger().debug(new StringBuilder(".jsSubirFichero(").append(pathFichero).append(") [START] ").toString());

            FileUploadAppletResultBean result = AccessController.doPrivileged(new PrivilegedAction<FileUploadAppletResultBean>()
            {
                @Override
                public FileUploadAppletResultBean run()
                {
                    // Remains null for a null or blank path, and the method then returns null.
                    FileUploadAppletResultBean result = null;

                    SimpleDateFormat formateadorFechas = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    DecimalFormatSymbols dformater_rules = new DecimalFormatSymbols();
                    dformater_rules.setDecimalSeparator(',');
                    DecimalFormat formateadorTamanos = new DecimalFormat("#,###,###.##", dformater_rules);

                    // These are declared outside the try blocks so the finally block of the upload
                    // phase can close whatever was opened.
                    boolean ok = false;
                    File fichero = null;
                    String fech = null;
                    long lastModifiedLong = 0;
                    long numOfBytes = 0;
                    String strTamanoFichero = null;
                    String contentsHash = null;

                    InputStream respuestaServlet = null;
                    HttpURLConnection urlConnection = null;

                    FileInputStream fileInputStream = null;
                    DataOutputStream flujoDataServer = null;

                    try
                    {
                        // The metadata phase repeats jsObtenerInfoFichero's date format, size
                        // scaling and optional hash, so the two methods report the same values.
                        if ((pathFichero != null) && !(pathFichero.trim().isEmpty()))
                        {
                            fichero = new File(pathFichero);
                            if (fichero.exists())
                            {
                                lastModifiedLong = fichero.lastModified();
                                Date fecha = new Date(lastModifiedLong);
                                fech = formateadorFechas.format(fecha);

                                String tipo = ""; // long size original...
                                numOfBytes = fichero.length();
                                double sizeAux = numOfBytes;

                                if (sizeAux > 512.0) // size in KB
                                {
                                  tipo = "Kb";
                                  sizeAux/=1024.0;
                                }
                                if (sizeAux > 512.0) // size in MB
                                {
                                  tipo = "Mb";
                                  sizeAux/=1024.0;
                                }
                                strTamanoFichero = formateadorTamanos.format(sizeAux) + " " + tipo;

                                // Optional hash
                                if (calculateHash != null && calculateHash)
                                {
                                    // calculateHashB64 is called from inside this privileged
                                    // block, because it does not raise privileges itself.
                                    contentsHash = calculateHashB64(pathFichero);
                                }

                                // ok becomes true only after all metadata has been read; it alone
                                // lets the upload phase run.
                                ok = true;

                            }
                            else // File does not exist.
                            {
                                // A missing file returns the no-argument bean and nothing is sent.
                                result = new FileUploadAppletResultBean();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A read failure yields an ERROR_ACCESO_FICHEROS bean, leaves ok false and
                        // skips the upload.
                        if (ctx.getLogger().isErrorEnabled())
                            ctx.getLogger().error(new StringBuffer(".jsSubirFichero() :: No se ha podido acceder al fichero ").append(pathFichero),e);
                        result = new FileUploadAppletResultBean(AppletConstants.ERROR_ACCESO_FICHEROS, new StringBuilder(ctx.getI18n().getString(AppletConstants.ERROR_ACCESO_FICHEROS)).append(" [").append(pathFichero).append("]").toString(), e.getMessage());
                    }

                    if (ok) // The file is able to read. Let's put it into the socket...
                    {
                        try
                        {
                            String theFinalUrl = urlServlet;

                            // Adds parameters to servlet url
                            theFinalUrl = theFinalUrl + "&appletUploadFileName=" + URLEncoder.encode(fichero.getName(), "UTF-8");

                            // The correlation id and signature are appended exactly as the caller
                            // passed them.
                            if (correlationId != null) theFinalUrl = theFinalUrl + "&appletUploadCorrelationId=" + correlationId;

                            if (fileSignature != null) theFinalUrl = theFinalUrl + "&appletUploadFileSignature=" + fileSignature;

                            // The connection is already open, with Content-length set to
                            // numOfBytes, before any byte of the body is written.
                            urlConnection = getServerConnection(new URL(theFinalUrl), numOfBytes);

                            // Uploading file to the server
                            fileInputStream = new FileInputStream(fichero);

                            // Wrapping in DataOutputStream adds nothing to copyStream, which only
                            // calls write and flush.
                            flujoDataServer = new DataOutputStream (urlConnection.getOutputStream());

                            // copyStream returns false on an IOException partway through, in which
                            // case no response is read.
                            ok = copyStream(fileInputStream, flujoDataServer, TAM_BUFFER);

                            // Closing the output here finishes the request body before
                            // getResponseCode runs; the finally block closes the streams again,
                            // which the silent helpers tolerate.
                            closeInputStreamSilently(fileInputStream);
                            closeOutputStreamSilently(flujoDataServer);

                            if (ok) // stream sent with no fail
                            {

                                // Reading the response code waits for the server's reply.
                                int res = urlConnection.getResponseCode();

                                // Only 2xx codes count as success; the code is logged either way.
                                ok = ((res >= 200) && (res < 300));
                                if (ctx.isLogEnabled(LOGLEVEL_INFO))
                                    ctx.getLogger().info(new StringBuffer(".jsSubirFichero() resultado de la operación HTTP [")
                                    .append(res)
                                    .append("] --> ")
                                    .append(ok));

                                // The charset comes with the Content-Type (Content-Encoding names a compression)
                                String servletCharSet = null;
                                String contentType = urlConnection.getContentType();
                                // The charset is located in a lower-cased copy but cut from the
                                // original header, which has the same length: "application/json;
                                // Charset=UTF-8; x=1" yields "UTF-8". Without a charset the
                                // response is decoded as ISO-8859-1.
                                int posCharSet = (contentType != null) ? contentType.toLowerCase().indexOf("charset=") : -1;
                                if (posCharSet >= 0)
                                {
                                    servletCharSet = contentType.substring(posCharSet + 8).split(";")[0].trim();
                                }
                                if (servletCharSet == null)
                                {
                                    servletCharSet = "ISO-8859-1";
                                }

                                // On a non-2xx code the body is read from the error stream, so the
                                // server's message still reaches the debug log.
                                respuestaServlet = ok ? urlConnection.getInputStream() :
                                        urlConnection.getErrorStream();

                                BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(respuestaServlet, servletCharSet));

                                StringBuilder sbJsonResponse = new StringBuilder();

                                // Lines are rejoined with "\n", so CRLF endings become LF and the
                                // text always ends with a newline.
                                for (String line = reader.readLine(); line != null; line = reader.readLine())
                                      sbJsonResponse.append(line).append("\n");

                                if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                                    ctx.getLogger().debug(new StringBuffer(".jsSubirFichero() RESPONSE ='").append(sbJsonResponse).append("'"));

                                if (ok)
                                {
                                    // Success returns the metadata together with the full response
                                    // body as text.
                                    result = new FileUploadAppletResultBean(true, numOfBytes, strTamanoFichero, lastModifiedLong, fech, contentsHash, sbJsonResponse.toString());
                                    result.setFileName(fichero.getName());
                                    result.setFullName(fichero.getAbsolutePath());
                                    result.setFolderName(fichero.getParent());

                                    if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                                        ctx.getLogger().debug(new StringBuffer(".jsSubirFichero() End OK returning ").append(result));

                                    return result;
                                }
                                else
                                {
                                    // A non-2xx code gives an ERROR_ENVIANDO_FICHEROS bean whose
                                    // detail names the code and the server URL; the body has only
                                    // been logged.
                                    result = new FileUploadAppletResultBean(AppletConstants.ERROR_ENVIANDO_FICHEROS, new StringBuilder(ctx.getI18n().getString(AppletConstants.ERROR_ENVIANDO_FICHEROS)).append(" [").append(pathFichero).append("]").toString(),
                                            new StringBuilder("Código de respuesta ").append(res).append(" desde el servidor ").append(urlServlet).toString());
                                    return result;
                                }
                            }
                            else
                            {
                                // A failed copy stores the error bean and, unlike the branches
                                // above, falls through to the return at the end of run after the
                                // finally block.
                                result = new FileUploadAppletResultBean(AppletConstants.ERROR_ENVIANDO_FICHEROS, new StringBuilder(ctx.getI18n().getString(AppletConstants.ERROR_ENVIANDO_FICHEROS)).append(" [").append(pathFichero).append("]").toString(),
                                        new StringBuilder("Error enviando stream desde applet al servidor ").append(urlServlet).toString());

                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception during connection, copy or response reading becomes an
                            // ERROR_ENVIANDO_FICHEROS bean carrying the exception message.
                            if (ctx.getLogger().isErrorEnabled())
                                ctx.getLogger().error(new StringBuffer(".jsSubirFichero() :: No se ha podido enviar el fichero ").append(pathFichero),e);
                            result = new FileUploadAppletResultBean(AppletConstants.ERROR_ENVIANDO_FICHEROS, new StringBuilder(ctx.getI18n().getString(AppletConstants.ERROR_ENVIANDO_FICHEROS)).append(" [").append(pathFichero).append("]").toString(), e.getMessage());
                            return result;
                        }
                        finally
                        {
                            // Runs on every exit from the upload phase, returns included, closing
                            // the file, request and response streams and dropping the connection.
                            closeInputStreamSilently(fileInputStream);

                            closeOutputStreamSilently(flujoDataServer);

                            closeInputStreamSilently(respuestaServlet);

                            if (urlConnection != null) urlConnection.disconnect();
                        }
                    }
                    else
                    {
                        closeInputStreamSilently(fileInputStream);
                    }
                    // Reached with the result of the metadata phase (null, empty bean or access
                    // error) or with the failed-copy bean.
                    return result;
                }
            });

            if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                ctx.getLogger().debug(".jsSubirFichero() [END]  ");

            return result;
        }

       private HttpURLConnection getServerConnection(URL url, long bytesAEnviar)
                throws IOException
       {
           // Builds a POST with a raw binary body and an explicit Content-length taken from
           // File.length(), then connects it. setDefaultUseCaches changes the default for
           // URLConnections created later in the same JVM, not just for this one.
           HttpURLConnection conexionURL = (HttpURLConnection) url.openConnection();
           conexionURL.setRequestMethod("POST");
           conexionURL.setAllowUserInteraction(false);
           conexionURL.setDoInput(true);
           conexionURL.setDoOutput(true);
           conexionURL.setUseCaches(false);
           conexionURL.setDefaultUseCaches(false);
           conexionURL.setRequestProperty("Content-type", "application/octet-stream");
           // Asks the server to keep the connection alive.
           conexionURL.setRequestProperty("connection", "Keep-Alive");

           if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
            ctx.getLogger().debug(new StringBuffer(".getServerConnection() Bytes a enviar:").append(bytesAEnviar));

           // The declared length has to equal the number of bytes copyStream writes afterwards.
           conexionURL.setRequestProperty("Content-length", Long.toString(bytesAEnviar));

           // connect() opens the connection now; the body is written afterwards through
           // getOutputStream.
           conexionURL.connect();

           return conexionURL;
       }

       /**
        * Copy flujoEntrada to flujoSalida. Buffered.
        *
        * @param flujoEntrada InputStream
        * @param flujoSalida OutputStream
        * @param tamBuffer int
        * @return true if the whole stream has been copied
     */
        private boolean copyStream (InputStream flujoEntrada, OutputStream flujoSalida, int tamBuffer)
        {
            // Each round fills the whole buffer through leeBloqueando, so a short count only
            // happens at end of stream and 0 means nothing was left. For example, 150000 bytes
            // with the 64512-byte buffer go out as 64512, 64512 and 20976, then a count of 0 ends
            // the loop and the method returns true.
            try
            {
                byte[] bufferDatos = new byte[tamBuffer];   // buffer modificable
                int bytesLeidos = -1;                       // bytes leidos en cada iteración (int)

                while (true)
                {
                    // Aquí se leen todos los bytes. Desde cero hasta "tamBuffer" en partes.
                    // Si en ese buffer no se ha cargado nada, entonces devuelve 0, y saldrá
                    // de este bucle.
                    bytesLeidos = leeBloqueando(flujoEntrada, bufferDatos, 0, tamBuffer);

                    if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                        ctx.getLogger().debug(new StringBuffer(".copyStream() bytesLeidos [")
                        .append(bytesLeidos)
                        .append("*]"));

                    if (bytesLeidos <=0) break; // si es 0 o menos, es que no se ha leido nada

                    // Every block is flushed as soon as it is written.
                    flujoSalida.write(bufferDatos, 0, bytesLeidos);
                    flujoSalida.flush();
                }

                return true;
            }
            catch (IOException ex)
            {
                if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                    ctx.getLogger().error(new StringBuffer(".copyStream():: Error E/S: ").append(ex.getMessage()), ex);
                // Any IOException from reading or writing returns false; the caller then reports
                // an upload failure.
                return false;
            }
        }

       /**
         * Utility. Closes inputstream -ignoring- possible exceptions. Silently
         * @param input InputStream
         */
       static final void closeInputStreamSilently(InputStream input)
       {
           // Accepts null and swallows IOException, so finally blocks can call it whatever state
           // the stream is in, including one already closed.
           if (input != null)
           {
               try
               {
                   input.close();
               }
               catch (IOException ex)
               {
               }
           }
       }
       /**
         * Utility. Closes OutputStream  -ignoring- possible exceptions. Silently
         * @param os OutputStream
         */
       static final void closeOutputStreamSilently(OutputStream os)
       {
           // Same rules as closeInputStreamSilently, for output streams.
           if (os != null)
           {
               try
               {
                   os.close();
               }
               catch (IOException ex)
               {
               }
           }
       }

       // Reads until tamLeer bytes are read or the end of the stream is reached
       private static final int leeBloqueando(InputStream flujoEntrada, byte[] bufferDatos, int offsetBufferDatos, int tamLeer)
       throws IOException
       {
                 // Adds up the counts from read until tamLeer bytes are in the buffer or read
                 // reports -1; it returns the total, which is 0 at immediate end of stream. For
                 // example, a source that delivers 8192 bytes per read fills 64512 bytes in 8
                 // reads, the last one asked for 7168.
                 int tamObtenido;
                 int tamActual = 0;
                 for (tamObtenido = 0; tamObtenido < tamLeer; tamObtenido += tamActual)
                 {
                   tamActual = flujoEntrada.read(bufferDatos, offsetBufferDatos + tamObtenido, tamLeer - tamObtenido);
                   // The loop stops on -1 before adding it, so the returned total is never
                   // reduced.
                   if (tamActual < 0) break;
                 }
                 return tamObtenido;
       }

        /**
         * Get hash code of a file
         *
         * @param fichero String file whose hash will be done.
         * @return String hash code
         */
        public String obtenerHashFicheros(String fichero)
        {
              // Public wrapper around obtenerHash that returns a lower-case hex digest, or "" when
              // anything throws; obtenerHash already returns "" for the file errors it catches
              // itself.
              if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                    ctx.getLogger().debug(new StringBuilder(".obtenerHashFicheros(").append(fichero).append(") ").toString());
              String result;
              try
              {
                  result = obtenerHash(fichero);
              }
              catch (Exception ex)
              {
                  if (ctx.isLogEnabled(LOGLEVEL_WARN))
                      ctx.getLogger().warn(new StringBuilder(".obtenerHashFicheros(").append(fichero).append(") No se ha podido obtener hash. ").toString(), ex);
                  result = "";
              }
              return result;
        }

        /**
        * Gets hash with cached messagedigest. B64 encoded
        */
       private synchronized String calculateHashB64(String pathSrc)
       {
           // Streams the file through a DigestInputStream on the shared cached digest and
           // Base64-encodes the result; it is synchronized because jsObtenerInfoFichero and
           // jsSubirFichero may hash concurrently. It returns null on IOException and relies on
           // its callers for privileges.
           String result = null;
           FileInputStream fileIn = null;
           try
           {
                fileIn = new FileInputStream(new File (pathSrc));
                MessageDigest hashFunction = getMessageDigest();

                DigestInputStream digestIn =
                        new DigestInputStream(fileIn, hashFunction);
                byte[] buf = new byte[1024];

                // The body stays empty because DigestInputStream updates the digest as a side
                // effect of each read; an empty file yields the digest of zero bytes.
                while(digestIn.read(buf) >= 0)
                {    }
                                  
                digestIn.close();

                // digest() also resets the shared instance for the next caller.
                byte[] digest = hashFunction.digest();

                byte[] base64hash = Base64.encode(digest);

                // Base64 output is plain ASCII, so the default charset decodes it the same
                // everywhere.
                result = new String(base64hash);
           }
           catch (IOException exio)
           {
               if (ctx.getLogger().isErrorEnabled())
                   ctx.getLogger().error(".calculateHashB64() Error de E/S. Resultado no predecible. Devolviendo null",exio);
           }
           finally
           {
               try
               {
                // Closes the underlying stream even when the DigestInputStream was never closed
                // because a read threw.
                if (fileIn != null) fileIn.close(); // release resources
               }
               catch (Exception ex)
               {    }
           }

           return result;
       }

       private synchronized String obtenerHash(final String rutaFichero)
       {
          // Returns the digest as lower-case hex, or "" after any failure, since hash starts as ""
          // and every exception is only logged. It is synchronized like calculateHashB64 because
          // it uses the same cached digest.
          if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                    ctx.getLogger().debug(new StringBuilder(".obtenerHash(").append(rutaFichero).append(") ").toString());

          return (AccessController.doPrivileged(new PrivilegedAction<String>()
            {
                 @Override
                 public String run()
                 {
                        InputStream archivo = null;

                        String hash = "";

                        try
                        {

                            MessageDigest messageDigest = getMessageDigest();

                            /** fichero a PROCESAR **/
                            archivo = new FileInputStream(rutaFichero);
                            // With a one-byte buffer, read returns 1 or -1, so update(buffer)
                            // always feeds exactly the byte just read.
                            byte [] buffer=new byte[1];

                            int fin_archivo=-1;
                            int caracter;
                            caracter=archivo.read(buffer);

                            while(caracter != fin_archivo)
                            {
                              messageDigest.update(buffer);
                              caracter=archivo.read(buffer);
                            }
                            archivo.close();

                            byte[] resumen = messageDigest.digest();

                            for (int i=0; i<resumen.length; i++)
                            {
                              // Each byte becomes two hex digits, high nibble first; the mask
                              // removes the sign bits left by the shift, so byte 0xAF gives "a"
                              // and then "f". The string ends up twice as long as the digest.
                              hash+=Integer.toHexString((resumen[i] >> 4) & 0x0f);
                              hash+=Integer.toHexString(resumen[i] & 0x0f);
                            }
                        }
                         catch (FileNotFoundException fnfe)
                        {
                            if (ctx.isLogEnabled(LOGLEVEL_WARN))
                                ctx.getLogger().warn(new StringBuilder(".obtenerHash(").append(rutaFichero).append(") Fichero no encontrado. ").toString(), fnfe);
                        }
                         catch (IOException ioe)
                        {
                            if (ctx.isLogEnabled(LOGLEVEL_WARN))
                                ctx.getLogger().warn(new StringBuilder(".obtenerHash(").append(rutaFichero).append(") No se ha podido leer el fichero. ").toString(), ioe);
                        }
                        catch (Exception ex)
                        {
                            if (ctx.isLogEnabled(LOGLEVEL_WARN))
                                ctx.getLogger().warn(new StringBuilder(".obtenerHash(").append(rutaFichero).append(") No se ha podido obtener hash. ").toString(), ex);

                        }
                        finally
                        {
                                try
                                {
                                    if (archivo != null)
                                    {
                                        archivo.close();
                                    }
                                }
                                catch (Exception ex)
                                {   }
                        }
                        if (ctx.isLogEnabled(LOGLEVEL_DEBUG))
                        {

                            ctx.getLogger().debug(new StringBuilder(".obtenerHash(")
                                .append(rutaFichero).append(") END returning ")
                                .append(hash).toString());
                        }
                       return hash;
                 }
            }
            ));
       }
       
       /**
        * Gets the cached MessageDigest, creating it on first use and
        * resetting what a failed read left in it
        *
        * @return MessageDigest
        */
       private MessageDigest getMessageDigest()
       {
           // Created on first use; the instance is shared by both hash methods, and their
           // synchronized modifier is what keeps access to it to one thread at a time.
           if (cachedMessageDigest == null)
                cachedMessageDigest = AppletsOperations.newDigest_SHA();

           // Clears any partial state left when an earlier read threw before digest() could reset
           // the instance.
           cachedMessageDigest.reset();
           return cachedMessageDigest;
       }
	
       /**
      * Obtain the short JavaVM version, for example 1.6
      * @return Java Version
      */
     public String getVersion()
     {
        // Same value as getVersionCorta.
        return this.getVersionCorta();
     }

     /**
      * Return minor part of jvm version (1.6.0_21) <br>
      21 in example
      * @return minor release code
      */
     public String getMinorReleaseCode()
     {
        // Takes the part after the first underscore of java.version: "1.6.0_21" gives "21",
        // "1.7.0" gives "0", and a null property stays null.
        String version = AppletsOperations.getPrivilegedSystemProperty("java.version");
        if (version != null)
        {
            String[] partes = version.split("_");
            if (partes.length < 2) version = "0"; else version = partes[1];
        }
        return version;
     }

     /**
      * Obtain the short JavaVM version, for example 1.6
      * @return Java Version 
      */
     public String getVersionCorta()
     {
        // Returns whatever AppletsOperations resolves for that property constant, read with
        // privileges.
        return AppletsOperations.getPrivilegedSystemProperty(AppletsOperations.JAVAPROPERTY_JAVAVERSION);
     }

     /**
      * Obtain the base part of java version (1 in example 1.6.0_21)
      * @return int base version
      */
     public int getVersionBase()
     {
         // Parses the text before the first dot: "1.6.0_21" gives 1 and "11.0.2" gives 11; a null
         // property gives 0, and a non-numeric first part makes parseInt throw
         // NumberFormatException.
         String version = AppletsOperations.getPrivilegedSystemProperty("java.version");
         if (version != null)
         {
            String[] partes = version.split("\\.");
            version = partes[0];
            return Integer.parseInt( version);
         }
        return 0;
     }


     /**
      * Obtain the branch part of java.version (6 in example 1.6.0_23)
      * @return int branch version
      */
     public int getVersionRama()
     {
         // Parses the second dot-separated part: "1.6.0_23" gives 6, "11.0.2" gives 0, and a
         // string without a dot gives 0.
         String version = AppletsOperations.getPrivilegedSystemProperty("java.version");
        if (version != null)
        {
            String[] partes = version.split("\\.");
            if (partes.length < 2) version = "0"; else version = partes[1];
            return Integer.parseInt( version);
        }
        return 0;
     }

     /**
      * Obtain the JavaVM name (for example: Java HotSpot(TM) 64-Bit Server VM )
      * @return JVM name
      */
     public String getJvmName()
     {
        // Read with privileges; used by isValidVendor.
        return AppletsOperations.getPrivilegedSystemProperty("java.vm.name");
     }

     /**
      * Each isJava check reads java.version twice, once through getVersionBase and once through
      * getVersionRama, and matches only the old 1.x numbering.
      */
     public boolean isJava_1_4()
     {
        if ((getVersionBase() == 1) && (getVersionRama() == 4))
            return true;
        else
            return false;
     }

     public boolean isJava_1_5()
     {
        if ((getVersionBase() == 1) && (getVersionRama() == 5))
            return true;
        else
            return false;
     }

     public boolean isJava_1_6()
     {
        if ((getVersionBase() == 1) && (getVersionRama() == 6))
            return true;
        else
            return false;
     }

     /**
      * The second clause covers strings whose first part is the major number: "1.4.2" and "11.0.2"
      * both give true, "1.3.1" gives false.
      */
     public boolean isMinVersion_1_4()
     {
         if (((getVersionBase() == 1) && (getVersionRama() >= 4))
            || (getVersionBase() > 1)) return true; else return false;
     }

     /**
     *
     * Checks if the current version is minimum 1.5
     * @return true if the version is 1.5 or higher
     */
    public boolean isMinVersion_1_5()
    {
        // For example "1.5.0_22" gives true through the first clause and "1.4.2" gives false.
        if (((getVersionBase() == 1) && (getVersionRama() >= 5))
            || (getVersionBase() > 1)) return true; else return false;
    }


    /**
     *
     * Checks if the current version is minimum 1.6
     * @return true if the version is 1.6 or higher
     */
    public boolean isMinVersion_1_6()
    {
        // For example "1.8.0_40" gives true with branch 8 >= 6, and "11.0.2" gives true because
        // base 11 > 1.
        if (((getVersionBase() == 1) && (getVersionRama() >= 6))
            || (getVersionBase() > 1)) return true; else return false;
    }


    /**
     * Returns if the JVM vendor is valid. Uses Oracle/SUN name convention
     * @return true if the JVM name starts with the Oracle/SUN prefix
     */
     public boolean isValidVendor()
     {
        // A null name gives false; otherwise the name is trimmed and upper-cased before the prefix
        // test, so "  Java HotSpot(TM) 64-Bit Server VM" passes and a name with any other prefix
        // fails.
        String jvmName = getJvmName();

        if (jvmName == null) return false;

        jvmName = jvmName.trim().toUpperCase();

        return (jvmName.startsWith(SUN_ORACLE_PREFFIX_JVM_NAME));
     }

    /**
     * Applet context. Stands for a simple logger, user preferences and other resources.
     */
    static class UtilsAppletContext
    {
        /**
         * This default logger is what ctx uses until initContext installs the configured one, for
         * example while the field-initialized context is still in place.
         */
        private AppletsOperations.SimpleLogger _log = new AppletsOperations.SimplePrintStreamLog(LOGLEVEL_INFO,null); // Empty Logger

        private String userAgent = null;
        private Locale locale = null;
        private ResourceBundle i18n = null;

        /**
         * Written by fileChooser after a successful pick and read when the next chooser opens; it
         * is lost whenever initContext builds a new context.
         */
        private String lastBrowsingDirectory;

        public ResourceBundle getI18n()
        {
                return i18n;
        }

        public void setI18n(ResourceBundle i18n)
        {
                this.i18n = i18n;
        }

        public Locale getLocale()
        {
                return locale;
        }

        public void setLocale(Locale locale)
        {
                this.locale = locale;
        }

        public String getUserAgent()
        {
                return userAgent;
        }

        public void setUserAgent(String userAgent)
        {
                this.userAgent = userAgent;
        }

        /**
         * Null-safe on the logger; callers that use getLogger() directly, such as the
         * isErrorEnabled checks, do not have this guard.
         */
        public boolean isLogEnabled(int level)
        {
            if ((_log != null) && (_log.isEnabledFor(level)))
                return true;
            else
                return false;
        }
        public AppletsOperations.SimpleLogger getLogger()
        {
            return _log;
        }

        public void setLogger(AppletsOperations.SimpleLogger _log)
        {
            this._log = _log;
        }

        /**
         * Used by init's info log; the last browsing directory is left out.
         */
        @Override
        public String toString()
        {
                final StringBuilder sb = new StringBuilder();
                sb.append("UtilsAppletContext");
                sb.append("{ log=").append(_log);
                sb.append(", userAgent='").append(userAgent).append('\'');
                sb.append(", locale=").append(locale);
                sb.append(", i18n=").append(i18n);
                sb.append('}');
                return sb.toString();
        }

        public String getLastBrowsingDirectory() {
            return lastBrowsingDirectory;
        }

        public void setLastBrowsingDirectory(String lastBrowsingDirectory) {
            this.lastBrowsingDirectory = lastBrowsingDirectory;
        }
    }

        /**
	 * Imprime la informaci&oacute;n asociada al Applet
	 */
	private void printAppletInfo()
	{
		// Prints the banner with System.out rather than the logger, so it appears before any
		// context exists.
		StringBuffer buff = new StringBuffer();
		buff.append("\n");
		buff.append(" ---------------------------------------------- \n");
		buff.append(APPLET_INFO).append("\n");
		buff.append(" ---------------------------------------------- \n");
		System.out.println(buff.toString());
	}	
}
