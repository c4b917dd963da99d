package es.seltedor.applets;

/**
 * Constantes generales.
 */
public class AppletConstants
{
    //// Mensajes al LOG ////
    public static final String INFO_DONE                  ="hecho";
    public static final String INFO_CALCULO_HASH          ="calculando_hash";

    //// Mensajes de ERROR ////
    public static final String ERROR_ACCESO_FICHEROS      ="error.acceso_ficheros";
    public static final String ERROR_ENVIANDO_FICHEROS    ="error.enviando_ficheros";

    //// Títulos de ventanas  (Dialogs) ////
    public static final String TITLE_SELECCIONAR_FICHERO  ="msg.seleccionar_fichero";
    public static final String TITLE_EXTS_PERMITIDAS      ="title.extensiones_permitidas";



} // End of class
