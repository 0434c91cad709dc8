/*
 * Turns a string or byte array into a lowercase hex MD5 digest, with string input encoded as UTF-8
 * first. The two pairs of methods differ only in how each digest byte is written: getHashOld
 * writes it without padding, while getHash pads it to two digits, so only getHash always gives 32
 * characters. Any exception is logged and null is returned.
 */
package com.ixmeno.lib.exchange.common;

import java.security.MessageDigest;

public class Crypto {
	
	public static String getHashOld(String sTarget){
		String sRes=null;
		try {
			sRes=getHashOld(sTarget.getBytes("UTF-8"));
		} catch (Exception e) {
			android.util.Log.e("",e.getMessage());
		}
		return sRes;
	}

	public static String getHashOld(byte[] vTarget){
        String sRes=null;

        // Compute message digest of target
        try {
        	MessageDigest oMd5 = MessageDigest.getInstance("MD5");

        	// Reset the digest
        	oMd5.reset();
        	oMd5.update(vTarget);
        	byte[] vDigest = oMd5.digest();

            // Stringify digest
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<vDigest.length;i++){
             // No padding here: byte 0x0a becomes "a" rather than "0a", so the result can be
             // shorter than 32 characters.
             hexString.append(Integer.toHexString(0xFF & vDigest[i]));
            }
            sRes=hexString.toString();
 
        } catch (Exception e) {
            android.util.Log.e("","Exception: "+e.getMessage());
        }
        return sRes;
	}

	public static String getHash(String sTarget){
		String sRes=null;
		try {
			sRes=getHash(sTarget.getBytes("UTF-8"));
		} catch (Exception e) {
			android.util.Log.e("",e.getMessage());
		}
		return sRes;
	}
	
	public static String getHash(byte[] vTarget){
        String sRes=null;

        // Compute message digest of target
        try {
        	MessageDigest oMd5 = MessageDigest.getInstance("MD5");

        	// Reset the digest
        	oMd5.reset();
        	oMd5.update(vTarget);
        	byte[] vDigest = oMd5.digest();

            // Stringify digest
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<vDigest.length;i++){
             	String sHex=Integer.toHexString(0xFF & vDigest[i]);
                // Pads single-digit bytes, e.g. 0x0a gives "0a", so the 16 digest bytes always
                // give exactly 32 characters.
                if (sHex.length()==1) hexString.append('0');
                hexString.append(sHex);
            }
            sRes=hexString.toString();
 
        } catch (Exception e) {
            android.util.Log.e("","Exception: "+e.getMessage());
        }
        return sRes;
	}	
}
