/*
 * Builds random strings from 62 letters and digits, each picked by SecureRandom with equal chance;
 * length 0 gives an empty string and a negative length throws from the StringBuilder.
 */
package WeltaTia;

import java.security.SecureRandom;

public class Generate 
{
    static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static SecureRandom random = new SecureRandom();

    /**
     * Random letters and digits, e.g. for licence codes.
     */
    public static String randomString(int length)
    {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            result.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return result.toString();
    }
}
