package com.ixmeno.lib.exchange.base;

/**
 * Файл ресурсов.
 */
public final class R {
	public static final class string 
	{
		public  final static int exch_logger_file_disabled = 2131361837;
		public  final static int exch_logger_file_enabled = 2131361836;
	} 
}
