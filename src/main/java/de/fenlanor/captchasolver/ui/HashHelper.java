/*
 * md5 turns a string into the lowercase hex MD5 digest of its UTF-8 bytes, or the word Error if
 * MD5 or UTF-8 is unavailable. md6 mixes its argument with the fixed array from Randomness into a
 * string and leaves a side result in the static numbI; md7 returns its input unchanged, and md8
 * and RandomNr return one constant.
 */
package de.fenlanor.captchasolver.ui;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    public static int numbI;

    public static String md5(String input) {

        try {

            //Hash the UTF-8 bytes of the input with MD5
            byte[] hash = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));

            //Converts message digest value in base 16 (hex), two digits per byte
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // OR-ing 0x100 keeps the hex text three digits long, so substring(1, 3) always
                // yields two: byte 0x0a becomes 0x10a, text 10a, kept as 0a.
                hex.append(Integer.toHexString(hash[i] & 0xff | 0x100).substring(1, 3));
            }
            return hex.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

            return "Error";

        }
    }

    /**
     * numbI ends at 3*value + 6, and checkBig2 ends at 2*value + 17 after five +3 passes (value 1
     * gives 19); the result is :R followed by eight decimal products of checkBig2 with the array
     * entries at even indexes 0 to 14.
     */
    public static String md6(int value)

    {
        int checkBig = value * 3;
        numbI = checkBig;
        int Additional = value * 2;
        Additional += 2;
        int numb = md7(Additional + 6);
        int checkBig2 =  md7(Additional);
        numbI += 6;
        RandomNr();
        checkBig2 = md7(checkBig2);
        byte[] rand = Randomness();
        for (int i = 0; i < 10; i += 2) {
            checkBig2 += 3;
        }
        String result = ":R";
        for (int i = 0; i < 15; i += 2)
        {
            int lol = rand[i];
            result += Integer.toString(lol * checkBig2);
        }
        return result;
    }


    public static int md8()
    {
        return RandomNr();
    }


    public static byte[] Randomness()
    {
        byte [] b = new byte[] {3,4,7,12,75,23,12,4,7,54,32,23,54,3,12,3,4,7,12,75,23,12,4,7,54,32,23,54,3,12,34,3,23,4,22,12,3};
        return b;
    }


    public static int RandomNr()
    {
      return 45759;
    }


    public static int md7(int value)
    {
        return value;
    }
}
