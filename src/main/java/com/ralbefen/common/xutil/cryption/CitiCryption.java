/*
 * Decrypts a string through CryptoUtil.decryptString, falling back to the unchanged input when
 * that call throws. Also offers a console entry point that reads one line from standard input,
 * decrypts it, and prints the result.
 */
package com.ralbefen.common.xutil.cryption;

import com.citigroup.cepaac.arch.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CitiCryption {

	/**
	 * CryptoUtil로 암호문을 복호화한다. 실패하면 입력값을 그대로 돌려준다.
	 * @param encryptedValue 암호문
	 * @return 복호화된 값
	 */
	public static String citibank_decrypt(String encryptedValue)
	{
		// Seeded with the input so that, when decryptString throws, the caller gets the original
		// string back instead of null.
		String decodeValue = encryptedValue;
		try {
			decodeValue = CryptoUtil.decryptString(encryptedValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeValue;
	}	
    public static void main(String args[]){
        String pw = null;
        String s = null;
        try{
            // Reads a single line. At end of input readLine returns null, and that null is what
            // gets passed on to decryption.
            BufferedReader d = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("\n\n\n\t\tEnter the Encrypted password : ");
            pw = d.readLine();
        }catch(FileNotFoundException fnfe){
            System.out.println("\n\t\t\t\tFile not fond\n\n");
            return;
        }catch(IOException ioe){
            System.out.println("\n\n\t\t\t\tError in opening the output file\n\n");
            return;
        }

        try{
            s = CitiCryption.citibank_decrypt(pw);
        }catch(Exception securityexception){
            System.out.println("\n\n\t\t\t\tSomething wrong with Encrypt Password when calling CryptoUtil.encryptString(pw).");
            securityexception.printStackTrace() ;
            return;
        }
        // The dots around the value make leading or trailing whitespace in the result visible on
        // the console.
        System.out.println ("\n\t\tEncrypted password is : ." + s + ".\n\n");
    }
		
}
