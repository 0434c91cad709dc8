package com.ixmeno.ads.lib.moa;

import com.google.android.gms.ads.AdSize;
import com.ixmeno.ads.common.InitInfo;

/**
 * Дополнительная информация для инициализации объекта рекламы moarbile
 *
 */
public class InitInfoMoa extends InitInfo
{
	/**
	 * Defaults to a smart banner when the caller sets no size.
	 */
	public AdSize adSize = AdSize.SMART_BANNER;
}
