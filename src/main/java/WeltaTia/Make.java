package WeltaTia;

/**
 * Same split as Convert.make8, valid for 0..0xFFFF. 0x1234 gives 0x34 or 0x12.
 */
public class Make 
{
    public static int make8(int number, int part)
    {
        int result = 0;
        String hex_result = String.format("%04x",number);
        if(part == 0)
        {
            hex_result = hex_result.substring(2,4);
        }
        else
        {
            hex_result = hex_result.substring(0, 2);
        }
        result = Integer.parseInt(hex_result, 16);
        return result;
    }
}
