package com.ixmeno.lib.exchange.base.nezabudka;

//экраны, об открытии которых собираются события
public enum ACTIVITIES {
	ACT_PORTAL
}
