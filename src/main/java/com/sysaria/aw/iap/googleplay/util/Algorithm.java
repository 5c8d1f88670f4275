/*
 * Static helpers for AES-CBC encryption and decryption with PKCS5 padding, HMAC-SHA1, MD5, SHA-1
 * and SHA-256 digests, lowercase hex encoding, and pseudo-random numbers and strings. The crypto
 * and digest methods are independent one-shot calls. Each builds a fresh Cipher, Mac or
 * MessageDigest and returns null instead of throwing when anything fails, so callers must
 * null-check the result.
 */
package com.sysaria.aw.iap.googleplay.util;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Algorithm
{
	/**
	 * Shared generator used by random and random01; randomString creates its own instance on each
	 * call instead.
	 */
	private static Random rand = new Random();

	/**
	 * Returns the plaintext, or null if the key is not a valid AES length, the IV is not 16 bytes,
	 * the padding is bad or any other step throws.
	 */
	public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] data)
	{
	        byte[] ret = null;
	        
	try
	{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
	        IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
	                ret = cipher.doFinal(data);
	}
	        catch(Exception e)
	        {
	        }

	        return ret;
	}
	
	/**
	 * Same setup as aesDecrypt but in encrypt mode. The output is the input rounded up to the next
	 * multiple of 16, plus a full extra block when the input is already aligned, or null on any
	 * failure.
	 */
	public static byte[] aesEncrypt(byte[] key, byte[] iv, byte[] data)
	{
	        byte[] ret = null;
	        
	try
	{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
	        IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
	                ret = cipher.doFinal(data);
	}
	        catch(Exception e)
	        {
	        }

	return ret;
}

	public static String bytesToHexString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();

		for( int i = 0; i < bytes.length; ++i )
		{
			// Masking with 0xFF maps a negative byte into 0..255, so -1 prints as ff rather than a
			// sign-extended ffffffff.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			
			// Pads single-digit values so every byte yields exactly two characters, e.g. 0x0A
			// becomes 0a.
			if( hex.length() == 1 )
			{
				sb.append( "0" + hex );
			}
			else
			{
				sb.append( hex );
			}
		}

		return sb.toString();
	}

	public static byte[] hmacSHA1(byte[] key, byte[] value)
	{
		byte[] ret = null;
		
		try
		{
	            Mac mac = Mac.getInstance("HmacSHA1");
	            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA1");
	            mac.init(secretKeySpec);
	            ret = mac.doFinal(value);
		}
		catch( Exception e )
		{
		}

		return ret;
	}
	
	/**
	 * md5, sha1 and sha256 return 16, 20 and 32 bytes respectively, or null if the lookup or
	 * hashing throws.
	 */
	public static byte[] md5(byte[] input)
	{
	        byte[] ret = null;
	        
	try
	{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
	                md5.update(input);
			ret = md5.digest();
	}
	        catch(Exception e)
	        {
	        }

		return ret;
	}
	
	/**
	 * Returns a value in minValue..maxValue inclusive; when maxValue is not above minValue it
	 * returns minValue.
	 */
	public static int random(int minValue, int maxValue)
	{
		int diff = maxValue - minValue;
		int num = minValue;
		
		if( diff > 0 )
		{
			// The remainder by diff+1 lies in -diff..diff, so abs gives 0..diff; e.g. random(3, 7)
			// has diff 4 and yields 3..7.
			num = minValue + Math.abs(rand.nextInt() % (diff + 1));
		}
		
		return num;
	}
	
	public static double random01()
	{
		// num lies in 0..999999, so the division yields 0.0 to 1.0 with both ends reachable.
		int num = Math.abs(rand.nextInt() % 1000000);
		return num / 999999.0;
	}
	
	public static String randomString(int length)
	{
		String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
		return randomString(length, alphabet);
	}
	
	public static String randomString(int length, String alphabet)
	{
		Random random = new Random();
		
		StringBuilder sb = new StringBuilder(length);
		
		for( int i =0; i < length; i++ ) 
		{
			// Picks each character uniformly from alphabet; an empty alphabet with a positive
			// length makes nextInt throw.
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		
		return sb.toString();
	}
	
	public static byte[] sha1(byte[] input)
	{
	        byte[] ret = null;
	        
	try
	{
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
	                sha1.update(input);
			ret = sha1.digest();
	}
	        catch(Exception e)
	        {
	        }

	        return ret;
	}
	
	public static byte[] sha256(byte[] input)
    {
            byte[] ret = null;

            try
            {
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    sha256.update(input);
                    ret = sha256.digest();
            }
            catch(Exception e)
            {                
            }

            return ret;
    }
}
