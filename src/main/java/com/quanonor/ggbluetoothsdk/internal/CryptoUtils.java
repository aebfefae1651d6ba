package com.quanonor.ggbluetoothsdk.internal;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Class containing utility functions for AES encryption and decryption.
 */
public class CryptoUtils {
    /**
     * Use key to encrypt data in the form of a byte array with AES.
     *
     * @param key Key used to encrypt data.
     * @param data Data needed to be encrypted.
     * @return The encrypted byte array.
     * @throws Exception Exception during AES encryption e.g. the data passed in is not a multiple of 16bytes.
     */
    public static byte[] encryptAES(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        SecretKeySpec realKey = new SecretKeySpec(key, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, realKey);

        return cipher.doFinal(data);
    }

    /**
     * Use key to decrypt data in the form of a byte array with AES.
     *
     * @param key Key used to decrypt data.
     * @param data Data needed to be decrypted.
     * @return The decrypted byte array.
     * @throws Exception Exception during AES decryption e.g. the data passed in is not a multiple of 16bytes.
     */
    public static byte[] decryptAES(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        SecretKeySpec realKey = new SecretKeySpec(key, "AES");
        cipher.init(Cipher.DECRYPT_MODE, realKey);

        return cipher.doFinal(data);
    }

    /**
     * Get a byte array that can be encrypted from a given byte array.
     *
     * @param input Byte array containing data to encrypt.
     * @param startindex The starting index of the input byte array.
     * @param length The desired length of the byte array to encrypt.
     * @return Byte array with data at a size that can be encrypted.
     */
    public static byte[] getDataToEncrypt(byte[] input, int startindex, int length)
    {
        int dataLength = Math.min(input.length - startindex, length);
        byte[] dataToEncrypt = Arrays.copyOfRange(input, startindex, startindex + dataLength);
        if(length-dataLength > 0)
        {
            byte[] result = new byte[length];
            System.arraycopy(dataToEncrypt, 0, result, 0, dataToEncrypt.length);
            Arrays.fill(result, dataToEncrypt.length , length, (byte)0x00);
            return result;
        }
        return dataToEncrypt;
    }
}
