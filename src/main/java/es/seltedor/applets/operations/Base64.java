package es.seltedor.applets.operations;

/**
 * Codificación Base64 (RFC 4648) de los applets.
 * Se utiliza para devolver a la página el hash de un fichero como texto.
 */
public class Base64 {

	/**
	 * Codifica en Base64 los bytes indicados.
	 * @param data Bytes a codificar.
	 * @return Los bytes del texto codificado en Base64.
	 */
	public static byte[] encode(final byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}
}//class [m]Base64
