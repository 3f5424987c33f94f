/*
 * Checks two Security codecs. String encryption with a fixed key must change the text and decrypt
 * back to it. A software code generated from a hardware code must be two characters longer and
 * decode to one digit per hardware character.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SecurityCodesTest
{
    @Test
    void des_round_trip()
    {
        String secret = Security.string_encrypt("device-42", "8charkey");
        assertNotEquals("device-42", secret);
        assertEquals("device-42", Security.string_decrypt(secret, "8charkey"));
    }

    @Test
    void software_code_decodes_to_the_hardware_digits()
    {
        String hw_code = "a1b2c3d4e5";
        String sw_code = Security.security_generate_sw_code(hw_code);
        assertEquals(hw_code.length() + 2, sw_code.length());
        StringBuilder digits = new StringBuilder();
        for (char c : hw_code.toCharArray())
        {
            // The expected digit is the character's code modulo 10: 'a' (97) gives 7 and '1' (49)
            // gives 9, so "a1b2c3d4e5" expects "7980910213".
            digits.append(c % 10);
        }
        assertEquals(digits.toString(), Security.security_decode_sw_code(sw_code));
    }
}
