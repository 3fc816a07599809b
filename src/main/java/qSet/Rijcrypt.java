/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. The key is derived by
 * PBKDF2 from either a user key or builtinKey, and the IV is fixed from ivVal. generateKey reads
 * the password settings from accessMain.getLSObject() when GlobalVar.SERVER_ID is 2 and from
 * GlobalVar.rs_obj otherwise. While that object's startCrypt flag is set, the built-in password is
 * used; decrypt clears the flag after each call, so later calls use the user key.
 */
package qSet;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Rijcrypt 
{
/**
 * The salt array is never filled, so every derivation uses the same salt.
 */
private final byte[] salt= new byte[16];
 String ivVal = "68856656e7736437";
 public String builtinKey = "raga";
 		private MainInterface accessMain;
 	   public Rijcrypt(MainInterface acessMain)
 	  	 {
 	  		 this.accessMain=acessMain;
 	  	 }
 	/**
 	 * Returns null if the password cannot be read or derivation fails. encrypt and decrypt then
 	 * fail in cipher.init and return null.
 	 */
 	public SecretKeySpec generateKey(boolean builtIn) 
    {
       try 
       {
    	   byte bytePassword[]=null;
    	  
	         PKCS5S2ParametersGenerator generator;
	         generator = new PKCS5S2ParametersGenerator();

	         BouncyCastleProvider bouncyCastleProvider = new org.bouncycastle.jce.provider.BouncyCastleProvider();

	         // Adding a provider that is already installed does not install it twice.
	         Security.addProvider(bouncyCastleProvider);
	         
	         int count =3;
	         try
	         {
		         if(GlobalVar.SERVER_ID == 2)
	        	 {
		        	 // The user key is used only when both startCrypt and builtIn are false;
		        	 // either flag switches to builtinKey.
		        	 if(accessMain.getLSObject().startCrypt==false && builtIn==false)
						 bytePassword=accessMain.getLSObject().userKey.getBytes("ASCII");
					 else
						 bytePassword=builtinKey.getBytes("ASCII");
	        	 }
	        	 else
	        	 {
	        		 if(GlobalVar.rs_obj.startCrypt==false && builtIn==false)
	        			 bytePassword=GlobalVar.rs_obj.userKey.getBytes("ASCII");
					 else
						 bytePassword=builtinKey.getBytes("ASCII");
	        	 }
					 
					 
		         generator.init(bytePassword,salt, count);
		         
		         // Derives a 128-bit key and a 128-bit IV, but only the key is kept; the cipher's
		         // IV comes from ivVal.
		         ParametersWithIV params = (ParametersWithIV) generator.generateDerivedParameters(128, 128);
		        
		         KeyParameter keyParam = (KeyParameter)params.getParameters();
		        
		         SecretKeySpec key = new SecretKeySpec(keyParam.getKey(),"AES/CBC/PKCS5Padding");
		        
		         return key;
	         }
	         catch(Exception ex)
	         {
	        	 return null;
	         }
       }
          catch (Exception e) 
         {
           return null;
         } 
       }        
         
      
     public byte[] encrypt(byte[] plainText,boolean builtIn) 
     {
   	  // The key is generated outside the try, so a null key shows up as an exception at
   	  // cipher.init that is printed to standard error.
   	  SecretKeySpec key = generateKey(builtIn);
   	 
   	 byte temp[]=null;
          try 
          {
           byte[] ivbyte = ivVal.getBytes("ASCII");
           IvParameterSpec iv = new IvParameterSpec(ivbyte);
           Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
           cipher.init(Cipher.ENCRYPT_MODE, key,iv);
           temp = cipher.doFinal(plainText);
          } 
          catch (Exception e) 
          {
        	  System.err.println("Encrypt : "+e);
          }          
          
          return temp;
      
      } 
    /**
     * Always asks for the user key, but generateKey still switches to builtinKey while startCrypt
     * is set.
     */
    public byte[] decrypt(byte[] cipherText) 
    {

     SecretKeySpec key;
    
     byte temp[]=null;
     try 
     {
	         key = generateKey(false);
	         
	         byte[] ivbyte = ivVal.getBytes("ASCII");
	         IvParameterSpec iv = new IvParameterSpec(ivbyte);
	         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            
	         cipher.init(Cipher.DECRYPT_MODE, key,iv);	
	         temp = cipher.doFinal(cipherText);
     }
     catch (Exception e) 
          {
    	 		System.out.println("Decrypt "+e);
          	  
          }          
 	 // startCrypt is cleared whether or not decryption succeeded, on the same object that
 	 // generateKey read.
 	 if(GlobalVar.SERVER_ID == 2)
 	 {
 		 if(accessMain.getLSObject().startCrypt)
 			 accessMain.getLSObject().startCrypt=false;
 	 }
 	 else
 	 {
 		 if(GlobalVar.rs_obj.startCrypt)
 			 GlobalVar.rs_obj.startCrypt=false;
 	 }
     
      return temp;
      
      }
      
}
