/*
 * Checked exception raised when the running application cannot be identified.
 */
package com.ixmeno.lib.exchange;

//ошибка идентификации
public class IdentException extends Exception {

	private static final long serialVersionUID = 8752851152952792030L;

	public IdentException(String sMessage) {
		super(sMessage);
	}
}
